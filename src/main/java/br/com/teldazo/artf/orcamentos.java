package br.com.teldazo.artf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

public class orcamentos extends AppCompatActivity{

    /**
     * llP holds the whole search bar, which the menu items show and hide; llMesAno holds the two
     * pickers, which the spinner swaps with editPesq.
     */
    LinearLayout llP, llMesAno;
    private String id_orc = null;
    /**
     * Each reply replaces this with a fresh adapter; the grid click handler reads the status list
     * from it by row position, so it must be the adapter currently shown on the grid.
     */
    public static OrcamentosAdapter orcAdapter;
    /**
     * tipo is sent as tipopesq and starts as FAC, matching the text box shown at first; pesq1 and
     * pesq2 keep the last values sent, and a text search does not reset pesq2.
     */
    String pesq1 = "", pesq2 = "", tipo ="FAC";
    EditText editPesq;
    /**
     * Column positions inside each row array of the reply, so the server's column order must match
     * them; for example, child.getString(STATUS) reads the seventeenth entry.
     */
    final Integer ID = 0,DATA = 1, NOME=2, CURSO=3, CIDADE=4, ESTADO=5, IDCIDADE = 6, IDFACUL = 7, IDCURSO = 8,NFORMANDO =9, NCOQUETEL = 10, NJANTAR = 11, NBAILE = 12, DATAI=13, TARGET=14, TIPO =15, STATUS=16;
    private GridView gridView;
    private ProgressBar pbOrc;
    private ImageView im;
    private InputMethodManager imm;
    /**
     * Labels for the pickers; a picker value v maps to entry v-1, so anos must stay in step with
     * npa's range.
     */
    String[] meses, anos;
    NumberPicker npm, npa;
    /**
     * The search and show-all menu items, kept so that each can hide the other; they are only set
     * once onCreateOptionsMenu has run.
     */
    MenuItem  Se, SAll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orcamentos);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Orçamentos");

        // Looked up once here; the reply callback later sets the adapter and click handler on
        // gridView and hides pbOrc.
        gridView = (GridView) findViewById(R.id.gridOrcamento);
        pbOrc = (ProgressBar) findViewById(R.id.progressOrcamento);
        im = (ImageView) findViewById(R.id.imageOrcamentoRefresh);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intIniciarOrcamento = new Intent(orcamentos.this.getApplicationContext(), IniciarOrcamento.class);
                Prefs.setString(orcamentos.this, "tipoedicao", "I");
                Prefs.setString(orcamentos.this, "id", "0");
                Prefs.setString(orcamentos.this, "data", "");
                Prefs.setString(orcamentos.this, "datai", "");
                Prefs.setString(orcamentos.this, "idlocal", "0");
                Prefs.setString(orcamentos.this, "idfacul", "0");
                Prefs.setString(orcamentos.this, "idcurso", "0");
                Prefs.setString(orcamentos.this, "nform", "0");
                Prefs.setString(orcamentos.this, "ncoq", "0");
                Prefs.setString(orcamentos.this, "njanta", "0");
                Prefs.setString(orcamentos.this, "nbaile", "0");
                Prefs.setString(orcamentos.this, "status", "0");
                Prefs.setString(orcamentos.this, "jaincluiu", "N");
                startActivity(intIniciarOrcamento);
            }
        });

        // loads spinner
        Spinner spinner = (Spinner) findViewById(R.id.spop);
        // The entries come from R.array.opcoes_orcs, and the listener below matches them by their
        // exact text.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.opcoes_orcs,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// Apply the adapter to the spinner
        spinner.setAdapter(adapter);



        // variaveis pesquisa
        npm = (NumberPicker) findViewById(R.id.etMesOPesq);
        npa= (NumberPicker) findViewById(R.id.etAnoOPesq);
        llP = (LinearLayout) findViewById(R.id.llOrcsPesq);
        llMesAno = (LinearLayout) findViewById(R.id.llMesAnoorc);
        editPesq = (EditText) findViewById(R.id.editpesqorcs);
        ImageButton butP = (ImageButton) findViewById(R.id.butPesqOrc);
        // Used to hide the keyboard after each search and to show it when the search bar opens.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // pesquisa

        butP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FAC and CUR use the typed text. An empty box sends both filters empty, the same
                // request as the unfiltered load in onStart; non-empty text is sent with whatever
                // pesq2 still holds.
                if (tipo.equals("FAC")){
                    pesq1 = editPesq.getText().toString();
                    if (pesq1.equals("")){
                        MostraOrcamentos("", "");
                    } else MostraOrcamentos(pesq1, pesq2);
                    imm.hideSoftInputFromWindow(editPesq.getWindowToken(), 0);
                } else if (tipo.equals("CUR")){
                    pesq1 = editPesq.getText().toString();
                    if (pesq1.equals("")){
                        MostraOrcamentos("", "");
                    } else MostraOrcamentos(pesq1, pesq2);
                    imm.hideSoftInputFromWindow(editPesq.getWindowToken(), 0);

                } else if (tipo.equals("DTF")){
                    // DTF and DTD send the month as its number (MAR is value 3, so pesq1 is "3")
                    // and the year as its label (npa value 3 gives anos[2], "2019").
                    pesq1 = String.valueOf(npm.getValue());
                    pesq2 = anos[npa.getValue()-1];
                    MostraOrcamentos(pesq1, pesq2);
                    imm.hideSoftInputFromWindow(editPesq.getWindowToken(), 0);
                } else if (tipo.equals("DTD")){
                    pesq1 = String.valueOf(npm.getValue());
                    pesq2 = anos[npa.getValue()-1];
                    MostraOrcamentos(pesq1, pesq2);
                    imm.hideSoftInputFromWindow(editPesq.getWindowToken(), 0);
                }

            }
        });

        // inicia vetores
        meses = new String[]{"JAN","FEV","MAR","ABR","MAI","JUN","JUL","AGO","SET","OUT","NOV","DEZ"};
        // Thirteen years, so npa ranges from 1 to 13.
        anos = new String[]{"2017","2018","2019","2020","2021","2022","2023","2024","2025","2026","2027","2028","2029"};
        // The pickers get their range here as well, so a date search made before any reply has one.
        npm.setMinValue(1);
        npm.setMaxValue(12);
        npm.setDisplayedValues(meses);
        npa.setMinValue(1);
        npa.setMaxValue(anos.length);
        npa.setDisplayedValues(anos);

        // tipo de pesquisa
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the chosen label with fixed strings, so renaming an entry in
                // R.array.opcoes_orcs stops it from changing tipo; each branch swaps the text box
                // and the pickers to suit its search type.
                if  (spinner.getSelectedItem().toString().equals("Mês/Ano de Formatura")){
                    llMesAno.setVisibility(View.VISIBLE);
                    editPesq.setVisibility(View.GONE);
                    tipo = "DTF";
                } else if  (spinner.getSelectedItem().toString().equals("Mês/Ano de Digitação")){
                    llMesAno.setVisibility(View.VISIBLE);
                    editPesq.setVisibility(View.GONE);
                    tipo = "DTD";
                } else if  (spinner.getSelectedItem().toString().equals("Nome da Faculdade")){
                    llMesAno.setVisibility(View.GONE);
                    editPesq.setVisibility(View.VISIBLE);
                    tipo = "FAC";
                } else if  (spinner.getSelectedItem().toString().equals("Nome do Curso")){
                    llMesAno.setVisibility(View.GONE);
                    editPesq.setVisibility(View.VISIBLE);
                    tipo = "CUR";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen comes back, so returning from IniciarOrcamento reloads with
        // empty filters while tipo keeps its last value; with no connection, only a toast appears
        // and the grid keeps its contents.
        if(Funcoes.checkInternet(this)){
            MostraOrcamentos("", "");
        } else {
            Toast.makeText(this, "Problemas com a internet!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts tipo and the two filters and returns at once with true. The grid, pickers and click
     * handler are only updated later, in the reply callback, so callers cannot rely on new data
     * being there when this returns.
     */
    private boolean MostraOrcamentos(final String filtro1, final String filtro2) {
        RequestQueue queue = Funcoes.fila(this);
        final String URL_CLIENT = "https://www.orcamentos-server.example/webserv/cons_orcamentos.php";
        // Stays visible until the reply, the catch block or the error listener hides it.
        pbOrc.setVisibility(View.VISIBLE);

        StringRequest sr = new StringRequest(Request.Method.POST,URL_CLIENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The lowest and highest year seen, seeded with 2030 and 1900 so the first row
                    // replaces both.
                    Integer menorano = 2030;
                    Integer maiorano = 1900;
                    // The reply must be an object whose orcamentos entry is an array of row
                    // arrays; a missing key or a row that is not an array throws JSONException,
                    // which is handled below with a toast.
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    JSONArray jsonArray = jsonResponse.getJSONArray("orcamentos");

                    // A new adapter each time discards the previous rows instead of appending to
                    // them.
                    orcAdapter = new OrcamentosAdapter(orcamentos.this);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray child = jsonArray.getJSONArray(i);
                        // Only rows whose type column parses to 1 are listed; skipped rows leave
                        // no gap, because the lists below all grow together.
                        if (Integer.parseInt(child.getString(TIPO)) == 1) {

                            String id = child.getString(ID);
                            String nome = child.getString(NOME);
                            String data = child.getString(DATA);
                            String datai = child.getString(DATAI);
                            String cidade = child.getString(CIDADE) + "/" + child.getString(ESTADO);
                            String curso = child.getString(CURSO);
                            String idcidade = child.getString(IDCIDADE);
                            String idfacul = child.getString(IDFACUL);
                            String idcurso = child.getString(IDCURSO);
                            String nformando = child.getString(NFORMANDO);
                            String ncoquetel = child.getString(NCOQUETEL);
                            String njantar = child.getString(NJANTAR);
                            String nbaile = child.getString(NBAILE);
                            String target = child.getString(TARGET);
                            String tipo_f = child.getString(TIPO);
                            String status = child.getString(STATUS);


                            // Each field goes into its own list at the same index, so the lists
                            // stay parallel and grid position i refers to entry i of every list.
                            orcAdapter.ids.add(id);
                            orcAdapter.nomes.add(nome);
                            orcAdapter.datas.add(data);
                            orcAdapter.datais.add(datai);
                            orcAdapter.cidades.add(cidade);
                            orcAdapter.cursos.add(curso);
                            orcAdapter.idcidades.add(idcidade);
                            orcAdapter.idfaculs.add(idfacul);
                            orcAdapter.idcursos.add(idcurso);
                            orcAdapter.nformandos.add(nformando);
                            orcAdapter.ncoquetels.add(ncoquetel);
                            orcAdapter.njantars.add(njantar);
                            orcAdapter.nbailes.add(nbaile);
                            orcAdapter.targets.add(target);
                            orcAdapter.tipos.add(tipo_f);
                            orcAdapter.status.add(status);

                            // Takes characters 6 to 9 of the date, which is the year when the date
                            // is written like 15/12/2019, giving 2019; anoi and anof come from the
                            // same text, so one row can move both bounds.
                            Integer anoi= Integer.parseInt( data.substring(6,10));
                            Integer anof= Integer.parseInt( data.substring(6,10));

                            if (anoi < menorano) menorano = anoi;
                            if (anof > maiorano) maiorano = anof;

                            // Attached again after each added row; once the loop ends, the grid
                            // shows every listed row.
                            gridView.setAdapter(orcAdapter);
                        }
                    }
                    // With no listed rows the loop never sets an adapter, so the empty one is
                    // attached here to clear the previous results.
                    if (orcAdapter.ids.isEmpty()){
                        gridView.setAdapter(orcAdapter);
                    }

                    // Years spanned: rows from 2018 and 2020 give 2020 - 2018 + 1 = 3. With no
                    // rows the seeds remain, giving 1900 - 2030 + 1 = -129, so the block below
                    // sets the count to 1 and both bounds to 0.
                    Integer qdade_datas = maiorano - menorano + 1;

                    if (qdade_datas <= 0) {
                        qdade_datas = 1;
                        maiorano = 0;
                        menorano = 0;
                    }


                    // Repeats the range set in onCreate and adds wrapping; FOCUS_BLOCK_DESCENDANTS
                    // keeps each picker's inner text field from taking focus, so values are chosen
                    // by scrolling.
                    npm.setMinValue(1);
                    npm.setMaxValue(12);
                    npm.setDisplayedValues(meses);
                    npm.setWrapSelectorWheel(true);
                    npm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                    npa.setMinValue(1);
                    npa.setMaxValue(anos.length);
                    npa.setDisplayedValues(anos);
                    npa.setWrapSelectorWheel(true);
                    npa.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


                    // Hidden here only after parsing succeeds; the catch block and the error
                    // listener hide it on their own paths.
                    pbOrc.setVisibility(View.GONE);

                    // Set again with each reply. It reads ids, names and counts from the clicked
                    // row's TextViews, so it depends on the adapter filling those views, and it
                    // takes status from orcAdapter by position.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                            TextView tvID = (TextView) view.findViewById(R.id.orcID);
                            TextView tvData = (TextView) view.findViewById(R.id.orcData);
                            TextView tvDatai = (TextView) view.findViewById(R.id.orcDatai);


                            TextView tvIdlocal = (TextView) view.findViewById(R.id.orcIDCidade);
                            TextView tvIdfacul = (TextView) view.findViewById(R.id.orcIDFacul);
                            TextView tvIdcurso = (TextView) view.findViewById(R.id.orcIDCurso);

                            TextView tvnmlocal = (TextView) view.findViewById(R.id.orcCidade);
                            TextView tvnmfacul = (TextView) view.findViewById(R.id.orcFaculdade);
                            TextView tvnmcurso = (TextView) view.findViewById(R.id.orcCurso);
                            TextView tvnform = (TextView) view.findViewById(R.id.orcnFormandos);
                            TextView tvncoq = (TextView) view.findViewById(R.id.orcncoquetel);
                            TextView tvnjanta = (TextView) view.findViewById(R.id.orcnjantar);
                            TextView tvnbaile = (TextView) view.findViewById(R.id.orcnbaile);
                            TextView tvtarget = (TextView) view.findViewById(R.id.orctarget);

                            Intent intIniciarOrcamento = new Intent(orcamentos.this.getApplicationContext(), IniciarOrcamento.class);
                            // tipoedicao E together with the row's values marks an edit; jaincluiu
                            // is reset to N, as on the new-record path.
                            Prefs.setString(orcamentos.this, "tipoedicao", "E");
                            Prefs.setString(orcamentos.this, "id", tvID.getText().toString());
                            Prefs.setString(orcamentos.this, "data", tvData.getText().toString());
                            Prefs.setString(orcamentos.this, "datai", tvDatai.getText().toString());

                            Prefs.setString(orcamentos.this, "idlocal", tvIdlocal.getText().toString());
                            Prefs.setString(orcamentos.this, "idfacul", tvIdfacul.getText().toString());
                            Prefs.setString(orcamentos.this, "idcurso", tvIdcurso.getText().toString());

                            Prefs.setString(orcamentos.this, "nome_orc", tvnmlocal.getText().toString());
                            Prefs.setString(orcamentos.this, "facul_orc", tvnmfacul.getText().toString());
                            Prefs.setString(orcamentos.this, "curso_orc", tvnmcurso.getText().toString());

                            Prefs.setString(orcamentos.this, "nform", tvnform.getText().toString());
                            Prefs.setString(orcamentos.this, "ncoq", tvncoq.getText().toString());
                            Prefs.setString(orcamentos.this, "njanta", tvnjanta.getText().toString());
                            Prefs.setString(orcamentos.this, "nbaile", tvnbaile.getText().toString());
                            Prefs.setString(orcamentos.this, "target", tvtarget.getText().toString());
                            Prefs.setString(orcamentos.this, "jaincluiu", "N");
                            Prefs.setString(orcamentos.this, "status", orcAdapter.status.get(position));



                            startActivity(intIniciarOrcamento);
                        }
                    });

                } catch (JSONException e) {
                    // A malformed reply is reported with the same message as a network failure.
                    pbOrc.setVisibility(View.GONE);
                    Toast.makeText(orcamentos.this, "Problemas com a Internet", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors end here; with zero retries, this runs once the single
                // attempt fails.
                pbOrc.setVisibility(View.GONE);
                Toast.makeText(orcamentos.this, "Problemas com a Internet", Toast.LENGTH_SHORT).show();
            }
        }){
            //adding parameters to the request
            @Override
            protected Map<String, String> getParams()  {
                // Volley calls this when it encodes the body, so tipo is read at send time, while
                // the two filters were fixed when MostraOrcamentos was called.
                Map<String, String> params = new HashMap<>();
                params.put("tipopesq", tipo);
                params.put("pesq1", filtro1);
                params.put("pesq2", filtro2);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Declares the body as form fields, matching how Volley encodes the getParams
                // values.
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };


        // 10000 ms per attempt and a retry count of 0, so a slow server produces a single error
        // after about ten seconds instead of a repeated post.
        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);

        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, where touching the views is allowed.
        queue.add(sr);
        return true;


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.orcamentos, menu);
        // Kept so that onOptionsItemSelected can swap which of the two items is visible.
        Se = menu.findItem(R.id.orcamentos_search);
        SAll = menu.findItem(R.id.orcamentos_all);

        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // home closes the screen; search opens the bar with the keyboard and shows show-all;
        // show-all hides the bar, reloads with empty filters and restores search.
        if (id == android.R.id.home ) {
            finish();
        } else if (id == R.id.orcamentos_search ) {
            llP.setVisibility(View.VISIBLE);
            imm.showSoftInput(editPesq, 0);
            Se.setVisible(false);
            SAll.setVisible(true);

        } else if (id == R.id.orcamentos_all ) {
            llP.setVisibility(View.GONE);
            MostraOrcamentos("", "");
            imm.hideSoftInputFromWindow(editPesq.getWindowToken(), 0);
            Se.setVisible(true);
            SAll.setVisible(false);
        }

        return true;
    }

    /**
     * Shows a test toast when an item is selected; the spinner in onCreate is given an anonymous
     * listener, not this class.
     */
    public class SpinnerActivity extends Activity implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            // An item was selected. You can retrieve the selected item using
            // parent.getItemAtPosition(pos)
            Toast.makeText(this, "teste", Toast.LENGTH_SHORT).show();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }
    }
}
