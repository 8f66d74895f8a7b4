/*
 * Walks the first budget's events screen and what it opens. Toggling an event changes the
 * per-graduate amount in the target line, a switched-off event refuses to open its products, and
 * search narrows the grid until the show-all item restores it. Through the final menu item it
 * reaches the summary, checks its rows, colours and product list, and follows the proposal
 * document to a download handed outside the app.
 */
package br.com.teldazo.artf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ConveniosOrcTest extends Base {

    /**
     * The summary is ready once the list has an adapter, which is set only after the whole reply
     * has parsed.
     */
    private static resumo abrirResumo() {
        ConveniosOrc eventos = abrirEventos(0);
        menu(eventos, R.id.convenios_final);
        resumo tela = proxima(eventos, resumo.class);
        esperar(() -> ((ListView) tela.findViewById(R.id.lvResumo)).getAdapter() != null);
        return tela;
    }

    @Test
    public void eventosLigaDesligaPesquisaEAbre() {
        ConveniosOrc tela = abrirEventos(0);
        GridView grid = (GridView) tela.findViewById(R.id.lvConvenios);
        TextView alvo = (TextView) tela.findViewById(R.id.targetConv);
        assertEquals(4, grid.getAdapter().getCount());
        // With all four events on, 572.00 per graduate stays under the 900.00 target, shown on
        // this dark blue.
        esperar(() -> alvo.getText().toString().equals("Dentro do target: R$ 572.00 por formando (target R$ 900.00)"));
        assertEquals(0xFF303F9F, ((ColorDrawable) alvo.getBackground()).getColor());

        View jantar = linha(grid, 1);
        assertEquals("Jantar", texto(jantar, R.id.eventoDescricao));
        jantar.findViewById(R.id.imageOn).performClick();
        esperar(() -> texto(jantar, R.id.eventoFlag).equals("M"));
        assertEquals(View.VISIBLE, jantar.findViewById(R.id.imageOff).getVisibility());
        // Switching Jantar off lowers the amount to 436.00, so Jantar adds 572.00 − 436.00 =
        // 136.00 per graduate.
        esperar(() -> alvo.getText().toString().startsWith("Dentro do target: R$ 436.00"));

        // A switched-off event shows a toast and starts no screen.
        tocar(grid, 1);
        esperarToast("Item nao pode ser utilizado! Desabilitado!");
        assertNull(shadowOf(tela).getNextStartedActivity());

        // The search panel makes the grid build its rows again from the adapter's arrays.
        menu(tela, R.id.convenios_search);
        assertTrue(visivel(tela, R.id.llPesq));
        // Waiting for a different view object at position 1 proves the rows were rebuilt; the off
        // state must survive that.
        esperar(() -> grid.getChildAt(1) != jantar);
        View refeita = linha(grid, 1);
        assertEquals(View.VISIBLE, refeita.findViewById(R.id.imageOff).getVisibility());
        refeita.findViewById(R.id.imageOff).performClick();
        esperar(() -> texto(refeita, R.id.eventoFlag).equals("A"));
        // Switched back on, the amount returns to 572.00.
        esperar(() -> alvo.getText().toString().startsWith("Dentro do target: R$ 572.00"));

        ((EditText) tela.findViewById(R.id.pesqConv)).setText("baile");
        // The lowercase "baile" still finds "Baile".
        tela.findViewById(R.id.butPesqCvon).performClick();
        esperar(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Baile", texto(linha(grid, 0), R.id.eventoDescricao));
        menu(tela, R.id.convenios_all);
        esperar(() -> grid.getAdapter().getCount() == 4);

        // Position 2 is Baile, switched on, so it opens the products and saves its id and
        // description.
        tocar(grid, 2);
        proxima(tela, produtosconvenios.class);
        assertEquals("3", Prefs.getString(tela, "id_evento"));
        assertEquals("Baile", Prefs.getString(tela, "desc_evento"));
        umaFila();
    }

    @Test
    public void resumoComProdutos() {
        resumo tela = abrirResumo();
        ListView lista = (ListView) tela.findViewById(R.id.lvResumo);
        // Six summary rows; rows 4 and 5 are built straight from the adapter, so the test does not
        // depend on them being laid out.
        assertEquals(6, lista.getAdapter().getCount());
        View coquetel = linha(lista, 0);
        assertEquals("Coquetel", texto(coquetel, R.id.resumo_descricao));
        assertEquals("R$ 1550.00", texto(coquetel, R.id.resumo_valor));
        assertEquals(0xFFF0FFF0, ((CardView) coquetel.findViewById(R.id.card_viewResumo)).getCardBackgroundColor().getDefaultColor());
        View total = lista.getAdapter().getView(4, null, lista);
        assertEquals("R$ 28600.00", texto(total, R.id.resumo_valor));
        assertEquals(0xFF696969, ((CardView) total.findViewById(R.id.card_viewResumo)).getCardBackgroundColor().getDefaultColor());
        View diferenca = lista.getAdapter().getView(5, null, lista);
        // This row shows "-" in place of a percentage.
        assertEquals("-", texto(diferenca, R.id.resumo_perc));
        assertEquals(0xFF4169E1, ((CardView) diferenca.findViewById(R.id.card_viewResumo)).getCardBackgroundColor().getDefaultColor());

        menu(tela, R.id.resumo_produtos);
        // Six products too, with values shown without the "R$" of the summary.
        assertEquals(6, lista.getAdapter().getCount());
        View salgados = linha(lista, 0);
        assertEquals("Salgados", texto(salgados, R.id.DescricaoProdutoCons));
        assertEquals("300", texto(salgados, R.id.ItensProdsQuantCons));
        assertEquals("750.00", texto(salgados, R.id.ItensProdsValorTotalCons));
        menu(tela, R.id.resumo_resumo);
        // Switching back shows the same summary without a new request.
        assertEquals("Coquetel", texto(linha(lista, 0), R.id.resumo_descricao));
    }

    @Test
    public void documentoDaPropostaEDownload() {
        resumo tela = abrirResumo();
        menu(tela, R.id.resumo_proposta);
        viewdocsnet docs = proxima(tela, viewdocsnet.class);
        WebView web = (WebView) docs.findViewById(R.id.webViewDocs);
        // The address loaded is the saved link followed by budget id 1.
        assertEquals("https://docs.example/orcamentos/propostas/1", shadowOf(web).getLastLoadedUrl());

        // A simulated download of the PDF must be passed to an ACTION_VIEW intent carrying its
        // URL, and the screen then closes.
        shadowOf(web).getDownloadListener().onDownloadStart("https://docs.example/orcamentos/propostas/1.pdf", "", "", "application/pdf", 10);
        Intent abrir = shadowOf(docs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abrir.getAction());
        assertEquals("https://docs.example/orcamentos/propostas/1.pdf", abrir.getDataString());
        assertTrue(docs.isFinishing());
    }
}
