/*
 * Shows one inflated row per committee member, filling name, e-mail and phone from position i of
 * the public arrays, which the caller must assign before giving the adapter to a list.
 */
package br.com.teldazo.artf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Committee rows over parallel arrays filled by comissaoformatura; row i takes element i of each.
 */
public class comissaoformaturaAdapter extends BaseAdapter {

    private Context context;
    public String[] comissao_ids;
    public String[] comissao_idorcs;
    public String[] comissao_nomes;
    public String[] comissao_emails;
    public String[] comissao_fones;

    public comissaoformaturaAdapter(Context c) {
        context = c;
    }

    @Override
    public int getCount() {
        // The count follows the names array alone, so every other array needs at least that many
        // elements, and a names array that is still null fails here.
        return comissao_nomes.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the member's id, not the name.
        return comissao_ids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.itenscomissao, parent, false);

        TextView nome_ = (TextView) view.findViewById(R.id.comissaoNome);
        nome_.setText(comissao_nomes[position]);
        TextView email_ = (TextView) view.findViewById(R.id.comissaoEmail);
        email_.setText(comissao_emails[position]);
        TextView fone_ = (TextView) view.findViewById(R.id.comissaoFone);
        fone_.setText(comissao_fones[position]);

        return view;
    }
}
