/*
 * Backs the events grid with six parallel string arrays filled by ConveniosOrc, one index per
 * event, and lets each card's on and off images switch that event's flag on the server. getView
 * inflates a fresh card on every call, writes the values into TextViews that ConveniosOrc's click
 * listener reads back, and shows the off image on a grey card when the flag is "M". A toggle click
 * checks Funcoes.checkInternet and the row's status, then MudaFlag posts the new flag; on an "ok"
 * reply it updates that card's views and the flags array. For each reply row it also calls
 * consultaTarget, which rewrites the static ConveniosOrc.titTargetConv header, so that view must
 * already exist when the reply arrives.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConveniosOrcAdapter extends BaseAdapter {


    private Context context;
    /**
     * Assigned directly by ConveniosOrc before the adapter is attached. All six must have the same
     * length, because getCount uses descricoes while getView indexes every array at the same
     * position.
     */
    public String[] ids,idsEvs, descricoes, flags,diftargets,status;

    public ConveniosOrcAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return descricoes.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's id string rather than a row object.
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id; the server id is in ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String id = ids[position];
        String idev = idsEvs[position];
        String descricao = descricoes[position];
        String flag = flags[position];
        String diftarget = diftargets[position];
        final  String Status = status[position];

        // Only the width is used, to size the description at 80% of the screen: 1080 px gives
        // ceil(864.0), so 864 px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // A new card is inflated on every call and convertView is not reused, so no visibility or
        // colour from another row carries over.
        convertView = LayoutInflater.from(context)
                .inflate(R.layout.itensconvenios, parent, false);

        final TextView iddev_ = (TextView) convertView.findViewById(R.id.eventoIDEv);
        iddev_.setText(idev);

        final TextView id_ = (TextView) convertView.findViewById(R.id.eventoID);
        id_.setText(id);

        TextView diftarget_ = (TextView) convertView.findViewById(R.id.eventoDIFtarget);
        diftarget_.setText(diftarget);

        TextView descricao_ = (TextView) convertView.findViewById(R.id.eventoDescricao);
        descricao_.setText(descricao);
        ViewGroup.LayoutParams param = descricao_.getLayoutParams();
        param.width = (int) Math.ceil(width*0.8);
        descricao_.setLayoutParams(param);

        final TextView flag_ = (TextView) convertView.findViewById(R.id.eventoFlag);
            flag_.setText(flag);
        final ImageView imvon_ = (ImageView) convertView.findViewById(R.id.imageOn);
        final ImageView imvoff_ = (ImageView) convertView.findViewById(R.id.imageOff);
        final CardView cv = (CardView) convertView.findViewById(R.id.card_viewConv);


        // Starting state comes from the flag: "M" shows the off image on a grey card, and any
        // other value shows the on image on a white card.
        if (flag_.getText().toString().equals("M")){
            imvon_.setVisibility(View.GONE);
            imvoff_.setVisibility(View.VISIBLE);
            cv.setCardBackgroundColor(Color.parseColor("#c6c6c6"));
        }else{
            imvon_.setVisibility(View.VISIBLE);
            imvoff_.setVisibility(View.GONE);
            cv.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Tapping the on image asks the server to switch the event off.
        imvon_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Funcoes.checkInternet(context)){

                    // Status is parsed as an integer; "3" blocks editing with a toast, any other
                    // number lets the change go through, and text that is not a number makes
                    // parseInt throw.
                    if (Integer.parseInt(Status) != 3){

                        MudaFlag("off",id_.getText().toString(), imvon_, imvoff_, cv, flag_);

                    }else{
                        Toast.makeText(context, "Não é possivel editar esta proposta !\nProposta entregue a comissão de formatura.", Toast.LENGTH_SHORT).show();

                    }

                }else{

                    Toast.makeText(context,"Problemas com a internet!", Toast.LENGTH_SHORT).show();

                }

            }

        });

        // Tapping the off image asks the server to switch the event on.
        imvoff_.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Funcoes.checkInternet(context)){

                    if (Integer.parseInt(Status) != 3){

                        MudaFlag("on",id_.getText().toString(), imvon_, imvoff_, cv, flag_);

                    }else{

                        Toast.makeText(context, "Não é possivel editar esta proposta !\nProposta entregue a comissão de formatura.", Toast.LENGTH_SHORT).show();

                    }

                }else{

                    Toast.makeText(context,"Problemas com a internet!", Toast.LENGTH_SHORT).show();

                }

            }

        });

        return convertView;
    }

    /**
     * Posts the event id and the requested flag to mudaflagevento.php. The clicked card's views
     * are passed in so the reply can update that card directly, without rebuilding the grid. The
     * returned value is always true.
     */
    private boolean MudaFlag(final String flag, final String ido, final ImageView im1, final ImageView im2, final CardView cv, final TextView flag_){

        RequestQueue queue = Funcoes.fila(context);
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.apps-host.example/webserv/mudaflagevento.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response.toString());

                            JSONArray jsonArray = json.getJSONArray("mudaflagevento");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray child = jsonArray.getJSONArray(i);

                                // Only a lowercase "ok" applies the change; other replies leave
                                // the card as it was.
                                if (child.getString(0).equals("ok")){

                                    // "off" becomes flag "M" with the off image on a grey card;
                                    // "on" becomes "A" with the on image on a white card, matching
                                    // the states getView draws.
                                    if (flag.equals("off")){

                                        im1.setVisibility(View.GONE);
                                        im2.setVisibility(View.VISIBLE);
                                        cv.setCardBackgroundColor(Color.parseColor("#c6c6c6"));
                                        flag_.setText("M");

                                    }else if (flag.equals("on")){

                                        im1.setVisibility(View.VISIBLE);
                                        im2.setVisibility(View.GONE);
                                        cv.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                                        flag_.setText("A");

                                    }
                                    // Finds the row by a linear search of ids and stores the new
                                    // flag, so a redrawn card shows the same state as the one just
                                    // changed; with duplicate ids only the first match is updated.
                                    flags[Arrays.asList(ids).indexOf(ido)] = flag_.getText().toString();

                                }

                                // Runs for every reply row, whether or not it was "ok", so the
                                // header is refreshed after each attempt.
                                consultaTarget();

                            }

                        } catch (JSONException e) {
                            Toast.makeText(context,"Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context,"Problemas com a Internet!", Toast.LENGTH_SHORT).show();

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", ido);
                params.put("flag",flag);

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

    /**
     * Same request as the activity's consultaTarget, but it writes through the static
     * ConveniosOrc.titTargetConv and uses the adapter's context for Prefs and toasts.
     */
    public boolean consultaTarget(){
        RequestQueue queue = Funcoes.fila(context);
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.apps-host.example/webserv/cons_target.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response.toString());

                            JSONArray jsonArray = json.getJSONArray("cons_target");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONArray child = jsonArray.getJSONArray(i);

                                ConveniosOrc.titTargetConv.setText(child.getString(0));

                                // The first character of the text decides the colour: "P" gives
                                // red, anything else the blue.
                                if (child.getString(0).substring(0,1).equals("P")){

                                    ConveniosOrc.titTargetConv.setBackgroundColor(Color.parseColor("#FF0000"));

                                }else{

                                    ConveniosOrc.titTargetConv.setBackgroundColor(Color.parseColor("#303F9F"));
                                }

                            }

                        } catch (JSONException e) {
                            Toast.makeText(context,"Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(context,"Problemas com a Internet!", Toast.LENGTH_SHORT).show();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The record id is read from Prefs key "id", the same key the activity loaded into
                // id_novo.
                params.put("idorc", Prefs.getString(context, "id"));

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
