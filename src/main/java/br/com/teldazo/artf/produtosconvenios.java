/*
 * Lists the items of one record for one event, lets the user change an item's quantity, unit price
 * and supplier, and saves each change to a web service, all through Volley POST requests with a
 * single 10-second attempt. onCreate reads the record id, event id and status from Prefs. onStart
 * then calls MostraProdutos, which rebuilds the static adapter from the reply and installs the row
 * click flow, and consultaTarget, which fills the header. The edit dialog, the supplier spinner
 * filled by CarregaForns and GravaItem share the fields idForn, idLocal and nValor. GravaItem
 * patches the adapter row at the clicked position when the service answers OK.
 */
package br.com.teldazo.artf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.DecimalFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class produtosconvenios extends AppCompatActivity {
    private ListView listViewProds;
    private ProgressBar pb;
    private GoogleApiClient client;
    /**
     * Replaced by a new instance on every successful MostraProdutos reply. GravaItem writes into
     * its arrays by row position, so a position taken from one load is applied to whichever
     * adapter is current when the save reply arrives.
     */
    public static ProdutosConveniosAdapter produtosAdapter;
    /**
     * Filled from Prefs "id" in onCreate and sent as "idorc" by MostraProdutos; consultaTarget
     * reads Prefs again instead of this field.
     */
    private String id_novo = "";
    private String id_evento = "";
    /**
     * idForn, idLocal and nValor hold the current edit: the dialog clears idForn and idLocal, the
     * spinner sets all three, and GravaItem reads idForn and nValor when it builds its request
     * body and when it patches the row.
     */
    private String idForn = "0";
    private String idLocal = "0";
    private String nValor = "0.00";
    TextView filter;
    private CardView cv;
    Intent it;
    MenuItem Se, SAll;
    RelativeLayout llP;
    private InputMethodManager imm;
    /**
     * Static so consultaTarget can rewrite the header text and colour from its reply callback.
     */
    public static TextView titTargetProd;

    //controles recuperados via WS
    Integer ID = 0, IDORC = 1, IDEVENTO = 2, DESCEVENTO = 3, IDPRODUTO = 4, PRODUTO = 5, ORDEM = 6, IDFORN = 7, UNMED = 8, QUANT = 9, UNIT = 10, TOTAL = 11, STATUS = 12, FORNS = 13, ALTERAPRECO = 14, ALTERAQUANT = 15, PRECOMIN = 16, LOCAL = 17;
    /**
     * Read from Prefs "status" and parsed with Integer.parseInt on every edit tap, so it must hold
     * integer text; 3 blocks editing, and the same value is copied into every row's status_orc.
     */
    String STATUS_ORC = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Prefs values are read here, before onStart runs, because MostraProdutos and its
        // callbacks use id_novo, id_evento and STATUS_ORC.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produtosconvenios);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle("Evento: ");
        listViewProds = (ListView) findViewById(R.id.gridProdutos);
        pb = (ProgressBar) findViewById(R.id.progressProdsConv);
        it = getIntent();

        titTargetProd = (TextView) findViewById(R.id.targetProd);
        TextView tv1 = (TextView) findViewById(R.id.title1Prods);
        TextView tv2 = (TextView) findViewById(R.id.title2Prods);
        TextView tv3 = (TextView) findViewById(R.id.title3Prods);
        id_novo = Prefs.getString(this, "id");
        id_evento = Prefs.getString(this, "id_evento");
        STATUS_ORC = Prefs.getString(this, "status");
        tv1.setText(Prefs.getString(this, "nome_orc"));
        tv2.setText(Prefs.getString(this, "facul_orc"));
        tv3.setText(Prefs.getString(this, "curso_orc"));
        actionBar.setTitle(Prefs.getString(this, "desc_evento"));

        // App indexing client; onStart connects it and starts the action, onStop ends the action
        // and disconnects, so these calls must stay paired.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        filter = (TextView) findViewById(R.id.pesqProdsC);
        ImageButton imgconv = (ImageButton) findViewById(R.id.butPesqProdsC);
        ImageButton imgAll = (ImageButton) findViewById(R.id.butAllProdsC);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        llP = (RelativeLayout) findViewById(R.id.llPesqProdsC);
        // Search runs a fresh load with the typed text as "pesq", then hides the keyboard and
        // drops focus from the field.
        imgconv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MostraProdutos(filter.getText().toString());
                imm.hideSoftInputFromWindow(filter.getWindowToken(), 0);
                filter.clearFocus();
            }
        });
        // Hides the search bar and reloads with the literal "All", the same value onStart and the
        // menu use for an unfiltered list.
        imgAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llP.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(filter.getWindowToken(), 0);
                MostraProdutos("All");
            }
        });
        // Until a MostraProdutos reply installs the real listener, a row tap only shows this
        // toast, for example when the first load failed or is still running.
        listViewProds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast toast = Toast.makeText(produtosconvenios.this, "Item nao pode ser utilizado! Desabilitado!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        client.connect();
        // onStart runs every time the screen becomes visible, so returning to it reloads both the
        // list and the header; with no connection neither request is queued and the old rows stay.
        if (Funcoes.checkInternet(this)) {
            MostraProdutos("All");
            consultaTarget();
        } else {
            Toast.makeText(this, "Problemas com a internet!", Toast.LENGTH_SHORT).show();
        }

        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    /**
     * Queues one POST with idorc, idevento and pesq and returns true at once, before any reply, so
     * the result only says the request was queued. The reply must be {"itensorc": [[...], ...]},
     * where each row is an array read by index with the constants ID=0 through LOCAL=17, so each
     * row needs at least 18 entries or getString throws and the catch shows the error toast.
     */
    private boolean MostraProdutos(String pesq) {
        RequestQueue queue = Funcoes.fila(this);
        // The bar is hidden again on success, on a JSONException and on a Volley error, so every
        // path that ends this request clears it.
        pb.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.webservice.example/webserv/cons_itensorc.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    JSONArray jsonArray = jsonResponse.getJSONArray("itensorc");
                    // A new adapter per reply, with one parallel String array per column, all
                    // sized to the row count so index i means the same row in every array.
                    produtosAdapter = new ProdutosConveniosAdapter(produtosconvenios.this);

                   //Array Auxiliar para receber os dados recuperados do WS
                    produtosAdapter.ids = new String[jsonArray.length()];
                    produtosAdapter.idorcs = new String[jsonArray.length()];
                    produtosAdapter.ideventos = new String[jsonArray.length()];
                    produtosAdapter.desceventos = new String[jsonArray.length()];
                    produtosAdapter.idprodutos = new String[jsonArray.length()];
                    produtosAdapter.produtos = new String[jsonArray.length()];
                    produtosAdapter.ordens = new String[jsonArray.length()];
                    produtosAdapter.idforns = new String[jsonArray.length()];
                    produtosAdapter.unmeds = new String[jsonArray.length()];
                    produtosAdapter.quants = new String[jsonArray.length()];
                    produtosAdapter.units = new String[jsonArray.length()];
                    produtosAdapter.totals = new String[jsonArray.length()];
                    produtosAdapter.statuss = new String[jsonArray.length()];
                    produtosAdapter.forns = new String[jsonArray.length()];
                    produtosAdapter.alteraprecos = new String[jsonArray.length()];
                    produtosAdapter.alteraquants = new String[jsonArray.length()];
                    produtosAdapter.precomins = new String[jsonArray.length()];
                    produtosAdapter.locais = new String[jsonArray.length()];
                    // Not from the reply: each row gets the STATUS_ORC loaded from Prefs.
                    produtosAdapter.status_orc = new String[jsonArray.length()];


                    //laço que repete enquanto houver os dados no array
                    for (int i = 0; i < jsonArray.length(); i++) {
                        //Recupera um item do array
                        JSONArray child = jsonArray.getJSONArray(i);
                        //Recupera os dados do WS -> guarda em var temp
                        String id = child.getString(ID);
                        String idorc = child.getString(IDORC);
                        String idevento = child.getString(IDEVENTO);
                        String descevento = child.getString(DESCEVENTO);
                        String idproduto = child.getString(IDPRODUTO);
                        String descricao = child.getString(PRODUTO);
                        String ordem = child.getString(ORDEM);
                        String idforn = child.getString(IDFORN);
                        String unmed = child.getString(UNMED);
                        String quant = child.getString(QUANT);
                        String unit = child.getString(UNIT);
                        String total = child.getString(TOTAL);
                        String status = child.getString(STATUS);
                        String forn = child.getString(FORNS);
                        String alterapreco = child.getString(ALTERAPRECO);
                        String alteraquant = child.getString(ALTERAQUANT);
                        String precomin = child.getString(PRECOMIN);
                        String local = child.getString(LOCAL);
                        //Envia os dados recuperados ao laçõ para o Array auxiliar
                        produtosAdapter.ids[i] = id;
                        produtosAdapter.idorcs[i] = idorc;
                        produtosAdapter.ideventos[i] = idevento;
                        produtosAdapter.desceventos[i] = descevento;
                        produtosAdapter.idprodutos[i] = idproduto;
                        produtosAdapter.produtos[i] = descricao;
                        produtosAdapter.ordens[i] = ordem;
                        produtosAdapter.idforns[i] = idforn;
                        produtosAdapter.unmeds[i] = unmed;
                        produtosAdapter.quants[i] = quant;
                        produtosAdapter.units[i] = unit;
                        produtosAdapter.totals[i] = total;
                        produtosAdapter.statuss[i] = status;
                        produtosAdapter.forns[i] = forn;
                        produtosAdapter.alteraprecos[i] = alterapreco;
                        produtosAdapter.alteraquants[i] = alteraquant;
                        produtosAdapter.precomins[i] = precomin;
                        produtosAdapter.locais[i] = local;
                        produtosAdapter.status_orc[i] = STATUS_ORC;

                        //chama o sistema que faz a arte e passa o array para montar o List View
                        listViewProds.setAdapter(produtosAdapter);
                    }
                    // With zero rows the loop never sets the adapter, so this installs the empty
                    // one and the list is cleared; for example a search that matches nothing
                    // returns an empty array and leaves no old rows on screen.
                    if (jsonArray.length() == 0) {
                        listViewProds.setAdapter(produtosAdapter);
                    }
                    pb.setVisibility(View.GONE);
                    // Replaces the toast listener from onCreate. Tapping a row does not edit it:
                    // it makes that row's image clickable and attaches the edit listener, and
                    // editing starts when that image is tapped. Each row tap attaches the listener
                    // again to the same view.
                    listViewProds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                            ImageView ivoff = (ImageView) view.findViewById(R.id.imageProdsOff);
                            ivoff.setClickable(true);

                            ivoff.setOnClickListener(new View.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.N)
                                @Override
                                public void onClick(View v) {
                                    // Status 3 shows the blocked toast instead of the dialog; any
                                    // other integer allows editing.
                                    if (Integer.parseInt(STATUS_ORC) != 3) {
                                        final TextView tvID = (TextView) view.findViewById(R.id.ItensProdsId);
                                        final TextView tvIDpr = (TextView) view.findViewById(R.id.ItensProdsIDProduto);
                                        final TextView tvqtd = (TextView) view.findViewById(R.id.ItensProdsQuant);
                                        final TextView tvprc = (TextView) view.findViewById(R.id.ItensProdsValor);
                                        // The row's price text is the default value to save; it is
                                        // assigned again below after the supplier fields are
                                        // reset.
                                        nValor = tvprc.getText().toString();
                                        TextView tvDesc = (TextView) view.findViewById(R.id.ItensProdsDescricaoProduto);
                                        TextView tvfforn = (TextView) view.findViewById(R.id.ItensProdsForns);
                                        TextView tvidforn = (TextView) view.findViewById(R.id.ItensProdsIdForn);
                                        TextView tvflocal = (TextView) view.findViewById(R.id.ItensProdsLocal);
                                        TextView tvfalterapreco = (TextView) view.findViewById(R.id.ItensProdsAlterapreco);
                                        TextView tvfalteraquant = (TextView) view.findViewById(R.id.ItensProdsAlteraQuant);
                                        TextView tvfprecomin = (TextView) view.findViewById(R.id.ItensProdsPrecoMin);


                                        // A new dialog per image tap; it reads its start values
                                        // from the TextViews of the tapped row, not from the
                                        // adapter arrays.
                                        final Dialog dialog = new Dialog(produtosconvenios.this);
                                        dialog.setContentView(R.layout.editarprecos);
                                        TextView TVTit = (TextView) dialog.findViewById(R.id.lledProduto);
                                        final TextView TVQtd = (TextView) dialog.findViewById(R.id.edquant);
                                        final EditText TVUnit = (EditText) dialog.findViewById(R.id.edpreco);
                                        final TextView TVForns = (TextView) dialog.findViewById(R.id.llForns);
                                        final Spinner TVSpForns = (Spinner) dialog.findViewById(R.id.spinnerForns);
                                        final EditText TVIdForn = (EditText) dialog.findViewById(R.id.edIdForn);
                                        final EditText TVLocais = (EditText) dialog.findViewById(R.id.edIdLocal);
                                        final EditText TVEdPrecoMIn = (EditText) dialog.findViewById(R.id.edPrecoMin);

                                        Button butCancelar = (Button) dialog.findViewById(R.id.but);
                                        Button butGravar = (Button) dialog.findViewById(R.id.butgravar);

                                        dialog.setTitle("Visualizar valores / detalhes");
                                        TVTit.setText(tvDesc.getText().toString());
                                        TVQtd.setText(tvqtd.getText().toString());
                                        // The watcher is attached before setText, so the row price
                                        // set next passes through it as well.
                                        TVUnit.addTextChangedListener(new MascaraMonetaria(TVUnit));
                                        TVUnit.setText(tvprc.getText().toString());
                                        TVEdPrecoMIn.setText(tvfprecomin.getText().toString());
                                        // A quantity of "0" blanks and enables the field, so the
                                        // user must type one; this also makes the dialog show even
                                        // when the other flags are off.
                                        if (tvqtd.getText().toString().equals("0")) {
                                            TVQtd.setText("");
                                            TVQtd.setEnabled(true);
                                        }

                                        // Price and quantity are editable only when the row flags
                                        // hold exactly "S"; any other text leaves them as the
                                        // layout defines them.
                                        if (tvfalterapreco.getText().toString().equals("S"))
                                            TVUnit.setEnabled(true);
                                        if (tvfalteraquant.getText().toString().equals("S"))
                                            TVQtd.setEnabled(true);

                                        //PARTE FORNECEDORES
                                        idForn = "";
                                        // Clearing these drops any spinner choice left from an
                                        // earlier dialog, so an empty idForn at save time means no
                                        // supplier was picked in this dialog.
                                        idLocal = "";
                                        nValor = tvprc.getText().toString();
                                        Boolean fornVisible = false;
                                        // Only a flag of exactly "1" shows the supplier widgets
                                        // and loads their list; fornVisible then forces the dialog
                                        // to be shown.
                                        if (tvfforn.getText().toString().equals("1")) {
                                            TVForns.setVisibility(View.VISIBLE);
                                            TVSpForns.setVisibility(View.VISIBLE);
                                            fornVisible = true;
                                            TVIdForn.setText(tvidforn.getText().toString());
                                            TVLocais.setText(tvflocal.getText().toString());
                                            if (Funcoes.checkInternet(produtosconvenios.this)) {
                                                // The row's stored supplier id and location are
                                                // passed as the keys CarregaForns uses to preselect
                                                // a spinner entry.
                                                CarregaForns(tvIDpr.getText().toString(), TVIdForn.getText().toString(), TVLocais.getText().toString(), dialog);
                                            } else {
                                                Toast.makeText(produtosconvenios.this, "Problemas com a internet!", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        butCancelar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        butGravar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // With no supplier picked, the price comes from the
                                                // edited field with the mask removed; once a
                                                // supplier is picked, nValor keeps that supplier's
                                                // value and the edited price is not used.
                                                if (idForn.equals("")) {
                                                    nValor = retirarMascara(TVUnit.getText().toString());
                                                }
                                                if (Funcoes.checkInternet(produtosconvenios.this)) {
                                                    GravaItem(tvID.getText().toString(), TVQtd.getText().toString(), nValor, TVIdForn.getText().toString(), idLocal, i);
                                                } else {
                                                    Toast.makeText(produtosconvenios.this, "Problemas com a internet!", Toast.LENGTH_SHORT).show();
                                                }
                                                // The dialog closes whether or not the save was
                                                // queued, so with no connection the edits are lost.
                                                dialog.dismiss();
                                            }
                                        });
                                        // When nothing can be edited and there is no supplier
                                        // list, the tap saves straight away with the row's own
                                        // values, for example quantity "2", both flags "N" and
                                        // supplier flag "0".
                                        if (TVQtd.isEnabled() || TVUnit.isEnabled() || fornVisible) {
                                            dialog.show();
                                        } else {
                                            // Here nValor is still the unmodified row price text,
                                            // because retirarMascara runs only in the dialog's
                                            // save button.
                                            GravaItem(tvID.getText().toString(), TVQtd.getText().toString(), nValor, TVIdForn.getText().toString(), idLocal, i);
                                        }
                                    } else {
                                        Toast.makeText(produtosconvenios.this, "Não é possivel editar esta proposta !\nProposta entregue a comissão de formatura.", Toast.LENGTH_SHORT).show();
                                    }
                                }



                            });
                        }
                    });
                    listViewProds.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                            // Returning false leaves the long press unconsumed, so it does nothing
                            // further here.
                            return false;
                        }
                    });
                } catch (JSONException e) {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(produtosconvenios.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                Toast.makeText(produtosconvenios.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idorc", id_novo);
                params.put("idevento", id_evento);
                params.put("pesq", pesq);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTimeout = 10000; // 10 segundos, sem novas tentativas
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        // Requests go to the queue from Funcoes.fila, and their callbacks run later, so code after
        // this line cannot rely on the reply.
        queue.add(sr);
        return true;
    }

    /**
     * Posts id, quant, idLocal_ and the fields idForn and nValor; Volley reads the fields when it
     * builds the body, not when this method is called. The reply must be {"gravaitemorc": [[code,
     * ...], ...]}, and only a code that starts with "OK" changes the local row.
     */
    private boolean GravaItem(final String id, final String quant, final String valorUnit, final String idForn_, final String idLocal_, final int pos) {
        RequestQueue queue = Funcoes.fila(this);
        pb.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.webservice.example/webserv/gravaitemorc.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    JSONArray jsonArray = jsonResponse.getJSONArray("gravaitemorc");
                    //laço que repete enquanto houver os dados no array
                    for (int i = 0; i < jsonArray.length(); i++) {
                        //Recupera um item do array
                        JSONArray child = jsonArray.getJSONArray(i);
                        //Atualiza o item localmente quando o WS confirma a gravação
                        if (child.getString(0).substring(0, 2).equals("OK")) {
                            // Patches row pos in place instead of reloading the list, marks it
                            // status "A", redraws through notifyDataSetChanged and asks
                            // consultaTarget to refresh the header.
                            produtosAdapter.quants[pos] = quant;
                            produtosAdapter.idforns[pos] = idForn;
                            produtosAdapter.locais[pos] = idLocal_;
                            produtosAdapter.units[pos] = nValor;
                            produtosAdapter.statuss[pos] = "A";
                            produtosAdapter.notifyDataSetChanged();
                            consultaTarget();
                            if (child.getString(0).substring(2, 4).equals("CQ")) {
                                Toast.makeText(produtosconvenios.this, "Coquetel", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // On success the bar is hidden only after every reply row is handled,
                    // including any toast.
                    pb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(produtosconvenios.this, "Problemas com a Internet", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                Toast.makeText(produtosconvenios.this, "Problemas com a Internet", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("quant", quant);
                params.put("idForn", idForn);
                params.put("idLocal", idLocal_);
                params.put("nValor", nValor);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTimeout = 10000; // 10 segundos, sem novas tentativas
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;
    }

    /**
     * Fills the dialog's supplier spinner for one item. The item id goes in the URL path and the
     * POST body is empty. The reply must be a JSON array of objects with fornecedores_nome,
     * produto_fornecedor_id and produto_fornecedor_valor. Spinner position 0 is the prompt, so
     * entry k of the three lists sits at position k+1.
     */
    private boolean CarregaForns(String idProduto, final String idForni, final String idLocali, Dialog dialog) {

        // Parallel lists filled in reply order: the id, the location ("0" for entries without a
        // name) and the price of each entry.
        ArrayList<String> idForns = new ArrayList<String>();
        ArrayList<String> idLocais = new ArrayList<String>();
        ArrayList<String> valores = new ArrayList<String>();
        // A one-element array so the reply callback can change the preselected index from inside
        // the anonymous class.
        final Integer[] posicao = {0};
        Spinner spForns = (Spinner) dialog.findViewById(R.id.spinnerForns);

        final ArrayAdapter<String> adapter_forns =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        adapter_forns.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        adapter_forns.add("Selecione um fornecedor");
        RequestQueue queue = Funcoes.fila(this);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://painel.webservice.example/funcoes/buscar_fornecedores_porprod/" + idProduto, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int quant = 0;
                try {
                    JSONArray jsonResponse = new JSONArray(response.toString());
                    // -1 means no match, which after the +1 below selects the prompt.
                    posicao[0] = -1;
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        quant++;
                        JSONObject child = jsonResponse.getJSONObject(i);
                        // A name equal to the text "null" marks an entry without a location: it
                        // matches on id alone and its location is stored as "0".
                        if (child.getString("fornecedores_nome").equals("null")) {
                            if (idForni.equals(child.getString("produto_fornecedor_id"))) {
                                posicao[0] = i;
                            }
                            adapter_forns.add(child.getString("fornecedores_nome") + "  -  R$ " + child.getString("produto_fornecedor_valor"));
                            idLocais.add("0");
                            valores.add(child.getString("produto_fornecedor_valor"));
                        } else {
                            // Named entries match only when both the row's supplier id and its
                            // location equal produto_fornecedor_id.
                            if (idForni.equals(child.getString("produto_fornecedor_id")) && idLocali.equals(child.getString("produto_fornecedor_id"))) {
                                posicao[0] = i;
                            }
                            adapter_forns.add(child.getString("fornecedores_nome") + "  -  R$ " + child.getString("produto_fornecedor_valor"));
                            idLocais.add(child.getString("produto_fornecedor_id"));
                            valores.add(child.getString("produto_fornecedor_valor"));
                        }
                        idForns.add(child.getString("produto_fornecedor_id"));
                    }
                    // A single entry is always preselected, even when it did not match.
                    if (quant == 1)
                        posicao[0] = 0;

                    spForns.setAdapter(adapter_forns);
                    // Example: three entries with a match at index 1 select position 2; with no
                    // match, -1 + 1 selects the prompt.
                    spForns.setSelection(posicao[0] + 1);
                    spForns.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id) {
                            // a posição 0 é o texto "Selecione um fornecedor"
                            if (posicao > 0) {
                                // Only a real entry updates the shared fields; choosing the prompt
                                // again leaves the previous values in place.
                                idForn = idForns.get(posicao - 1);
                                idLocal = idLocais.get(posicao - 1);
                                nValor = valores.get(posicao - 1);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });
                } catch (JSONException e) {
                    // The exception text is appended to the toast, unlike the other error toasts.
                    Toast.makeText(produtosconvenios.this, "Problemas com a internet" + e, Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(produtosconvenios.this, "Problemas com a internet", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTimeout = 10000; // 10 segundos, sem novas tentativas
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;
    }

    // Ação de indexação desta tela para o App Indexing
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("produtosconvenios Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        // A new action is built on each call; onStart passes one to start and onStop passes
        // another to end.
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The two item references are kept so onOptionsItemSelected can swap which of the two is
        // visible.
        getMenuInflater().inflate(R.menu.produtosconv, menu);
        Se = menu.findItem(R.id.prodsc_search);
        SAll = menu.findItem(R.id.prodsc_all);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen; search shows the bar with an empty filter and swaps the icons;
        // all hides the bar, reloads the whole list and swaps them back.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.prodsc_search) {
            llP.setVisibility(View.VISIBLE);
            imm.showSoftInput(filter, 0);
            filter.setText("");
            filter.clearFocus();
            Se.setVisible(false);
            SAll.setVisible(true);
        } else if (id == R.id.prodsc_all) {
            llP.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(filter.getWindowToken(), 0);
            MostraProdutos("All");
            Se.setVisible(true);
            SAll.setVisible(false);
        }
        return true;
    }

    /**
     * Posts idorc taken from Prefs and writes the first element of each reply row into the header,
     * so with several rows the last one wins and an empty array leaves the header unchanged. The
     * text must be non-empty because its first character picks the colour. Like the other
     * requests, it returns true as soon as it is queued.
     */
    public boolean consultaTarget() {
        RequestQueue queue = Funcoes.fila(this);
        //Aciona através de um post o WS
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.webservice.example/webserv/cons_target.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    JSONArray jsonArray = jsonResponse.getJSONArray("cons_target");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        //Recupera um item do array
                        JSONArray child = jsonArray.getJSONArray(i);
                        //Monta os dados de retorno WS no cabeçalho
                        titTargetProd.setText(child.getString(0));
                        // Text starting with "P" gets a red background; anything else gets the
                        // blue #303F9F.
                        if (child.getString(0).substring(0, 1).equals("P")) {
                            titTargetProd.setBackgroundColor(Color.parseColor("#FF0000"));
                        } else {
                            titTargetProd.setBackgroundColor(Color.parseColor("#303F9F"));
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(produtosconvenios.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(produtosconvenios.this, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The id is read again from Prefs rather than from id_novo, so it follows whatever
                // Prefs holds when the body is built.
                params.put("idorc", Prefs.getString(produtosconvenios.this, "id"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTimeout = 10000; // 10 segundos, sem novas tentativas
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;
    }

    /**
     * android.icu.text.DecimalFormat needs API level 24, which the annotation declares, and the
     * dialog's click handler that calls this method carries the same annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public String retirarMascara(String sr) {
        DecimalFormat df = new DecimalFormat("0.##");
        // The character class removes every R and $, then every comma; no other character is
        // changed. Example: "R$1,250.00" becomes "1250.00".
        String valor = sr.replaceAll("[R$]", "").replaceAll("[,]", "");
        return valor;
    }
}
