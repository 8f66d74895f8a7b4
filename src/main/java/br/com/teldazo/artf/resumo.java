/*
 * Each onStart, when the device is online, reloads the budget from the server, so returning to the
 * screen shows fresh data. MostraResumo shows the progress bar, posts the saved "id" and, on the
 * reply, builds both adapters into static fields, saves "link" and only then shows the summary.
 * The menu swaps the list between those two adapters without a new request, and the proposal item
 * leaves reading "link" to viewdocsnet. Until a reply arrives, the static fields still hold the
 * last loaded adapters, or null if there were none.
 */
package br.com.teldazo.artf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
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
 * Summary of the budget saved under "id": one reply from cons_resumo.php fills the summary rows
 * (resumoAdapter), the chosen products (produtosconsultAdapter) and the "link" of the proposal
 * document that viewdocsnet opens. The menu switches the list between the two.
 */
public class resumo extends AppCompatActivity {

    private ListView listViewResumo;
    private ProgressBar pb;
    /**
     * Static, so they outlive this activity and are replaced by each load.
     */
    public static resumoAdapter ResumoAdapter;
    public static produtosconsultAdapter ProdutosConsultAdapter;
    // Column positions inside each row array returned by the server
    Integer IDORC = 0, DESCRICAO = 1, VALOR = 2, FLAG = 3, PERC = 4, OBS = 5, CACHEAL = 6;
    /**
     * For example, child.getString(TOTAL) reads element 3 of a product row; the Integer values
     * unbox to the int index.
     */
    Integer PRODUTO = 0, QUANT = 1, UNIT = 2, TOTAL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumo);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Resumo");

        listViewResumo = (ListView) findViewById(R.id.lvResumo);
        pb = (ProgressBar) findViewById(R.id.progressResumo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Funcoes.checkInternet(this)) {
            MostraResumo();
        } else {
            // Offline, only a toast shows; no request is sent.
            Toast.makeText(this, "Problemas com a internet!", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean MostraResumo() {
        RequestQueue queue = Funcoes.fila(this);
        // Shown before queuing; each listener path hides it again.
        pb.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.apps-host.example/webserv/cons_resumo.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    JSONArray jsonArray = json.getJSONArray("resumo");
                    ResumoAdapter = new resumoAdapter(resumo.this);
                    // Arrays are sized to the reply's row count, so zero rows give an empty
                    // summary list.
                    ResumoAdapter.idsOrc = new String[jsonArray.length()];
                    ResumoAdapter.descricoes = new String[jsonArray.length()];
                    ResumoAdapter.valores = new String[jsonArray.length()];
                    ResumoAdapter.flags = new String[jsonArray.length()];
                    ResumoAdapter.percs = new String[jsonArray.length()];
                    ResumoAdapter.obs = new String[jsonArray.length()];
                    ResumoAdapter.cacheals = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray child = jsonArray.getJSONArray(i);
                        // A row with fewer than seven elements throws JSONException, which ends
                        // the load in the catch below.
                        ResumoAdapter.idsOrc[i] = child.getString(IDORC);
                        ResumoAdapter.descricoes[i] = child.getString(DESCRICAO);
                        ResumoAdapter.valores[i] = child.getString(VALOR);
                        ResumoAdapter.flags[i] = child.getString(FLAG);
                        ResumoAdapter.percs[i] = child.getString(PERC);
                        ResumoAdapter.obs[i] = child.getString(OBS);
                        ResumoAdapter.cacheals[i] = child.getString(CACHEAL);
                    }

                    // A reply without "produtos" or "link" also throws, and then the list is never
                    // given the new summary adapter.
                    JSONArray prods = json.getJSONArray("produtos");
                    ProdutosConsultAdapter = new produtosconsultAdapter(resumo.this);
                    ProdutosConsultAdapter.produtos = new String[prods.length()];
                    ProdutosConsultAdapter.quants = new String[prods.length()];
                    ProdutosConsultAdapter.units = new String[prods.length()];
                    ProdutosConsultAdapter.totals = new String[prods.length()];
                    for (int i = 0; i < prods.length(); i++) {
                        JSONArray child = prods.getJSONArray(i);
                        ProdutosConsultAdapter.produtos[i] = child.getString(PRODUTO);
                        ProdutosConsultAdapter.quants[i] = child.getString(QUANT);
                        ProdutosConsultAdapter.units[i] = child.getString(UNIT);
                        ProdutosConsultAdapter.totals[i] = child.getString(TOTAL);
                    }

                    // The proposal document's address is built by viewdocsnet from "link" and "id".
                    Prefs.setString(resumo.this, "link", json.getString("link"));
                    // Set last, so the list only shows data once the whole reply has parsed.
                    listViewResumo.setAdapter(ResumoAdapter);
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A bad reply hides the bar as well as showing the toast.
                    pb.setVisibility(View.GONE);
                    Toast.makeText(resumo.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                Toast.makeText(resumo.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // An unset "id" reads as "" and is posted as an empty idorc.
                params.put("idorc", Prefs.getString(resumo.this, "id"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTimeout = 10000;
        // One attempt with a ten-second timeout, after which the error listener hides the bar.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // R.menu.resumo holds the items handled below.
        getMenuInflater().inflate(R.menu.resumo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.resumo_resumo) {
            // Switching back reuses the adapter held from the last load; no request is made.
            listViewResumo.setAdapter(ResumoAdapter);
        } else if (id == R.id.resumo_produtos) {
            listViewResumo.setAdapter(ProdutosConsultAdapter);
        } else if (id == R.id.resumo_proposta) {
            // Before any reply has been parsed, the saved "link" is whatever an earlier load left,
            // or "".
            startActivity(new Intent(getApplicationContext(), viewdocsnet.class));
        }
        // Every item, known or not, counts as handled.
        return true;
    }
}
