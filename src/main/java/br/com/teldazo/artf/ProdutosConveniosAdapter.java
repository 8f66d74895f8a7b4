/*
 * Lists the product lines of a budget from parallel public string arrays, one array per column.
 * Each row shows every field and is styled by its status: "M" gives a grey card with the off icon,
 * and any other value gives the on icon on a white card, which turns tomato red when the quantity
 * is "0". Tapping the on icon, when there is a connection and the budget status is not 3, calls
 * MudaFlagprods with "off". MudaFlagprods posts the change and, on "ok", updates both the row's
 * views and statuss, then calls consultaTarget. consultaTarget refreshes
 * produtosconvenios.titTargetProd from the target service.
 */
package br.com.teldazo.artf;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class ProdutosConveniosAdapter extends BaseAdapter {

    /**
     * Arrays are indexed by row position. getCount uses produtos.length, so each array read in
     * getView must be at least that long. MudaFlagprods also writes back into statuss.
     */
    public String[] ids;
    public String[] idorcs;
    public String[] ideventos;
    public String[] desceventos;
    public String[] idprodutos;
    public String[] ordens;
    public String[] idforns;
    public String[] unmeds;
    public String[] quants;
    public String[] units;
    public String[] totals;
    public String[] statuss;
    public String[] forns;
    public String[] produtos;
    public String[] alteraprecos;
    public String[] alteraquants;
    public String[] precomins;
    public String[] locais;
    /**
     * Holds the budget status for each row as an integer string; the value 3 blocks switching a
     * product off.
     */
    public String[] status_orc;
    private Context context;


    public ProdutosConveniosAdapter(Context context){
        this.context = context;

    }

    @Override
    public int getCount() {
        // produtos must be assigned before the adapter is used, because the arrays start out null.
        return produtos.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's id string; getItemId is just the position.
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final String id                 = ids[position];
        final String idorc              = idorcs[position];
        final String idevento           = ideventos[position];
        final String descevento         = desceventos[position];
        final String idproduto          = idprodutos[position];
        final String descricao          = produtos[position];
        final String ordem              = ordens[position];
        final String idforn             = idforns[position];
        final String unmed              = unmeds[position];
        final String quant              = quants[position];
        final String unit               = units[position];
        final String total              = totals[position];
        final String status             = statuss[position];
        final String forn               = forns[position];
        final String alteraprec         = alteraprecos[position];
        final String alteraquan         = alteraquants[position];
        final String precomin           = precomins[position];
        final String Status_orc         = status_orc[position];
        final String local              = locais[position];


        // The screen width in pixels is used to size the product description below.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        View view = LayoutInflater.from(context).inflate(R.layout.itensprodutos,parent,false);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_produtosconvenios, parent,false);

        final TextView id_   = (TextView) view.findViewById(R.id.ItensProdsId);
        id_.setText(id);

        TextView idorc_   = (TextView) view.findViewById(R.id.ItensProdsIDOrc);
        idorc_.setText(idorc);

        TextView idevento_   = (TextView) view.findViewById(R.id.ItensProdsIDEvento);
        idevento_.setText(idevento);

        TextView descevento_   = (TextView) view.findViewById(R.id.ItensProdsDescEvento);
        descevento_.setText(descevento);

        TextView idproduto_   = (TextView) view.findViewById(R.id.ItensProdsIDProduto);
        idproduto_.setText(idproduto);

        TextView dproduto_   = (TextView) view.findViewById(R.id.ItensProdsDescricaoProduto);
        ViewGroup.LayoutParams param = dproduto_.getLayoutParams();
        // The description takes 80% of the screen width, rounded up: 1080 px gives ceil(864.0) =
        // 864, and 1366 px gives ceil(1092.8) = 1093.
        param.width = (int) Math.ceil(width * 0.80);
        dproduto_.setLayoutParams(param);
        dproduto_.setText(descricao);

        TextView ordem_   = (TextView) view.findViewById(R.id.ItensProdsOrdem);
        ordem_.setText(ordem);

        TextView idforn_   = (TextView) view.findViewById(R.id.ItensProdsIdForn);
        idforn_.setText(idforn);

        TextView unmed_   = (TextView) view.findViewById(R.id.ItensProdsUnMed);
        unmed_.setText(unmed);

        TextView quant_   = (TextView) view.findViewById(R.id.ItensProdsQuant);
        quant_.setText(quant);

        TextView unit_   = (TextView) view.findViewById(R.id.ItensProdsValor);
        unit_.setText(unit);

        TextView total_   = (TextView) view.findViewById(R.id.ItensProdsValorTotal);
        total_.setText(total);

        final TextView status_   = (TextView) view.findViewById(R.id.ItensProdsStatus);
        status_.setText(status);

        TextView forn_   = (TextView) view.findViewById(R.id.ItensProdsForns);
        forn_.setText(forn);

        TextView alterapreco_   = (TextView) view.findViewById(R.id.ItensProdsAlterapreco);
        alterapreco_.setText(alteraprec);

        TextView alteraquant_   = (TextView) view.findViewById(R.id.ItensProdsAlteraQuant);
        alteraquant_.setText(alteraquan);

        TextView precomin_   = (TextView) view.findViewById(R.id.ItensProdsPrecoMin);
        precomin_.setText(precomin);

        TextView local_   = (TextView) view.findViewById(R.id.ItensProdsLocal);
        local_.setText(local);

        final ImageView imvon_   = (ImageView) view.findViewById(R.id.imageProdsOn);
        final ImageView imvoff_  = (ImageView) view.findViewById(R.id.imageProdsOff);

        final CardView cv        = (CardView) view.findViewById(R.id.card_viewProd);
        // Status "M" marks a product that is switched off: the off icon replaces the on icon and
        // the card turns grey. Any other status shows the on icon on white.
        if (status_.getText().toString().equals("M")) {
            imvon_.setVisibility(View.GONE);
            imvoff_.setVisibility(View.VISIBLE);
            cv.setCardBackgroundColor(Color.parseColor("#c6c6c6"));

        }else {
            imvon_.setVisibility(View.VISIBLE);
            imvoff_.setVisibility(View.GONE);
            cv.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            // This is an exact text match: only the quantity "0" turns an active card tomato red,
            // while "0.0" or "00" keep it white.
            if (quant_.getText().toString().equals("0")) {
                cv.setCardBackgroundColor(Color.parseColor("#FF6347"));
            }
        }

        // Only the on icon gets a listener, so from this row a tap can only switch a product off.
        imvon_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The connection is checked first; without one, only a toast is shown and no
                    // request is sent.
                    if (Funcoes.checkInternet(context)) {

                    // Status_orc must parse as an integer. Budget status 3 forbids the change and
                    // shows the message that the proposal was delivered to the graduation
                    // committee.
                    if (Integer.parseInt(Status_orc) != 3){
                        // Passes the row's views and its position, so the reply can restyle this
                        // row directly and also update statuss.
                        MudaFlagprods("off", id_.getText().toString(), imvon_, imvoff_,cv,status_,position);
                    }else{
                        Toast.makeText(context, "Não é possivel editar esta proposta !\nProposta entregue a comissão de formatura.", Toast.LENGTH_SHORT).show();
                    }
                    }else{
                            Toast.makeText(context, "Problemas com a internet!", Toast.LENGTH_SHORT).show();

                }
            }
        });


        return view;

    }

    /**
     * Posts id and flag to the flag service and returns true immediately. For each "ok" entry,
     * "off" greys the card, shows the off icon and sets status "M", while "on" does the reverse
     * with "A". In both cases consultaTarget then refreshes the target title. An entry other than
     * "ok" changes nothing and shows nothing.
     */
    private boolean MudaFlagprods(final String flag,final String ido,final ImageView im1,final ImageView im2,final CardView cv,final TextView status,final Integer position) {
        RequestQueue queue = Funcoes.fila(context);
        String url = "https://www.apps-server.example/webserv/mudaflagprods.php";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray jsonArray = obj.getJSONArray("mudaflagprods");

                    for (int i=0; i < jsonArray.length(); i++) {
                        JSONArray child = jsonArray.getJSONArray(i);

                        if (child.getString(0).equals("ok")) {
                            if (flag.equals("off")) {
                                im1.setVisibility(View.GONE);
                                im2.setVisibility(View.VISIBLE);
                                cv.setCardBackgroundColor(Color.parseColor("#c6c6c6"));
                                status.setText("M");

                                // Keeps the array in step with the view; without this line a
                                // redraw of this position would restore the old status from
                                // statuss.
                                statuss[position] = "M";
                            }else if (flag.equals("on")) {
                                im1.setVisibility(View.VISIBLE);
                                im2.setVisibility(View.GONE);
                                cv.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                                status.setText("A");

                                statuss[position] = "A";
                            }
                            consultaTarget();
                        }

                    }

                } catch (JSONException e) {
                    // Malformed JSON, a missing "mudaflagprods" key or a non-array entry lands
                    // here and is shown like a network failure.
                    Toast.makeText(context, "Problemas com a Internet", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Problemas com a Internet", Toast.LENGTH_SHORT).show();
            }
        })

        {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // These are sent as form fields, which matches the Content-Type header below.
                params.put("id",ido);
                params.put("flag",flag);
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        int socketTimeout = 10000;
        // A 10 000 ms timeout with 0 retries means a single attempt before onErrorResponse runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;
    }

    /**
     * Asks the target service about the budget whose id is stored in the "id" preference. The
     * first field of each returned entry is written into produtosconvenios.titTargetProd, so with
     * several entries the last one stays. Returns true as soon as the request is queued.
     */
    public boolean consultaTarget() {
        RequestQueue queue = Funcoes.fila(context);
        String url = "https://www.apps-server.example/webserv/cons_target.php";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray jsonArray = obj.getJSONArray("cons_target");

                    for (int i=0; i < jsonArray.length(); i++) {
                        JSONArray child = jsonArray.getJSONArray(i);

                        produtosconvenios.titTargetProd.setText(child.getString(0));
                        // Only the first character is compared: text starting with "P" gets a red
                        // background, and anything else gets dark blue.
                        if (child.getString(0).substring(0,1).equals("P")){

                            produtosconvenios.titTargetProd.setBackgroundColor(Color.parseColor("#FF0000"));

                        }else{

                            produtosconvenios.titTargetProd.setBackgroundColor(Color.parseColor("#303F9F"));
                        }



                    }

                } catch (JSONException e) {
                    Toast.makeText(context, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Problemas com a Internet!", Toast.LENGTH_SHORT).show();
            }
        })

        {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so the request sends the
                // preference value as it is at send time, not at call time.
                params.put("idorc",Prefs.getString(context,"id"));
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        int socketTimeout = 10000;
        // As with the flag request, a 10 000 ms timeout with no retries gives one attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return true;

    }
}
