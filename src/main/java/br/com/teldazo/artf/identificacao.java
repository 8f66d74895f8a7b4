/*
 * A tap posts the device id and the typed text through gravaDevice on the shared Volley queue. The
 * reply is handled on the main thread, where the screen finishes only if a row of "gravadevice"
 * starts with "ok"; any other reply leaves it open. A malformed reply and a network failure show
 * the same toast, so the user can simply tap again.
 */
package br.com.teldazo.artf;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by MainActivity when the server does not know this device: the user says who they are,
 * the identification goes to gravadevice.php with the device id, and the screen closes on "ok".
 * MainActivity's onStart then asks again, and the device waits for authorisation.
 */
public class identificacao extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identificacao);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Identificação");

        final EditText edIdent = (EditText) findViewById(R.id.edIdentificacao);
        Button btIdentificar = (Button) findViewById(R.id.btIdentificar);

        btIdentificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes as typed; nothing here refuses an empty identification.
                gravaDevice(Funcoes.AndroidId(identificacao.this), edIdent.getText().toString());
            }
        });
    }

    /**
     * Returns true as soon as the request is queued; the outcome comes later through the
     * listeners.
     */
    private boolean gravaDevice(final String mac, final String ident) {
        RequestQueue queue = Funcoes.fila(this);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.apps-server.example/webserv/gravadevice.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // Expected shape: {"gravadevice": [["ok", ...], ...]}; a missing key or a row
                    // that is not an array throws and lands in the catch.
                    JSONArray jsonArray = obj.getJSONArray("gravadevice");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray child = jsonArray.getJSONArray(i);
                        // Only element 0 of each row is compared, case-sensitively, with "ok".
                        if (child.getString(0).equals("ok")) {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error reports the same message as a network error.
                    Toast.makeText(identificacao.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(identificacao.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these two fields, mac and identificacao, as the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mac", mac);
                params.put("identificacao", ident);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // 10000 ms with zero retries gives one attempt: after ten seconds without an answer the
        // error listener runs and the POST is not sent again.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;
    }
}
