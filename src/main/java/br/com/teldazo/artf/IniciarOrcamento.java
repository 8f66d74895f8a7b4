/*
 * Builds and shows the form that starts or edits a budget: a city, a faculty and a course chosen
 * from server lists, a start and an end month and year, four headcounts and a target value.
 * onCreate fills the pickers and fields from values saved under Prefs keys, and onStart then
 * chains three Volley requests: cities, then the faculties of the chosen city, then courses, each
 * refilling its spinner and preselecting the saved id. Saving checks the form and posts it either
 * as a new record or as an update of the record in id_novo. On success it writes the values back
 * to Prefs and opens ConveniosOrc. changeStatus is called around every request and decides, from
 * the editando flag and the "jaincluiu" key, whether the inputs are enabled and whether the
 * progress bar and the save item are shown.
 */
package br.com.teldazo.artf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by onCreate, the three loaders, the two save methods and the menu
 * handlers, and each callback reads and writes them directly.
 */
public class IniciarOrcamento extends AppCompatActivity{

    /**
     * Record id read from Prefs key "id". The string "0" means no record exists yet, and that
     * value picks both the default dates in onCreate and the insert path on save. After a save it
     * holds the server's response body.
     */
    private String id_novo = null;
    private   String idLocal = "0";
    private String idFacul = "0";
    private String idCurso = "0";
    /**
     * Parsed with Integer.parseInt only when the edit item is tapped; a value of 3 blocks editing.
     */
    private String status = "0";
    /**
     * Read from Prefs key "tipoedicao". "E" opens the form read-only, and "I" makes the three
     * loaders select the placeholder row instead of the saved id.
     */
    private String tp_edit = "";
    /**
     * Month pickers use values 1 to 12, which are the month numbers themselves. Year pickers use
     * values 1 to 8, which index anos as value minus 1.
     */
    NumberPicker npmi;
    NumberPicker npai;
    NumberPicker npmf;
    NumberPicker npaf;
    TextView etTarget;

