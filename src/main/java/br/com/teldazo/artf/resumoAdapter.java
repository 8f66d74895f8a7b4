/*
 * Supplies a list view with one card per row, built from seven parallel string arrays that callers
 * assign directly to the public fields before the list asks for rows. getCount takes its size from
 * descricoes alone, so every other array must be at least that long or getView throws. getView
 * inflates a new row on every call and ignores the passed view. It widens the description to 80%
 * of the screen, picks the card and text colours from the row's flag, and fills the remaining text
 * fields.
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
import android.widget.TextView;

public class resumoAdapter extends BaseAdapter {
    private Context context;
    public String[] idsOrc;
    public String[] descricoes;
    public String[] valores;
    public String[] flags;
    public String[] percs;
    public String[] obs;
    public String[] cacheals;

    public resumoAdapter(Context c){
        context = c;
    }

    @Override
    public int getCount() {
        // A null descricoes throws NullPointerException here, so the arrays must be set before the
        // adapter is attached.
        return descricoes.length;
    }

    @Override
    public Object getItem(int position) {
        return descricoes[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Every array is read at the same index before any view is built, so a shorter array fails
        // here with ArrayIndexOutOfBoundsException.
        final String idorc = idsOrc[position];
        final String desc = descricoes[position];
        final String valor = valores[position];
        final String flag = flags[position];
        final String perc = percs[position];
        final String ob = obs[position];
        final String cacheal = cacheals[position];

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        LayoutInflater inflater = LayoutInflater.from(context);
        View itens = inflater.inflate(R.layout.itensresumo, viewGroup, false);

        final TextView descricao = (TextView) itens.findViewById(R.id.resumo_descricao);
        TextView valor_tv = (TextView) itens.findViewById(R.id.resumo_valor);
        TextView perc_tv = (TextView) itens.findViewById(R.id.resumo_perc);
        TextView ob_tv = (TextView) itens.findViewById(R.id.resumo_obs);
        TextView cacheal_tv = (TextView) itens.findViewById(R.id.resumo_cachepaluno);
        CardView cv = (CardView) itens.findViewById(R.id.card_viewResumo);

        ViewGroup.LayoutParams param = descricao.getLayoutParams();
        // The width is 80% of the screen's pixel width, rounded up, for example 1080 × 0.80 = 864.
        param.width = (int) Math.ceil(width * 0.80);
        descricao.setLayoutParams(param);
        descricao.setText(desc);

        // The flag chooses the card colour, and calling equals on a null flag throws. A flag that
        // matches none of the branches keeps the layout's own colours.
        if(flag.equals("T")){
            cv.setCardBackgroundColor(Color.parseColor("#696969"));
            descricao.setTextColor(Color.parseColor("#FFFFFF"));
            valor_tv.setTextColor(Color.parseColor("#FFFFFF"));
        } else if(flag.equals("C")){
            cv.setCardBackgroundColor(Color.parseColor("#F0FFF0"));
            descricao.setTextColor(Color.parseColor("#000000"));
            valor_tv.setTextColor(Color.parseColor("#000000"));
        } else if(flag.equals("A")){
            cv.setCardBackgroundColor(Color.parseColor("#4169E1"));
            descricao.setTextColor(Color.parseColor("#FFFFFF"));
            valor_tv.setTextColor(Color.parseColor("#FFFFFF"));
        } else if(flag.equals("D")){
            // For flag D, a perc of exactly "-" gives blue and any other value gives red.
            if(perc.equals("-")){
                cv.setCardBackgroundColor(Color.parseColor("#4169E1"));
            } else {
                cv.setCardBackgroundColor(Color.parseColor("#FF0000"));
            }
            descricao.setTextColor(Color.parseColor("#FFFFFF"));
            valor_tv.setTextColor(Color.parseColor("#FFFFFF"));
        } else if(flag.equals("F")){
            cv.setCardBackgroundColor(Color.parseColor("#FFA500"));
            descricao.setTextColor(Color.parseColor("#FFFFFF"));
            valor_tv.setTextColor(Color.parseColor("#FFFFFF"));
        } else if(flag.equals("I")){
            // For flag I, the colours change only when ob is not "0"; otherwise the layout
            // defaults stay.
            if(!ob.equals("0")){
                cv.setCardBackgroundColor(Color.parseColor("#FFF0F5"));
                descricao.setTextColor(Color.parseColor("#000000"));
                valor_tv.setTextColor(Color.parseColor("#000000"));
            }
        }

        // perc and ob drive both the colour choice above and the text shown here.
        valor_tv.setText(valor);
        perc_tv.setText(perc);
        ob_tv.setText(ob);
        cacheal_tv.setText(cacheal);

        return itens;
    }

}
