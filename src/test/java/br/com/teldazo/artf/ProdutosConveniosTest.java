/*
 * Tests the item screen of a budget event (produtosconvenios): switching an item off, editing it
 * in the dialog with a chosen supplier or a typed price, and reading back the target line and the
 * relisted row. Each test opens the screen through abrirProdutos. Values are checked again after
 * relistar, so they come from what the service stored, not from the edited views.
 */
package br.com.teldazo.artf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProdutosConveniosTest extends Base {

    private static produtosconvenios abrirProdutos(int evento) {
        ConveniosOrc eventos = abrirEventos(0);
        tocar((GridView) eventos.findViewById(R.id.lvConvenios), evento);
        produtosconvenios tela = proxima(eventos, produtosconvenios.class);
        // The row is not kept; the call is made only for its effect.
        linha((ListView) tela.findViewById(R.id.gridProdutos), 0);
        return tela;
    }

    /** Switches the first item off with its on icon, then taps the row and its off icon. */
    private static Dialog desligarEEditar(ListView lista) {
        View item = linha(lista, 0);
        item.findViewById(R.id.imageProdsOn).performClick();
        // The wait on status M makes sure the switch-off reached the row before the row is tapped
        // and its off icon opens the dialog.
        esperar(() -> texto(item, R.id.ItensProdsStatus).equals("M"));
        tocar(lista, 0);
        item.findViewById(R.id.imageProdsOff).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        return dialogo;
    }

    /** Lists every item again through the menu, as the stand-in now holds them. */
    private static View relistar(produtosconvenios tela, ListView lista) {
        Object antes = lista.getAdapter();
        menu(tela, R.id.prodsc_search);
        menu(tela, R.id.prodsc_all);
        esperar(() -> lista.getAdapter() != antes);
        return linha(lista, 0);
    }

    @Test
    public void itemDesligadoGravadoComFornecedor() {
        produtosconvenios tela = abrirProdutos(1);
        ListView lista = (ListView) tela.findViewById(R.id.gridProdutos);
        TextView alvo = (TextView) tela.findViewById(R.id.targetProd);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Jantar completo", texto(linha(lista, 0), R.id.ItensProdsDescricaoProduto));
        assertEquals("Jantar", texto(linha(lista, 0), R.id.ItensProdsDescEvento));
        esperar(() -> alvo.getText().toString().startsWith("Dentro do target: R$ 572.00"));

        Dialog dialogo = desligarEEditar(lista);
        // 436.00 after switching the first item off means it had been worth 572.00 - 436.00 =
        // 136.00 per graduate.
        esperar(() -> alvo.getText().toString().startsWith("Dentro do target: R$ 436.00"));
        Spinner fornecedores = (Spinner) dialogo.findViewById(R.id.spinnerForns);
        assertEquals(View.VISIBLE, fornecedores.getVisibility());
        escolher(fornecedores, 2);
        assertEquals("Buffet Gourmet  -  R$ 98.00", fornecedores.getSelectedItem());
        dialogo.findViewById(R.id.butgravar).performClick();
        // Saving turns the item back on at 98.00: 592.80 - 436.00 = 156.80 per graduate, 7840.00 /
        // 156.80 gives 50 graduates, and 7840.00 / 98.00 gives 80 units.
        esperar(() -> alvo.getText().toString().startsWith("Dentro do target: R$ 592.80"));

        View item = relistar(tela, lista);
        assertEquals("98.00", texto(item, R.id.ItensProdsValor));
        assertEquals("7840.00", texto(item, R.id.ItensProdsValorTotal));
        assertEquals("13", texto(item, R.id.ItensProdsIdForn));
        // Status is back to A because saving from the dialog switches the item on again.
        assertEquals("A", texto(item, R.id.ItensProdsStatus));

        menu(tela, R.id.prodsc_search);
        ((EditText) tela.findViewById(R.id.pesqProdsC)).setText("decor");
        // "decor" is matched as part of the description, so it finds "Decoração do salão".
        tela.findViewById(R.id.butPesqProdsC).performClick();
        esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals("Decoração do salão", texto(linha(lista, 0), R.id.ItensProdsDescricaoProduto));
        umaFila();
    }

    @Test
    public void precoDigitadoComMascara() {
        produtosconvenios tela = abrirProdutos(0);
        ListView lista = (ListView) tela.findViewById(R.id.gridProdutos);
        Dialog dialogo = desligarEEditar(lista);
        EditText preco = (EditText) dialogo.findViewById(R.id.edpreco);
        assertEquals("R$2.50", preco.getText().toString());
        preco.setText("123456");
        // The mask reads typed digits as cents, so 123456 becomes 1,234.56.
        assertEquals("R$1,234.56", preco.getText().toString());
        dialogo.findViewById(R.id.butgravar).performClick();
        esperarToast("Coquetel");

        View item = relistar(tela, lista);
        assertEquals("1234.56", texto(item, R.id.ItensProdsValor));
        // 370368.00 / 1234.56 gives 300 units at the new price.
        assertEquals("370368.00", texto(item, R.id.ItensProdsValorTotal));
    }
}
