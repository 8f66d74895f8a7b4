/*
 * Feeds a list view from parallel string lists, where index i in each list belongs to row i.
 * getCount takes the row count from nomes. getView reads that index from fourteen of the lists and
 * writes each value into its own TextView in a freshly inflated itens_orcamentos row. Every list
 * that getView reads must therefore hold at least as many entries as nomes, or getView throws
 * IndexOutOfBoundsException.
 */
package br.com.teldazo.artf;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OrcamentosAdapter extends BaseAdapter {

    /**
     * These columns have no setters, so they are filled by direct field access. The entries at one
     * index across all the lists make up one row.
     */
    List<String> ids  =  new ArrayList<>();
    List<String> datas  =  new ArrayList<>();
    List<String> datais  =  new ArrayList<>();
    List<String> nomes  =  new ArrayList<>();
    List<String> cursos  =  new ArrayList<>();
    List<String> cidades  =  new ArrayList<>();
    List<String> estados  =  new ArrayList<>();
    List<String> idcidades  =  new ArrayList<>();
    List<String> idfaculs  =  new ArrayList<>();
    List<String> idcursos  =  new ArrayList<>();
    List<String> nformandos  =  new ArrayList<>();
    List<String> ncoquetels  =  new ArrayList<>();
    List<String> njantars  =  new ArrayList<>();
    List<String> nbailes  =  new ArrayList<>();
    List<String> targets  =  new ArrayList<>();
    /**
     * tipos and status are kept alongside the other columns, but getView does not read them.
     */
    List<String> tipos  =  new ArrayList<>();
    List<String> status  =  new ArrayList<>();

    private Context context;

    public OrcamentosAdapter(Context context){
        this.context = context;

    }

    @Override
    public int getCount() {
        // Only nomes sets the row count, so nomes must not be longer than any list that getView
        // reads.
        return nomes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's id string rather than a data object; getItemId just returns the
        // position.
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String id             = ids.get(position);
        final String nome           = nomes.get(position);
        final String curso           = cursos.get(position);
        final String data           = datas.get(position);
        final String datai          = datais.get(position);
        final String cidade         = cidades.get(position);
        final String idcidade       = idcidades.get(position);
        final String idfacul        = idfaculs.get(position);
        final String idcurso        = idcursos.get(position);
        final String nformando      = nformandos.get(position);
        final String ncoquetel      = ncoquetels.get(position);
        final String njantar        = njantars.get(position);
        final String nbaile         = nbailes.get(position);
        final String target         = targets.get(position);

        // A new row is inflated on every call and convertView is ignored, so no view carries text
        // from an earlier row. With parent passed and attachToRoot false, the row gets the
        // parent's layout params without being added to it.
        View view = LayoutInflater.from(context).inflate(R.layout.itens_orcamentos,parent,false);

        TextView id_   = (TextView) view.findViewById(R.id.orcID);
        id_.setText(id);

        TextView nome_   = (TextView) view.findViewById(R.id.orcFaculdade);
        nome_.setText(nome);

        TextView data_    = (TextView) view.findViewById(R.id.orcData);
        data_.setText(data);

        TextView datai_    = (TextView) view.findViewById(R.id.orcDatai);
        datai_.setText(datai);

        TextView cidade_    = (TextView) view.findViewById(R.id.orcCidade);
        cidade_.setText(cidade);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        TextView curso_    = (TextView) view.findViewById(R.id.orcCurso);
        curso_.setText(curso);

        TextView idcidade_    = (TextView) view.findViewById(R.id.orcIDCidade);
        idcidade_.setText(idcidade);

        TextView idfacul_    = (TextView) view.findViewById(R.id.orcIDFacul);
        idfacul_.setText(idfacul);

        TextView idcurso_    = (TextView) view.findViewById(R.id.orcIDCurso);
        idcurso_.setText(idcurso);

        TextView nformando_    = (TextView) view.findViewById(R.id.orcnFormandos);
        nformando_.setText(nformando);

        TextView ncoquetel_    = (TextView) view.findViewById(R.id.orcncoquetel);
        ncoquetel_.setText(ncoquetel);

        TextView njantar_    = (TextView) view.findViewById(R.id.orcnjantar);
        njantar_.setText(njantar);

        TextView nbaile_    = (TextView) view.findViewById(R.id.orcnbaile);
        nbaile_.setText(nbaile);

        TextView target_    = (TextView) view.findViewById(R.id.orctarget);
        target_.setText(target);

        return view;
    }
}
