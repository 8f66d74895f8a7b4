/*
 * Start screen that asks a web service whether this device may use the app, and adjusts its
 * buttons to the answer. onStart checks stored preferences first: "sair" set to "Sim" ends the
 * app, and a stored identification together with status "U" skips the check. In any other case
 * onStart shows the stored identification, if there is one, and calls verificadevice with the id
 * from Funcoes.AndroidId. verificadevice posts that id as the "mac" form field and reads the
 * reply's "device" array. Each entry carries a status letter and, for "U", the name to store under
 * "identificacao". The retry button runs the same check on demand.
 */
package br.com.teldazo.artf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        final Button btOrcamento = (Button) findViewById(R.id.btOrcamento);
        final Button btTentarNov = (Button) findViewById(R.id.btTentarNovamente);
        final Button btConfig = (Button) findViewById(R.id.btConfig);

        btOrcamento.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // verificadevice makes this button visible only for the "U" status; a tap opens
                // the orcamentos screen.
                Intent intOrcamento = new Intent(getApplicationContext(), orcamentos.class);
                startActivity(intOrcamento);
            }
        });

        btConfig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Replaces the button's label with the hex MD5 of the fixed text; the click does
                // nothing else.
                btConfig.setText(MainActivity.MD5_Hash("ExemploSoft Software House"));
            }
        });

        btTentarNov.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs the same device check as onStart. In the waiting ("A") state this is the
                // only button verificadevice leaves visible.
                verificadevice(Funcoes.AndroidId(MainActivity.this));
            }
        });

        // Resets the exit flag on every creation, so a "Sim" left from an earlier session does not
        // make the following onStart close the new activity at once.
        Prefs.setString(this, "sair", "Não");

    }

    /**
     * Returns the MD5 digest of s as lowercase hex. BigInteger with signum 1 treats the 16 digest
     * bytes as a positive number, so toString(16) drops leading zero digits. For example, a digest
     * that begins with byte 0x0a yields text starting with "a", and the result can be shorter than
     * 32 characters.
     */
    public static String MD5_Hash(String s) {
        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5"); } catch (NoSuchAlgorithmException e) {
            e.printStackTrace(); }

        m.update(s.getBytes(),0,s.length());
        String hash = new BigInteger(1, m.digest()).toString(16);
        return hash;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On an exit request the activity finishes and the process ends before any network check
        // starts.
        if (Prefs.getString(this, "sair").equals("Sim")) {
            finish();
            System.exit(0);
        } else

        if (!Prefs.getString(this, "identificacao").equals("") && Prefs.getString(this, "status").equals("U"))

        {}
        else {
            // An empty "identificacao" means no name is stored. Otherwise the label shows the
            // stored name at once, before the server answers.
            if (!Prefs.getString(this, "identificacao").equals("")) {
                TextView tvVersao = (TextView) findViewById(R.id.textVersao);
                tvVersao.setText("Autenticado para : " + Prefs.getString(this, "identificacao"));
            }

        // The server receives this id from Funcoes.AndroidId as the "mac" field.
        String result = Funcoes.AndroidId(this);
        verificadevice(result);
        }
    }

    /**
     * Returns true at once; the result arrives later through the Volley listeners, which run on
     * the main thread and so may touch views directly. Every error path and each known status
     * letter hides the progress bar shown here. An empty "device" array or an unknown letter
     * leaves it spinning.
     */
    private boolean verificadevice(final String mac) {
        final ProgressBar pgMain = (ProgressBar) findViewById(R.id.pgMain);
        pgMain.setVisibility(View.VISIBLE);

        RequestQueue queue = Funcoes.fila(this);  // this = context
        String url = "https://www.apps-server.example/webserv/device.php";

        // Request a string response from the provided URL.
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                final Button btOrcamento   = (Button) findViewById(R.id.btOrcamento);
                final Button btTentarNov   = (Button) findViewById(R.id.btTentarNovamente);
                final Button btConfigs   = (Button) findViewById(R.id.btConfig);
                final Button btDesab       = (Button) findViewById(R.id.btDesabilitado);

                try {

                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray jsonArray = obj.getJSONArray("device");

                    // Entries are handled in order, so with several entries the last one decides
                    // which buttons stay visible.
                    for (int i=0; i < jsonArray.length(); i++) {

                        JSONArray child = jsonArray.getJSONArray(i);

                    if (child.getString(0).equals("I")){

                        btOrcamento.setVisibility(View.GONE);
                        btConfigs.setVisibility(View.GONE);
                        btTentarNov.setVisibility(View.GONE);
                        btDesab.setVisibility(View.GONE);
                        pgMain.setVisibility(View.GONE);

                        // Status "I": every control is hidden and the identificacao screen is
                        // opened.
                        Intent intIdenti = new Intent(getApplicationContext(),identificacao.class);
                        startActivity(intIdenti);

                    }else if (child.getString(0).equals("A")) {

                        btOrcamento.setVisibility(View.GONE);
                        btConfigs.setVisibility(View.GONE);
                        // Status "A": only the retry button remains, so the user can ask again
                        // later.
                        btTentarNov.setVisibility(View.VISIBLE);
                        btDesab.setVisibility(View.GONE);
                        pgMain.setVisibility(View.GONE);

                        Toast.makeText(MainActivity.this, "Aguardando autorização...", Toast.LENGTH_SHORT).show();

                    }else if (child.getString(0).equals("U")) {

                        // Status "U": the budget and config buttons appear, and the entry's second
                        // field is stored as the identification and shown in the label.
                        btOrcamento.setVisibility(View.VISIBLE);
                        btConfigs.setVisibility(View.VISIBLE);
                        btTentarNov.setVisibility(View.GONE);
                        btDesab.setVisibility(View.GONE);
                        pgMain.setVisibility(View.GONE);
                        Prefs.setString(MainActivity.this, "identificacao", child.getString(1).toString());

                        TextView tvVersao = (TextView) findViewById(R.id.textVersao);
                        tvVersao.setText("Autenticado para : " + child.getString(1).toString());

                    }else if (child.getString(0).equals("D")) {

                        btOrcamento.setVisibility(View.GONE);
                        btConfigs.setVisibility(View.GONE);
                        btTentarNov.setVisibility(View.GONE);
                        // Status "D": only the disabled button is shown.
                        btDesab.setVisibility(View.VISIBLE);
                        pgMain.setVisibility(View.GONE);

                    }

                       }

                } catch (JSONException e) {
                    // Malformed JSON, a reply without "device", or an element that is not an array,
                    // ends up here and shows the same message as a network failure.
                    pgMain.setVisibility(View.GONE);

                    Toast.makeText(MainActivity.this, "Problemas com a Internet!" , Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pgMain.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "Problemas com a Internet!" , Toast.LENGTH_SHORT).show();
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Volley form-encodes this map into the POST body, which matches the Content-Type
                // header set below.
                params.put("mac", mac);
                return params;
            }

           public Map<String, String> getHeaders() throws AuthFailureError {
               Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
           }
        };

        int socketTimeout = 10000;
        // A 10 000 ms timeout with 0 retries means a single attempt; after it fails,
        // onErrorResponse shows the internet message.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;

    }

}
