/*
 * Exercises the budget list (orcamentos) against the test web service: the rows it shows, the
 * preferences it writes before opening IniciarOrcamento to edit or add, the four searches chosen
 * with the spop spinner, and a date search made when no list could be loaded. pesquisar is the
 * shared search step, which clicks the search button and waits for a new adapter.
 */
package br.com.teldazo.artf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrcamentosTest extends Base {

    private static String faculdade(GridView grid, int pos) {
        return texto(linha(grid, pos), R.id.orcFaculdade);
    }

    /** Searches with the button and waits for the grid to get its new adapter. */
    private static void pesquisar(orcamentos lista) {
        GridView grid = (GridView) lista.findViewById(R.id.gridOrcamento);
        // The old adapter is compared by identity, not by row count, so a search that returns as
        // many rows as before is still seen to finish.
        Object antes = grid.getAdapter();
        lista.findViewById(R.id.butPesqOrc).performClick();
        esperar(() -> grid.getAdapter() != antes && !visivel(lista, R.id.progressOrcamento));
    }

    @Test
    public void listaSoTipo1EAbreParaEditarOuIncluir() {
        orcamentos lista = abrirLista();
        GridView grid = (GridView) lista.findViewById(R.id.gridOrcamento);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Universidade Alfa", faculdade(grid, 0));
        assertEquals("Centro Universitário Gama", faculdade(grid, 1));

        tocar(grid, 1);
        proxima(lista, IniciarOrcamento.class);
        assertEquals("E", Prefs.getString(lista, "tipoedicao"));
        assertEquals("2", Prefs.getString(lista, "id"));
        assertEquals("01/06/2028", Prefs.getString(lista, "data"));
        assertEquals("3", Prefs.getString(lista, "status"));

        lista.findViewById(R.id.fab).performClick();
        proxima(lista, IniciarOrcamento.class);
        assertEquals("I", Prefs.getString(lista, "tipoedicao"));
        assertEquals("0", Prefs.getString(lista, "id"));
        assertEquals("0", Prefs.getString(lista, "status"));
    }

    @Test
    public void asQuatroPesquisas() {
        orcamentos lista = abrirLista();
        GridView grid = (GridView) lista.findViewById(R.id.gridOrcamento);
        Spinner tipo = (Spinner) lista.findViewById(R.id.spop);
        EditText texto = (EditText) lista.findViewById(R.id.editpesqorcs);
        NumberPicker mes = (NumberPicker) lista.findViewById(R.id.etMesOPesq);
        NumberPicker ano = (NumberPicker) lista.findViewById(R.id.etAnoOPesq);

        menu(lista, R.id.orcamentos_search);
        assertTrue(visivel(lista, R.id.llOrcsPesq));
        texto.setText("alfa");
        pesquisar(lista);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Universidade Alfa", faculdade(grid, 0));

        // Position 1 searches a different field from position 0, which is why "medic" finds the
        // Gama row here.
        escolher(tipo, 1);
        texto.setText("medic");
        pesquisar(lista);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Centro Universitário Gama", faculdade(grid, 0));

        escolher(tipo, 2);
        assertTrue(visivel(lista, R.id.llMesAnoorc));
        assertFalse(visivel(lista, R.id.editpesqorcs));
        mes.setValue(12);
        ano.setValue(11); // 2027
        pesquisar(lista);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Universidade Alfa", faculdade(grid, 0));
        // The year picker's value n shows the year 2016 + n (9 is 2025, 11 is 2027), and displayed
        // values are indexed by value - 1, so value 13 giving 2029 shows that the range reaches
        // that year.
        ano.setValue(13);
        assertEquals("2029", ano.getDisplayedValues()[ano.getValue() - 1]); // the last year can be picked

        // Position 3 reuses the month and year pickers shown by position 2.
        escolher(tipo, 3);
        mes.setValue(8);
        ano.setValue(10); // 2026
        pesquisar(lista);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Centro Universitário Gama", faculdade(grid, 0));

        // May 2025 finds only the budget of another type, which the list leaves out.
        mes.setValue(5);
        ano.setValue(9);
        pesquisar(lista);
        assertEquals(0, grid.getAdapter().getCount());

        menu(lista, R.id.orcamentos_all);
        // Waits on the row count, not on a new adapter, until both budgets are back; the search
        // panel must also have closed.
        esperar(() -> grid.getAdapter().getCount() == 2);
        assertFalse(visivel(lista, R.id.llOrcsPesq));
        umaFila();
    }

    @Test
    public void pesquisaPorDataSemListaCarregada() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> visivel(main, R.id.btOrcamento));
        main.findViewById(R.id.btOrcamento).performClick();
        // Robolectric only records the intent from the click, so removing the network here still
        // comes before the list activity is built, and its first load meets no connection. Note
        // the lowercase "internet" in this toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        orcamentos lista = proxima(main, orcamentos.class);
        esperarToast("Problemas com a internet!");
        GridView grid = (GridView) lista.findViewById(R.id.gridOrcamento);
        menu(lista, R.id.orcamentos_search);
        escolher((Spinner) lista.findViewById(R.id.spop), 2);
        lista.findViewById(R.id.butPesqOrc).performClick();
        // With nothing loaded, the date search must still install an adapter, an empty one, rather
        // than leave the grid without any.
        esperar(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
    }
}
