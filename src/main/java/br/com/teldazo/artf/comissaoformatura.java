/*
 * Shows the graduation committee members linked to the id saved in Prefs, fetched from the server
 * with a Volley form POST into a comissaoformaturaAdapter held in a static field. The list is
 * loaded in onStart, so it loads when the screen first appears and again each time it returns to
 * the front, for example after the edit screen opened by the floating button finishes. A Timer
 * also checks the static refaz flag every 300 ms and reloads the list when the flag is true.
 * Network and parse failures only show a toast.
 */
package br.com.teldazo.artf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class comissaoformatura extends AppCompatActivity {

    /**
     * Public and static, so it outlives this instance; each successful load replaces it with a new
     * adapter.
     */
    public static comissaoformaturaAdapter ComissaoFormaturaAdapter;
    private ListView listViewComiss;
    // Column positions inside each row array returned by the server
    Integer COMISSAO_IDS = 0, COMISSAO_IDORCS = 1, COMISSAO_NOMES = 2, COMISSAO_EMAILS = 3, COMISSAO_FONES = 4;
    /**
     * Its background thread runs the polling task until onDestroy cancels it.
     */
    private Timer timerAtual = new Timer();
    /**
     * Built while the activity is created on the main thread, so the runnables posted to it run
     * where views may be touched.
     */
    private final Handler handler = new Handler();
    private TimerTask task;
    /**
     * Reload request read by the timer task, which clears it after each reload it starts.
     */
    public static boolean refaz = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comissaoformatura);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Comissão de Formatura");

        listViewComiss = (ListView) findViewById(R.id.lvComissaoFormatura);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabComiss);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intEditaComiss = new Intent(getApplicationContext(), editacomissaoformatura.class);
                startActivity(intEditaComiss);
            }
        });

        ativaTimer();
    }

    // Polls the refaz flag on the UI thread and reloads the list when it is set
    private void ativaTimer(){
        task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the flag check and the reload
                // are posted to the UI-thread handler.
                handler.post(new Runnable() {
                    public void run() {
                        if (refaz){
                            MostraComissaoForm();
                            // Cleared once the request is queued, not when it completes, so a
                            // single set triggers a single request.
                            refaz = false;
                        }

                    }
                });
            }
        };
        // First check after 300 ms, then every 300 ms after that.
        timerAtual.schedule(task, 300, 300L);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the list refreshes when the user comes back from the edit
        // screen.
        MostraComissaoForm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer's thread would keep polling and hold the closed screen.
        timerAtual.cancel();
    }

    /**
     * Queues the query and returns true at once; the list is filled later in the response
     * callback, so the return value does not report success.
     */
    public boolean MostraComissaoForm() {

        RequestQueue queue = Funcoes.fila(getApplicationContext());
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.appserver.example/webserv/cons_comissao.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonRootObject = null;
                try {
                    // Expected shape is {"comissao": [[id, idorc, nome, email, fone], ...]}, with
                    // each row read by the column positions above.
                    jsonRootObject = new JSONObject(response.toString());
                    JSONArray jsonArray = jsonRootObject.getJSONArray("comissao");
                    ComissaoFormaturaAdapter = new comissaoformaturaAdapter(comissaoformatura.this);
                    // The parallel arrays are sized to the row count, so index i refers to the
                    // same member in every array.
                    ComissaoFormaturaAdapter.comissao_ids = new String[jsonArray.length()];
                    ComissaoFormaturaAdapter.comissao_idorcs = new String[jsonArray.length()];
                    ComissaoFormaturaAdapter.comissao_nomes = new String[jsonArray.length()];
                    ComissaoFormaturaAdapter.comissao_emails = new String[jsonArray.length()];
                    ComissaoFormaturaAdapter.comissao_fones = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray child = jsonArray.getJSONArray(i);
                        String comissao_id = child.getString(COMISSAO_IDS);
                        String comissao_nome = child.getString(COMISSAO_NOMES);
                        String comissao_email = child.getString(COMISSAO_EMAILS);
                        String comissao_fone = child.getString(COMISSAO_FONES);

                        ComissaoFormaturaAdapter.comissao_ids[i] = comissao_id;
                        ComissaoFormaturaAdapter.comissao_nomes[i] = comissao_nome;
                        ComissaoFormaturaAdapter.comissao_emails[i] = comissao_email;
                        ComissaoFormaturaAdapter.comissao_fones[i] = comissao_fone;
                        listViewComiss.setAdapter(ComissaoFormaturaAdapter);
                    }
                    // With no rows the loop never installs the new adapter, so it is set here; the
                    // empty adapter replaces members shown before.
                    if(jsonArray.length()==0) {
                        listViewComiss.setAdapter(ComissaoFormaturaAdapter);
                    }


                } catch (JSONException e) {
                    // Raised by malformed JSON, a missing "comissao" key, or a row with fewer than
                    // five entries.
                    Toast.makeText(comissaoformatura.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(comissaoformatura.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The server filters members by the value stored in Prefs under "id".
                params.put("idorc",  Prefs.getString(comissaoformatura.this,"id"));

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
        // 10 s timeout and zero retries, so there is one attempt and then the error toast.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;

    }
}
