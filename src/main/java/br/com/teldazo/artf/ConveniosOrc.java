/*
 * Loads and shows the events for the current record in a grid, lets the user narrow them by a
 * search text or list them all, and opens the next screen for a chosen event. Each time the screen
 * starts, it clears the filter and posts the record id to refazorcs.php; for each reply row that
 * begins with "OK", and if Funcoes.checkInternet passes, it asks for the full list through
 * MostraConvenios("All"). consultaTarget is requested at the same time and fills the static
 * titTargetConv header. MostraConvenios builds a new ConveniosOrcAdapter from the reply and keeps
 * it in the static conveniosAdapter. The menu items Se and SAll are shown one at a time, swapped
 * together with the search panel llP. Choices pass to later screens through the Prefs keys
 * id_evento, desc_evento and status.
 */
package br.com.teldazo.artf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConveniosOrc extends AppCompatActivity {

    private GridView listViewConv;
    private ProgressBar pbOrc;
    Intent it;
    TextView filter,titTarget;
    /**
     * Assigned in onCreateOptionsMenu; the show-all button and the menu handlers toggle their
     * visibility, so they rely on the menu having been built first.
     */
    MenuItem Se,SAll;
    RelativeLayout llP;
    private InputMethodManager imm;
    /**
     * Static so that ConveniosOrcAdapter.consultaTarget can rewrite the header after a flag change
     * without holding a reference to this activity.
     */
    public static TextView titTargetConv;
    /**
     * Replaced with a new instance on every successful list load; it holds only the rows from the
     * latest reply.
     */
    public static ConveniosOrcAdapter conveniosAdapter;
    /**
     * Column positions inside each row array of the eventosorc reply: 0 is id, 1 is event id, 2 is
     * description, 3 is flag and 4 is diftarget.
     */
    final Integer ID = 0;
    final Integer IDEVENTO = 1;
    final Integer DESCRICAO = 2;
    final Integer FLAG = 3;
    final Integer DIFTARGET = 4;
    /**
     * Read from Prefs in onCreate, copied into every adapter row, and written back under "status"
     * before produtosconvenios or resumo is opened.
     */
    String STATUS = "0";

    /**
     * Record id read from Prefs key "id" in onCreate and sent as the idorc form field by
     * MostraConvenios and GravaConvenios.
     */
    private String id_novo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenios_orc);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Eventos disponíveis");

        listViewConv = (GridView) findViewById(R.id.lvConvenios);

        it = getIntent();
        TextView t1,t2,t3;
        TextView titTarget;
        t1 = (TextView)findViewById(R.id.title1Convenios);
        t2 = (TextView)findViewById(R.id.title2Convenios);
        t3 = (TextView)findViewById(R.id.title3Convenios);
        titTarget = (TextView)findViewById(R.id.targetConv);

        pbOrc = (ProgressBar) findViewById(R.id.progressConv);
        // Both values are read once here; later requests use these copies, except consultaTarget,
        // which reads "id" again when it sends.
        id_novo =  Prefs.getString(this, "id");
        STATUS = Prefs.getString(this,"status").toString();

        t1.setText(Prefs.getString(this, "nome_orc").toString());
        t2.setText(Prefs.getString(this, "facul_orc").toString());
        t3.setText(Prefs.getString(this, "curso_orc").toString());

        filter = (TextView)findViewById(R.id.pesqConv);
        ImageButton imgconv = (ImageButton)findViewById(R.id.butPesqCvon);
        ImageButton imgAll = (ImageButton)findViewById(R.id.butAllCvon);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        llP = (RelativeLayout)findViewById(R.id.llPesq);
        // Same view as the local titTarget, kept in the static field so the adapter's requests can
        // reach it.
        titTargetConv = (TextView)findViewById(R.id.targetConv);

        imgconv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the typed text as the chars field, then hides the keyboard and drops focus
                // so the grid is visible for the results.
                MostraConvenios(filter.getText().toString());
                imm.hideSoftInputFromWindow(filter.getWindowToken(), 0);
                filter.clearFocus();
            }
        });
        imgAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the convenios_all menu item: hides the search panel, reloads with "All"
                // and swaps the two menu items back.
                llP.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(filter.getWindowToken(), 0);
                MostraConvenios("All");
                Se.setVisible(true);
                SAll.setVisible(false);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity returns to the foreground, so coming back from
        // produtosconvenios or resumo clears the filter and repeats both requests below.
        filter.setText("");
        filter.clearFocus();

        GravaConvenios();
        consultaTarget();


    }


    /**
     * Posts idorc and the search text to cons_eventos.php and, on success, replaces the grid's
     * adapter. The progress bar stays visible until the reply or the error listener hides it. The
     * returned value is always true and callers here ignore it.
     */
    private boolean MostraConvenios(final CharSequence pesq){

        RequestQueue queue = Funcoes.fila(this);
        pbOrc.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.apps-host.example/webserv/cons_eventos.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response.toString());

                            JSONArray jsonArray = json.getJSONArray("eventosorc");

                            conveniosAdapter = new ConveniosOrcAdapter(ConveniosOrc.this);
                            // All six arrays get the row count as length, because the adapter
                            // counts items by descricoes but reads every array at the same index;
                            // three rows give three items in each.
                            conveniosAdapter.ids = new String[jsonArray.length()];
                            conveniosAdapter.idsEvs = new String[jsonArray.length()];
                            conveniosAdapter.descricoes = new String[jsonArray.length()];
                            conveniosAdapter.flags = new String[jsonArray.length()];
                            conveniosAdapter.diftargets = new String[jsonArray.length()];
                            conveniosAdapter.status = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Each row is itself a JSON array read by position through the
                                // constants above; a row shorter than five entries makes getString
                                // throw and lands in the catch.
                                JSONArray child = jsonArray.getJSONArray(i);

                                String id = child.getString(ID);
                                String idev = child.getString(IDEVENTO);
                                String descricao = child.getString(DESCRICAO);
                                String flag = child.getString(FLAG);
                                String diftarget = child.getString(DIFTARGET);

                                conveniosAdapter.ids[i]=id;
                                conveniosAdapter.idsEvs[i]=idev;
                                conveniosAdapter.descricoes[i]=descricao;
                                conveniosAdapter.flags[i]=flag;
                                conveniosAdapter.diftargets[i]=diftarget;
                                // Every row gets the same status, taken from STATUS rather than
                                // from the reply.
                                conveniosAdapter.status[i]=STATUS;
                                listViewConv.setAdapter(conveniosAdapter);

                            }

                            // With zero rows the loop never attaches the adapter, so this attaches
                            // the empty one and the previous list disappears from the grid.
                            if (jsonArray.length() == 0){
                                listViewConv.setAdapter(conveniosAdapter);
                            }

                            pbOrc.setVisibility(View.GONE);

                            // Registered again on each load. It reads values from the clicked
                            // row's views rather than the adapter arrays, so it sees a flag that
                            // MudaFlag has already written into the card.
                            listViewConv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    final TextView tvId = (TextView)view.findViewById(R.id.eventoIDEv);
                                    final TextView tvDesc = (TextView)view.findViewById(R.id.eventoDescricao);
                                    final TextView tvFlag = (TextView)view.findViewById(R.id.eventoFlag);


                                    // Rows flagged "M" are refused with a toast; any other flag
                                    // stores the event id, description and status in Prefs before
                                    // opening produtosconvenios.
                                    if (tvFlag.getText().toString().equals("M")){
                                        Toast toast = Toast.makeText(ConveniosOrc.this, "Item nao pode ser utilizado! Desabilitado!", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
                                        toast.show();
                                    }else{
                                        Intent intprodutosConvenios = new Intent(getApplicationContext(), produtosconvenios.class);

                                        Prefs.setString(ConveniosOrc.this, "id_evento",tvId.getText().toString());
                                        Prefs.setString(ConveniosOrc.this, "desc_evento",tvDesc.getText().toString() );
                                        Prefs.setString(ConveniosOrc.this, "status",STATUS);

                                        startActivity(intprodutosConvenios);
                                    }

                                }

                            });

                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks the eventosorc key ends here; the
                            // progress bar is hidden so it does not spin forever.
                            pbOrc.setVisibility(View.GONE);
                            Toast.makeText(ConveniosOrc.this,"Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pbOrc.setVisibility(View.GONE);
                        Toast.makeText(ConveniosOrc.this,"Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Sent as form fields; String.valueOf turns the search text into a string, so
                // "All" goes to the server as it is.
                params.put("idorc", id_novo);
                params.put("chars",String.valueOf(pesq));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Ten second timeout with zero retries: a slow server reaches the error listener after a
        // single attempt, and the backoff multiplier has no effect with no retries.
        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);

        return true;
    }

    /**
     * Posts idorc to refazorcs.php and uses the reply as a gate: the event list is requested only
     * from inside this reply handler.
     */
    private boolean GravaConvenios(){
        RequestQueue queue = Funcoes.fila(this);
        pbOrc.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.apps-host.example/webserv/refazorcs.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response.toString());

                            JSONArray jsonArray = json.getJSONArray("refazorcs");

                            // Hidden before the list is asked for, which shows it again until the list arrives.
                            pbOrc.setVisibility(View.GONE);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray child = jsonArray.getJSONArray(i);

                                // Exact, case-sensitive match. Each matching row starts its own
                                // list request, so a reply with two "OK" rows sends two.
                                if (child.getString(0).equals("OK")){

                                    // Connectivity is checked again before the second request;
                                    // without it, only a toast is shown and no list loads.
                                    if (Funcoes.checkInternet(ConveniosOrc.this)) {

                                        MostraConvenios("All");

                                    }else{

                                        Toast.makeText(ConveniosOrc.this,"Problemas com a internet!", Toast.LENGTH_SHORT).show();

                                    }

                                }

                            }

                        } catch (JSONException e) {
                            pbOrc.setVisibility(View.GONE);
                            Toast.makeText(ConveniosOrc.this,"Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pbOrc.setVisibility(View.GONE);
                        Toast.makeText(ConveniosOrc.this,"Problemas com a internet!", Toast.LENGTH_SHORT).show();

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("idorc", id_novo);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.convenios, menu);

        // Kept so that the search and show-all handlers can swap which of the two is visible.
        Se = menu.findItem(R.id.convenios_search);
        SAll = menu.findItem(R.id.convenios_all);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // No return here; the checks below compare against other ids, so they cannot match
            // this item.
            finish();
        }
        if (id == R.id.convenios_final) {

            // Stores the current status before opening resumo, so that screen reads the same value
            // this one loaded.
            Intent intResumo = new Intent(getApplicationContext(), resumo.class);

            Prefs.setString(this, "status",STATUS);
            startActivity(intResumo);
        }
        if (id == R.id.convenios_search) {

            // Shows the search panel with an empty filter and swaps the menu so show-all replaces
            // search until the user leaves search mode.
            llP.setVisibility(View.VISIBLE);
            imm.showSoftInput(filter, 0);
            filter.setText("");
            filter.clearFocus();

            Se.setVisible(false);
            SAll.setVisible(true);

            return true;
        }

        if (id == R.id.convenios_all) {
            llP.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(filter.getWindowToken(), 0);
            MostraConvenios("All");

            Se.setVisible(true);
            SAll.setVisible(false);

            return true;
        }

        // Returns true for every item, handled or not.
        return true;
    }

    /**
     * Posts the record id to cons_target.php and writes the first entry of each reply row into the
     * header, so with several rows the last one wins. Text starting with "P" gets a red
     * background, any other text gets the blue one. Failures show only a toast and leave the
     * header unchanged.
     */
    public boolean consultaTarget(){
        RequestQueue queue = Funcoes.fila(this);
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.apps-host.example/webserv/cons_target.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response.toString());

                            JSONArray jsonArray = json.getJSONArray("cons_target");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONArray child = jsonArray.getJSONArray(i);

                                titTargetConv.setText(child.getString(0));

                                if (child.getString(0).substring(0,1).equals("P")){

                                    titTargetConv.setBackgroundColor(Color.parseColor("#FF0000"));

                                }else{

                                    titTargetConv.setBackgroundColor(Color.parseColor("#303F9F"));
                                }

                            }

                        } catch (JSONException e) {
                            Toast.makeText(ConveniosOrc.this,"Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(ConveniosOrc.this,"Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Read from Prefs at send time, not from id_novo.
                params.put("idorc", Prefs.getString(ConveniosOrc.this, "id"));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);

        return true;
    }

}
