/*
 * Collects a name, e-mail and phone and posts them with the Prefs "id" to the server to be saved.
 * The activity closes itself only when the reply contains a row whose first value is "ok". The
 * committee list then comes back to the front, and its onStart queries the list again. Cancel
 * closes without sending. Network or parse failures show a toast and leave the form open.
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

public class editacomissaoformatura extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editacomissaoformatura);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Editar Comissão de Formatura");

        Button btCancelar = (Button) findViewById(R.id.butEditComissCancelar);
        Button btSalvar = (Button) findViewById(R.id.butEditComissSalvar);

        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read on each click, so every press sends their current text, and
                // empty fields go out as empty strings.
                EditText editNome = (EditText) findViewById(R.id.editacomissNome);
                EditText editEmail = (EditText) findViewById(R.id.editacomissEmail);
                EditText editFone = (EditText) findViewById(R.id.editacomissFone);

                gravaComissForm(editNome.getText().toString(), editEmail.getText().toString(), editFone.getText().toString());
            }
        });
    }

    /**
     * Returns true as soon as the request is queued; the outcome only arrives in the callbacks.
     */
    private boolean gravaComissForm(final String nome, final String email, final String fone){

        RequestQueue queue = Funcoes.fila(this);
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.appserver.example/webserv/gravacomissform.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonRootObject = null;
                try {
                    jsonRootObject = new JSONObject(response.toString());
                    // Expected shape is {"gravacomissform": [["ok", ...], ...]}, and only column 0
                    // of each row is checked.
                    JSONArray jsonArray = jsonRootObject.getJSONArray("gravacomissform");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray child = jsonArray.getJSONArray(i);
                        // Any row holding "ok" closes the screen; a reply with no such row leaves
                        // the form open with no message.
                        if(child.getString(0).equals("ok")) {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(editacomissaoformatura.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(editacomissaoformatura.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The same Prefs id that the list screen sends as idorc.
                params.put("idorc",  Prefs.getString(editacomissaoformatura.this,"id"));
                params.put("nome", nome);
                params.put("email", email);
                params.put("fone", fone);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTimeout = 10000;
        // One attempt with a 10 s timeout and no retries, so a slow server gets the error toast.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;
    }
}
