/*
 * Displays product rows from parallel string arrays, inflating one itensconsult view per position.
 * The caller must fill produtos, quants, units and totals with equal lengths before the adapter is
 * shown. getCount follows produtos, so a shorter array makes getView throw at the missing index.
 */
package br.com.teldazo.artf;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class produtosconsultAdapter extends BaseAdapter {

    private Context context;
    public String[] produtos;
    public String[] units;
    public String[] quants;
    public String[] totals;
    public String[] unmeds;


    /**
     * Only stores the context; the arrays stay null until assigned, so getCount throws if the
     * adapter is shown before produtos is set.
     */
    public produtosconsultAdapter(Context c) {
        context = c;
    }

    @Override
    public int getCount() {
        return produtos.length;
    }

    @Override
    public Object getItem(int position) {
        return produtos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final String descricao = produtos[position];
        final String quant = quants[position];
        final String unit = units[position];
        final String total = totals[position];


        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        View view = LayoutInflater.from(context)
                .inflate(R.layout.itensconsult, parent, false);


        final TextView dproduto_ = (TextView) view.findViewById(R.id.DescricaoProdutoCons);
        ViewGroup.LayoutParams param = dproduto_.getLayoutParams();
        // The description column gets 80% of the screen width, rounded up: a 1080-pixel screen
        // gives ceil(1080 * 0.80) = 864.
        param.width = (int) Math.ceil(width * 0.80);
        dproduto_.setLayoutParams(param);
        dproduto_.setText(descricao);


        final TextView quant_ = (TextView) view.findViewById(R.id.ItensProdsQuantCons);
        quant_.setText(quant);
        final TextView unit_ = (TextView) view.findViewById(R.id.ItensProdsValorCons);
        unit_.setText(unit);
        final TextView total_ = (TextView) view.findViewById(R.id.ItensProdsValorTotalCons);
        total_.setText(total);

        return view;
    }
}