    private MenuItem itemeditar;
    private MenuItem itemavancar;
    private MenuItem itemsalvar;
    private MenuItem itemteam;
    /**
     * Acts as a second gate on changeStatus(true): the inputs are enabled only while this is true.
     */
    private boolean editando = true;
    String[] meses;
    /**
     * Holds eight year labels starting one year before the current one, so a year picker value v
     * shows anos[v - 1].
     */
    String[] anos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iniciar_orcamento);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Iniciar Orçamento");

        npmi = (NumberPicker) findViewById(R.id.etMesI);
        npai = (NumberPicker) findViewById(R.id.etAnoI);
        npmf = (NumberPicker) findViewById(R.id.etMesf);
        npaf = (NumberPicker) findViewById(R.id.etAnof);
        etTarget = (EditText) findViewById(R.id.etTarget);

        // Each of these keys is written back by GravaOrcamento or GravaOrcamentoNovo, so a
        // reopened form starts from the last saved values.
        tp_edit = Prefs.getString(IniciarOrcamento.this,"tipoedicao");
        id_novo = Prefs.getString(IniciarOrcamento.this,"id");
        idLocal = Prefs.getString(IniciarOrcamento.this,"idlocal");
        idFacul = Prefs.getString(IniciarOrcamento.this,"idfacul");
        idCurso = Prefs.getString(IniciarOrcamento.this,"idcurso");
        status  = Prefs.getString(IniciarOrcamento.this,"status");

        // In edit mode the form starts locked, and it unlocks only through the edit menu item.
        if (tp_edit.equals("E")){

            editando = false;

        }

        meses = new String[]{"JAN","FEV","MAR","ABR","MAI","JUN","JUL","AGO","SET","OUT","NOV","DEZ"};
        anos = new String[8];

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Starts one year back, so the past year can still be picked. With current year Y, the
        // loop below fills anos with Y-1 through Y+6.
        Integer ano  = calendar.get(Calendar.YEAR) - 1 ;
        // Calendar.MONTH is zero-based, so 1 is added to get 1 for January through 12 for
        // December, which is the same range as the month pickers.
        Integer mes = (calendar.get(Calendar.MONTH) + 1);

        for (int i = 0; i < 8; i++) {
            anos[i] = String.valueOf(ano++);
        }

        // The displayed labels replace the numbers, but getValue still returns 1 to 12, and the
        // save code formats that number directly.
        npmi.setMinValue(1);
        npmi.setMaxValue(12);
        npmi.setDisplayedValues(meses);
        npmi.setWrapSelectorWheel(true);
        // Blocks focus on the picker's inner text field, so values change only by scrolling and
        // cannot be typed.
        npmi.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npmf.setMinValue(1);
        npmf.setMaxValue(12);
        npmf.setDisplayedValues(meses);
        npmf.setWrapSelectorWheel(true);
        npmf.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The year range is 1 to 8 so that it matches the eight entries of anos one to one.
        npai.setMinValue(1);
        npai.setMaxValue(8);
        npai.setDisplayedValues(anos);
        npai.setWrapSelectorWheel(true);
        npai.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npaf.setMinValue(1);
        npaf.setMaxValue(8);
        npaf.setDisplayedValues(anos);
        npaf.setWrapSelectorWheel(true);
        npaf.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        // An existing record: the saved dates are read back in the dd/MM/yyyy layout that the save
        // callbacks write.
        if (!id_novo.equals("0")){
            // Fixed offsets into that layout: characters 6 to 9 are the year and characters 3 to 4
            // are the month. For "01/07/YYYY", substring(3,5) is "07", which parses to 7. Any
            // other layout throws here.
            int year = Integer.valueOf(Prefs.getString(IniciarOrcamento.this,"data").substring(6,10));
            int mont = Integer.valueOf(Prefs.getString(IniciarOrcamento.this,"data").substring(3,5));

            int yeari = Integer.valueOf(Prefs.getString(IniciarOrcamento.this,"datai").substring(6,10));
            int monti = Integer.valueOf(Prefs.getString(IniciarOrcamento.this,"datai").substring(3,5));
            npmi.setValue(monti);
            npmf.setValue(mont);

            // Searches anos for the saved year to find the picker position. If the year has fallen
            // outside the eight-year window, iano stays 0 and the picker shows the first entry,
            // the previous year.
            Integer iano = 0;
            for(int i = 0; i < 8; i++){
                if(String.valueOf(yeari).equals(anos[i]))
                {
                    iano = i;
                }
            }
            // Adds 1 because picker values start at 1 while anos indexes start at 0.
            npai.setValue(iano+1);

            iano = 0;
            for(int i = 0; i < 8; i++){
                if(String.valueOf(year).equals(anos[i]))
                {
                    iano = i;
                }
            }
            npaf.setValue(iano+1);


            EditText tvNformandos = (EditText) findViewById(R.id.etNumeroFormandos);
            // Headcounts and target are restored as plain text, exactly as they were stored from
            // the EditTexts.
            tvNformandos.setText(Prefs.getString(IniciarOrcamento.this,"nform").toString());
            EditText tvNCoquetel = (EditText) findViewById(R.id.etNumeroCoquetel);
            tvNCoquetel.setText(Prefs.getString(IniciarOrcamento.this,"ncoq").toString());
            EditText tvNJantar = (EditText) findViewById(R.id.etNumerojantar);
            tvNJantar.setText(Prefs.getString(IniciarOrcamento.this,"njanta").toString());
            EditText tvNBaile = (EditText) findViewById(R.id.etNumeroBaile);
            tvNBaile.setText(Prefs.getString(IniciarOrcamento.this,"nbaile").toString());
            etTarget.setText(Prefs.getString(IniciarOrcamento.this,"target").toString());


        }else{

            // Default period for a new record: the start is next month and the end is December of
            // next year. In December, next month is January of the following year, so the year
            // picker goes to 3, which is anos[2] or Y+1.
            if (mes == 12)
            {
                npmi.setValue( 1 );
                npai.setValue( 3 );
            }else{
                npmi.setValue( mes + 1 );
                // For any other month, for example month 5, the start becomes month 6 of the
                // current year, which is value 2 or anos[1] = Y.
                npai.setValue( 2 );
            }
            // Value 3 is anos[2], next year, and month 12 displays DEZ.
            npaf.setValue( 3 );
            npmf.setValue( 12 );

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // carrego as cidades e faculdades

        if (Prefs.getString(IniciarOrcamento.this,"jaincluiu").toString().equals("N")){

            // Cities are loaded only while "jaincluiu" is "N", so returning here after an insert
            // does not reload the spinners. The loading chain also fetches faculties and courses,
            // because each step triggers the next.
            if(Funcoes.checkInternet(getApplicationContext()))
            {
                // Disables the inputs and shows the progress bar before the request goes out. Each
                // response or error callback re-enables them through changeStatus(true).
                changeStatus(false);
                CarregaCidades(idLocal);
            }else
            {
                Toast.makeText(IniciarOrcamento.this,"Sem conexão com a Internet!",Toast.LENGTH_SHORT).show();
            }

        }



    }

    /**
     * Fetches the city list and fills spinnerLocal, then preselects the entry whose cidades_id
     * matches idlocal. It always returns true, and the request completes asynchronously on
     * Volley's response callbacks.
     */
    private boolean CarregaCidades(String idlocal) {


        // Kept in step with the adapter: adapter row i + 1 holds the city whose id is
        // idcidades.get(i), because row 0 is the placeholder.
        final ArrayList<String> idcidades = new ArrayList<String>();
        final Spinner spCidades = (Spinner) findViewById(R.id.spinnerLocal);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The placeholder must be row 0. The save validation recognises an empty choice by
        // comparing the selected text with this exact string.
        adapter.add("Selecione uma cidade");

        RequestQueue queue = Funcoes.fila(IniciarOrcamento.this);

        changeStatus(false);

        // POST with no body parameters. The response is expected to be a JSON array of objects
        // with cidades_id, cidades_nome and cidades_estado.
        StringRequest sr = new StringRequest(Request.Method.POST,"https://orcamentos.example/funcoes/buscar_cidades", new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                // Starts at 0, so if no city matches idlocal the selection falls on row 1, the
                // first city.
                Integer posLocal = 0;
                try {
                    JSONArray jsonResponse = new JSONArray( response.toString());
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject child = jsonResponse.getJSONObject(i);

                        // The label is "name/state", so cities with the same name in different
                        // states stay distinct.
                        adapter.add(child.getString("cidades_nome") + "/" + child.getString("cidades_estado"));
                        idcidades.add(child.getString("cidades_id"));
                        // If several ids match, the last match wins, since each hit overwrites
                        // posLocal.
                        if (child.getString("cidades_id").equals(idlocal)){
                            posLocal = i;
                        }

                    }
                    spCidades.setAdapter(adapter);

                    // After an insert, tipoedicao is "I", and -1 moves the selection to the
                    // placeholder row 0 instead of the saved city.
                    if (tp_edit.equals("I")){
                        posLocal = -1;
                    }

                    // Adds 1 to convert the JSON index into the adapter row that sits past the
                    // placeholder.
                    spCidades.setSelection(posLocal + 1);



                    spCidades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id) {
                            // pega o item onde o usuario selecionou


                            parent.getItemAtPosition(posicao).toString();

                            // Row 0 is the placeholder, so it neither loads faculties nor changes
                            // idLocal. Any real row maps back to idcidades at posicao - 1.
                            if (posicao > 0) {

                                if(Funcoes.checkInternet(IniciarOrcamento.this))
                                {
                                    // Passes the current idFacul so the faculty list can preselect
                                    // it. Each new city rebuilds the faculty spinner, and that in
                                    // turn rebuilds the course spinner.
                                    CarregaFaculdades(idcidades.get(posicao - 1),idFacul);
                                }else
                                {
                                    Toast.makeText(IniciarOrcamento.this,"Problemas com a internet!",Toast.LENGTH_SHORT).show();
                                }


                                // Updates the selected city id that is sent on save and stored in
                                // Prefs.
                                idLocal = idcidades.get(posicao-1);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });

                    // Runs only after parsing succeeds. A malformed body jumps to the catch, which
                    // re-enables the form and shows the same toast as a network error.
                    changeStatus(true);

                } catch (JSONException e) {
                    changeStatus(true);
                    Toast.makeText(IniciarOrcamento.this,"Problemas com a Internet",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                changeStatus(true);
                Toast.makeText(IniciarOrcamento.this,"Problemas com a Internet",Toast.LENGTH_SHORT).show();
            }

        }

        ) {

            @Override
            protected Map<String, String> getParams() {
                // The map is empty because this request sends no form fields.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            // Sets the form-encoded content type explicitly on the request headers.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        int socketTimeout = 10000;//10 seconds
        // Uses a 10-second socket timeout and 0 retries, so a slow or failed call ends after one
        // attempt and reaches onErrorResponse.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);

        queue.add(sr);


        return true;
        //FIM DO CARREGACIDADES
    }
    /**
     * Fetches the faculties of one city and fills spinnerFaculdade, preselecting idFaculdade, then
     * starts the course load. It always returns true, and its results arrive asynchronously.
     */
    private boolean CarregaFaculdades(String idcidade,String idFaculdade) {



        final ArrayList<String> idfaculdades = new ArrayList<String>();
        final Spinner spFaculdades = (Spinner) findViewById(R.id.spinnerFaculdade);
        final ArrayAdapter<String> adapter_faculdade = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter_faculdade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        adapter_faculdade.add("Selecione uma faculdade");

        String linkFacul = "";

        // The city id becomes the last path segment of the URL. For city "15", the request goes to
        // the path ending in buscar_faculdades_porcidade/15.
        if (idcidade.equals("0")){
            linkFacul = "https://orcamentos.example/funcoes/buscar_faculdades_porcidade/0";
        }else{
            linkFacul = "https://orcamentos.example/funcoes/buscar_faculdades_porcidade/" + idcidade;
        }

        RequestQueue queue = Funcoes.fila(IniciarOrcamento.this);

        changeStatus(false);

        StringRequest sr = new StringRequest(Request.Method.POST, linkFacul, new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                // Follows the same rule as the city list: 0 falls back to the first faculty, -1 in
                // "I" mode selects the placeholder, and the +1 skips row 0.
                Integer posFacul = 0;
                try {

                    JSONArray jsonResponse = new JSONArray( response.toString());
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject child = jsonResponse.getJSONObject(i);

                        adapter_faculdade.add(child.getString("faculdades_nome") );
                        idfaculdades.add(child.getString("faculdades_id"));

                        // Each id is compared with the parameter, which callers set to idFacul.
                        if (child.getString("faculdades_id").equals(idFaculdade)){

                            posFacul = i;

                        }

                    }
                    spFaculdades.setAdapter(adapter_faculdade);

                    if (tp_edit.equals("I")){
                        posFacul = -1;
                    }

                    // Selecting a row here does not start any request. Only the course load at the
                    // end of this callback moves the chain on.
                    spFaculdades.setSelection(posFacul + 1);

                    spFaculdades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id) {
                            // pega o item onde o usuario selecionou
                            parent.getItemAtPosition(posicao).toString();

                            if (posicao > 0) {

                                // Only rows past the placeholder update idFacul, using the same
                                // position minus 1 mapping as the cities.
                                idFacul = idfaculdades.get( posicao-1 );
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });


                    // Called each time faculties load, so the course spinner is rebuilt after
                    // every city change. Its callback is the only place where the menu items are
                    // revealed.
                    CarregaCursos(idCurso);

                    changeStatus(true);

                } catch (JSONException e) {
                    changeStatus(true);
                    Toast.makeText(IniciarOrcamento.this,"Problemas com a Internet",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                changeStatus(true);
                Toast.makeText(IniciarOrcamento.this,"Problemas com a Internet",Toast.LENGTH_SHORT).show();
            }

        }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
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
    /**
     * Loads the full course list, which does not depend on city or faculty, into spinnerCurso and
     * preselects the given id. Its success callback then sets which menu items are visible for the
     * current mode.
     */
    private boolean CarregaCursos(String idCurso) {


        final ArrayList<String> idcursos = new ArrayList<String>();
        final Spinner spCursos = (Spinner) findViewById(R.id.spinnerCurso);
        final ArrayAdapter<String> adapter_curso = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter_curso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        adapter_curso.add("Selecione um curso");

        RequestQueue queue = Funcoes.fila(IniciarOrcamento.this);

        changeStatus(false);

        StringRequest sr = new StringRequest(Request.Method.POST,"https://orcamentos.example/funcoes/buscar_cursos", new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                Integer posCurso = 0;
                try {

                    JSONArray jsonResponse = new JSONArray( response.toString());
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject child = jsonResponse.getJSONObject(i);

                        adapter_curso.add(child.getString("cursos_descricao") );
                        idcursos.add(child.getString("cursos_id"));
                        // The parameter idCurso hides the field of the same name, so this compares
                        // with the value passed in, not with later changes to the field.
                        if (child.getString("cursos_id").equals(idCurso)){

                            posCurso = i;
                        }

                    }

                    spCursos.setAdapter(adapter_curso);

                    if (tp_edit.equals("I")){
                        posCurso = -1;
                    }

                    spCursos.setSelection(posCurso + 1);

                    spCursos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id) {
                            // pega o item onde o usuario selecionou
                            parent.getItemAtPosition(posicao).toString();

                            if (posicao > 0) {

                                // The qualified name is needed to write the field, because the
                                // enclosing method's parameter idCurso shadows it.
                                IniciarOrcamento.this.idCurso = idcursos.get(posicao - 1);

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });



                    // This is the last step of the loading chain. In "E" mode it offers edit,
                    // advance and team and hides save. Otherwise only save is shown. The menu
                    // fields must already be set by onCreateOptionsMenu when this runs.
                    if (tp_edit.equals("E")) {

                        itemeditar.setVisible(true);
                        itemavancar.setVisible(true);
                        itemteam.setVisible(true);
                        itemsalvar.setVisible(false);

                    }else{

                        itemeditar.setVisible(false);
                        itemavancar.setVisible(false);
                        itemteam.setVisible(false);
                        itemsalvar.setVisible(true);

                    }


                    changeStatus(true);



                } catch (JSONException e) {
                    changeStatus(true);
                    Toast.makeText(IniciarOrcamento.this,"Problemas com a Internet",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                changeStatus(true);
                Toast.makeText(IniciarOrcamento.this,"Problemas com a Internet",Toast.LENGTH_SHORT).show();
            }

        }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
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

    /**
     * Updates the existing record id_novo. The form's values are sent as form fields, and on
     * success they are stored in Prefs before ConveniosOrc opens.
     */
    private boolean GravaOrcamento() {

        RequestQueue queue = Funcoes.fila(IniciarOrcamento.this);

        changeStatus(false);



        StringRequest sr = new StringRequest(Request.Method.POST,"https://orcamentos.example/forcs/gravar_orcamento", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The first call hides the progress bar, and the call right after shows it again
                // and disables the inputs. That keeps the form locked while the next screen opens.
                changeStatus(true);

                // The response body replaces the current id, so the server's reply becomes the id
                // from then on.
                id_novo = response;

                changeStatus(false);

                EditText etFormandos = (EditText) findViewById(R.id.etNumeroFormandos);
                EditText etCoquetel = (EditText) findViewById(R.id.etNumeroCoquetel);
                EditText etJantar = (EditText) findViewById(R.id.etNumerojantar);
                EditText etBaile = (EditText) findViewById(R.id.etNumeroBaile);

                // Stored as onCreate reads it back: day/month/year, month in two digits.
                String month = String.format("%02d", npmf.getValue());
                // Picker values are turned back into text: the year picker indexes anos, and the
                // month is zero-padded. A start picker on 6 gives "06", making strDatei "01/06/"
                // followed by the start year.
                String year = anos[npaf.getValue() -1];
                String monthi = String.format("%02d", npmi.getValue());
                String yeari = anos[npai.getValue() -1];
                String strDate = "01"+"/"+month +"/"+year;
                String strDatei = "01"+"/"+monthi +"/"+yeari;


                Intent intConvenios = new Intent(getApplicationContext(), ConveniosOrc.class);

                // These keys are the same ones onCreate reads, so reopening the form shows what
                // was just saved.
                Prefs.setString(IniciarOrcamento.this, "data", strDate);
                Prefs.setString(IniciarOrcamento.this, "datai", strDatei);
                Prefs.setString(IniciarOrcamento.this, "idlocal", idLocal);
                Prefs.setString(IniciarOrcamento.this, "idfacul", idFacul);
                Prefs.setString(IniciarOrcamento.this, "idcurso", idCurso);
                Prefs.setString(IniciarOrcamento.this, "nform", etFormandos.getText().toString());
                Prefs.setString(IniciarOrcamento.this, "ncoq", etCoquetel.getText().toString());
                Prefs.setString(IniciarOrcamento.this, "njanta", etJantar.getText().toString());
                Prefs.setString(IniciarOrcamento.this, "nbaile", etBaile.getText().toString());
                Prefs.setString(IniciarOrcamento.this, "target", etTarget.getText().toString());

                // The activity is not finished, so going back from ConveniosOrc returns to this
                // form.
                startActivity(intConvenios);


            }
        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                changeStatus(true);
                Toast.makeText(IniciarOrcamento.this,"Problemas com a Internet",Toast.LENGTH_SHORT).show();
            }

        }

        ) {

            @Override
            protected Map<String, String> getParams() {

                EditText etFormandos = (EditText) findViewById(R.id.etNumeroFormandos);
                EditText etCoquetel = (EditText) findViewById(R.id.etNumeroCoquetel);
                EditText etJantar = (EditText) findViewById(R.id.etNumerojantar);
                EditText etBaile = (EditText) findViewById(R.id.etNumeroBaile);

                // The server format differs from the Prefs format. It is year-month-day with an
                // unpadded month, so month 6 of year Y+1 is sent as "Y+1-6-01". It is rebuilt from
                // the pickers at send time.
                String month = String.valueOf(npmf.getValue());
                String year = anos[npaf.getValue() -1];
                String monthi = String.valueOf(npmi.getValue());
                String yeari = anos[npai.getValue() -1];
                String strDate = year +"-"+month +"-"+"01";
                String strDatei = yeari +"-"+monthi +"-"+"01";


                Map<String, String> params = new HashMap<String, String>();
                // Only this update request sends the record id. GravaOrcamentoNovo leaves it out.
                params.put("orcamentos_id", id_novo);
                params.put("orcamentos_data", strDate);
                params.put("orcamentos_datai", strDatei);
                params.put("orcamentos_local", idLocal);
                params.put("orcamentos_facul", idFacul);
                params.put("orcamentos_curso", idCurso);
                params.put("orcamentos_form", etFormandos.getText().toString());
                params.put("orcamentos_coq", etCoquetel.getText().toString());
                params.put("orcamentos_janta", etJantar.getText().toString());
                params.put("orcamentos_baile", etBaile.getText().toString());
                params.put("orcamentos_target", etTarget.getText().toString());
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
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
    /**
     * Inserts a new record. The server's response becomes the new id, the Prefs state switches to
     * insert-done mode, and ConveniosOrc opens.
     */
    private boolean GravaOrcamentoNovo() {

        RequestQueue queue = Funcoes.fila(IniciarOrcamento.this);

        changeStatus(false);



        // This URL is separate from the one used for updates, and the body has no orcamentos_id.
        StringRequest sr = new StringRequest(Request.Method.POST,"https://orcamentos.example/forcs/gravar_orcamento_novo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                changeStatus(true);

                // The body is used as the id without parsing, and it is stored under "id" below.
                // Because of that, the next save from this screen takes the update path.
                id_novo = response;

                Spinner tv1 = (Spinner) findViewById(R.id.spinnerFaculdade);
                Spinner tv2 = (Spinner) findViewById(R.id.spinnerLocal);
                Spinner tv3 = (Spinner) findViewById(R.id.spinnerCurso);
                EditText etFormandos = (EditText) findViewById(R.id.etNumeroFormandos);
                EditText etCoquetel = (EditText) findViewById(R.id.etNumeroCoquetel);
                EditText etJantar = (EditText) findViewById(R.id.etNumerojantar);
                EditText etBaile = (EditText) findViewById(R.id.etNumeroBaile);

                Intent intConvenios = new Intent(getApplicationContext(), ConveniosOrc.class);

                // "I" makes later loads select the placeholders. "jaincluiu" = "S" stops onStart
                // from reloading, and it makes changeStatus hide the save item and the progress
                // bar.
                Prefs.setString(IniciarOrcamento.this,"tipoedicao","I");
                Prefs.setString(IniciarOrcamento.this,"id",id_novo);
                Prefs.setString(IniciarOrcamento.this,"jaincluiu","S");
                // Stores the visible labels, not ids. The faculty text goes under "nome_orc", the
                // city text under "facul_orc" and the course text under "curso_orc".
                Prefs.setString(IniciarOrcamento.this, "nome_orc",tv1.getSelectedItem().toString());
                Prefs.setString(IniciarOrcamento.this, "facul_orc",tv2.getSelectedItem().toString());
                Prefs.setString(IniciarOrcamento.this, "curso_orc",tv3.getSelectedItem().toString());

                // Builds the same zero-padded dd/MM/yyyy strings that GravaOrcamento stores and
                // onCreate parses.
                String month = String.format("%02d", npmf.getValue());
                String year = anos[npaf.getValue() -1];
                String monthi = String.format("%02d", npmi.getValue());
                String yeari = anos[npai.getValue() -1];
                String strDate = "01"+"/"+month +"/"+year;
                String strDatei = "01"+"/"+monthi +"/"+yeari;


                Prefs.setString(IniciarOrcamento.this, "data", strDate);
                Prefs.setString(IniciarOrcamento.this, "datai", strDatei);
                Prefs.setString(IniciarOrcamento.this, "idlocal", idLocal);
                Prefs.setString(IniciarOrcamento.this, "idfacul", idFacul);
                Prefs.setString(IniciarOrcamento.this, "idcurso", idCurso);
                Prefs.setString(IniciarOrcamento.this, "nform", etFormandos.getText().toString());
                Prefs.setString(IniciarOrcamento.this, "ncoq", etCoquetel.getText().toString());
                Prefs.setString(IniciarOrcamento.this, "njanta", etJantar.getText().toString());
                Prefs.setString(IniciarOrcamento.this, "nbaile", etBaile.getText().toString());
                Prefs.setString(IniciarOrcamento.this, "target", etTarget.getText().toString());


                // After "jaincluiu" was just set to "S", this call still disables the inputs, but
                // it hides both the progress bar and the save item.
                changeStatus(false);
                startActivity(intConvenios);


            }
        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                changeStatus(true);
                Toast.makeText(IniciarOrcamento.this,"Problemas com a Internet",Toast.LENGTH_SHORT).show();
            }

        }

        ) {

            @Override
            protected Map<String, String> getParams() {

                EditText etFormandos = (EditText) findViewById(R.id.etNumeroFormandos);
                EditText etCoquetel = (EditText) findViewById(R.id.etNumeroCoquetel);
                EditText etJantar = (EditText) findViewById(R.id.etNumerojantar);
                EditText etBaile = (EditText) findViewById(R.id.etNumeroBaile);

                String month = String.valueOf(npmf.getValue());
                String year = anos[npaf.getValue() -1];
                String monthi = String.valueOf(npmi.getValue());
                String yeari = anos[npai.getValue() -1];
                String strDate = year +"-"+month +"-"+"01";
                String strDatei = yeari +"-"+monthi +"-"+"01";


                Map<String, String> params = new HashMap<String, String>();
                // The parameters match the update request apart from the missing orcamentos_id.
                // The dates use the same unpadded year-month-01 form.
                params.put("orcamentos_data", strDate);
                params.put("orcamentos_datai", strDatei);
                params.put("orcamentos_local", idLocal);
                params.put("orcamentos_facul", idFacul);
                params.put("orcamentos_curso", idCurso);
                params.put("orcamentos_form", etFormandos.getText().toString());
                params.put("orcamentos_coq", etCoquetel.getText().toString());
                params.put("orcamentos_janta", etJantar.getText().toString());
                params.put("orcamentos_baile", etBaile.getText().toString());
                params.put("orcamentos_target", etTarget.getText().toString());
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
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


    /**
     * Gets handles to the four items used by the loaders, changeStatus and the item handler. All
     * four start hidden in both modes, and the course load callback later makes the right ones
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.iniciarorc, menu);


        itemeditar = menu.findItem(R.id.inicia_editar);
        itemavancar = menu.findItem(R.id.inicia_avancar);
        itemsalvar = menu.findItem(R.id.inicia_salvar);
        itemteam = menu.findItem(R.id.inicia_team);

        // Both branches hide the same four items, so the outcome does not depend on tp_edit.
        if (tp_edit.equals("E")){
            itemeditar.setVisible(false);
            itemavancar.setVisible(false);
            itemsalvar.setVisible(false);
            itemteam.setVisible(false);
        }else{
            itemeditar.setVisible(false);
            itemavancar.setVisible(false);
            itemsalvar.setVisible(false);
            itemteam.setVisible(false);
        }

        return true;
    }

    /**
     * Handles back, the three navigation items, and save. The save branch checks the form in order
     * and stops at the first empty spinner or field, showing a centred toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){

            finish();

        }else if (id == R.id.inicia_editar){

            // Status 3 locks the record. Any other value unlocks the inputs and swaps the edit,
            // advance and team items for save. A non-numeric status throws here.
            if (Integer.parseInt(status) != 3) {
                editando = true;
                changeStatus(true);
                itemeditar.setVisible(false);
                itemavancar.setVisible(false);
                itemteam.setVisible(false);
                itemsalvar.setVisible(true);
            }else{
                // Keeps editando false, so later changeStatus(true) calls leave the inputs
                // disabled.
                editando = false;
                Toast.makeText(IniciarOrcamento.this, "Não é possivel editar esta proposta !\nProposta entregue a comissão de formatura.", Toast.LENGTH_SHORT).show();
            }

        }else if (id == R.id.inicia_avancar){
            // Opens the next screen without saving. That screen relies on whatever values are
            // already stored in Prefs.
            Intent intConvenios = new Intent(getApplicationContext(), ConveniosOrc.class);
            startActivity(intConvenios);
        }else if (id == R.id.inicia_team){
            Intent intComissaoForm = new Intent(getApplicationContext(), comissaoformatura.class);
            startActivity(intComissaoForm);
        }else if (id == R.id.inicia_salvar){


            Spinner spLocal = (Spinner) findViewById(R.id.spinnerLocal);
            Spinner spFacul = (Spinner) findViewById(R.id.spinnerFaculdade);
            Spinner spCurso = (Spinner) findViewById(R.id.spinnerCurso);
            EditText etFormandos = (EditText) findViewById(R.id.etNumeroFormandos);
            EditText etCoquetel = (EditText) findViewById(R.id.etNumeroCoquetel);
            EditText etJantar = (EditText) findViewById(R.id.etNumerojantar);
            EditText etBaile = (EditText) findViewById(R.id.etNumeroBaile);



            // Detects "nothing chosen" by comparing the selected text with each placeholder
            // string. If a placeholder label changes in the loaders, these checks must change with
            // it.
            if (spLocal.getSelectedItem().toString().equals( "Selecione uma cidade" )){

                Toast toast =Toast.makeText(IniciarOrcamento.this, "ESCOLHA UMA CIDADE!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER,0, 0);
                toast.show();
                return false;
            }
            else if (spFacul.getSelectedItem().toString().equals( "Selecione uma faculdade" )) {

                Toast toast =Toast.makeText(IniciarOrcamento.this, "ESCOLHA UMA FACULDADE!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER,0, 0);
                toast.show();
                return false;
            }
            else if (spCurso.getSelectedItem().toString().equals( "Selecione um curso" )) {

                Toast toast =Toast.makeText(IniciarOrcamento.this, "ESCOLHA UM CURSO!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER,0, 0);
                toast.show();
                return false;
            }
            else if (etFormandos.getText().toString().equals( "" )) {

                Toast toast =Toast.makeText(IniciarOrcamento.this, "Número de Formandos Inválido!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER,0, 0);
                toast.show();
                return false;
            }
            else if (etCoquetel.getText().toString().equals( "" )) {

                Toast toast =Toast.makeText(IniciarOrcamento.this, "Número Coquetel Inválido!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER,0, 0);
                toast.show();
                return false;
            }
            else if (etJantar.getText().toString().equals( "" )) {

                Toast toast =Toast.makeText(IniciarOrcamento.this, "Número Jantar Inválido!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER,0, 0);
                toast.show();
                return false;
            }
            else if (etBaile.getText().toString().equals( "" )) {

                Toast toast =Toast.makeText(IniciarOrcamento.this, "Número Baile Inválido!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER,0, 0);
                toast.show();
                return false;
            }
            else {

                // The insert or update choice depends only on whether id_novo is still "0". After
                // an insert it holds the returned id, so the next save goes to GravaOrcamento.
                if (id_novo.equals("0")){

                    if (Funcoes.checkInternet(IniciarOrcamento.this)) {
                        GravaOrcamentoNovo();
                    } else {
                        Toast.makeText(IniciarOrcamento.this, "Problemas com a internet!", Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    if (Funcoes.checkInternet(IniciarOrcamento.this)) {
                        GravaOrcamento();
                    } else {
                        Toast.makeText(IniciarOrcamento.this, "Problemas com a internet!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }

        // The menu event counts as handled for every item except a failed validation, which
        // returns false.
        return true;
    }

    /**
     * Locks or unlocks the form for a request. false means busy: all inputs are disabled and the
     * progress bar shows. true means done: the bar hides, and the inputs are enabled only if
     * editando is set. It always returns true.
     */
    public boolean changeStatus(boolean tipo){
        ProgressBar pb = (ProgressBar) findViewById(R.id.progr_iniciarorc);
        boolean habilitar = false;

        // The effect is that habilitar = tipo && editando. In "E" mode, before edit is tapped, a
        // finished load still leaves everything read-only.
        if (tipo) {
            habilitar = true;
            if (!editando){
                habilitar = false;
            }
        } else {
            habilitar = false;
        }

        // The progress bar follows tipo alone, whatever the editing mode, apart from the override
        // below.
        if (tipo) {
            pb.setVisibility(View.GONE);
        } else {
            pb.setVisibility(View.VISIBLE);
        }
        Spinner spLocal = (Spinner) findViewById(R.id.spinnerLocal);
        Spinner spFacul = (Spinner) findViewById(R.id.spinnerFaculdade);
        Spinner spCurso = (Spinner) findViewById(R.id.spinnerCurso);
        EditText etFormandos = (EditText) findViewById(R.id.etNumeroFormandos);
        EditText etCoquetel = (EditText) findViewById(R.id.etNumeroCoquetel);
        EditText etJantar = (EditText) findViewById(R.id.etNumerojantar);
        EditText etBaile = (EditText) findViewById(R.id.etNumeroBaile);

        spLocal.setEnabled(habilitar);
        spFacul.setEnabled(habilitar);
        spCurso.setEnabled(habilitar);
        etFormandos.setEnabled(habilitar);
        etCoquetel.setEnabled(habilitar);
        etJantar.setEnabled(habilitar);
        etBaile.setEnabled(habilitar);

        // The date pickers and target follow the same flag as the spinners and counts, so the
        // whole form locks and unlocks as one.
        npmi.setEnabled(habilitar);
        npmf.setEnabled(habilitar);
        npai.setEnabled(habilitar);
        npaf.setEnabled(habilitar);
        etTarget.setEnabled(habilitar);


        // Once an insert has been recorded, save stays hidden and the bar stays hidden on every
        // call, including busy calls with tipo false. itemsalvar must already be set by
        // onCreateOptionsMenu when this runs.
        if (Prefs.getString(IniciarOrcamento.this,"jaincluiu").toString().equals("S")){

            itemsalvar.setVisible(false);
            pb.setVisibility(View.GONE);

        }


        return true;
    }
}
