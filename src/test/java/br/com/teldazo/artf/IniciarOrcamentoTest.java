/*
 * Covers the budget form: a new budget filled in and saved, the checks that refuse a save one at a
 * time, an edit to an existing budget, and a delivered proposal that refuses edits on the form and
 * on its events. A save that passes the checks starts the events screen and stores the new id in
 * the preferences. After each save, a form opened with no intent must show the same four period
 * pickers, since it restores what the save stored.
 */
package br.com.teldazo.artf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class IniciarOrcamentoTest extends Base {

    /**
     * The list's add button opens an empty form.
     */
    private static IniciarOrcamento novo() {
        orcamentos lista = abrirLista();
        lista.findViewById(R.id.fab).performClick();
        return proxima(lista, IniciarOrcamento.class);
    }

    /**
     * Overloads Base.texto; calls passing a View still read a row.
     */
    private static void texto(IniciarOrcamento tela, int id, String valor) {
        ((EditText) tela.findViewById(id)).setText(valor);
    }

    /** The start and end month that the screen shows. */
    private static String periodo(IniciarOrcamento tela) {
        String texto = "";
        for (int id : new int[]{R.id.etMesI, R.id.etAnoI, R.id.etMesf, R.id.etAnof}) {
            NumberPicker np = (NumberPicker) tela.findViewById(id);
            // Picker values start at 1, so index value − 1 is used: setValue(5) shows element 4 of
            // the displayed labels.
            texto += np.getDisplayedValues()[np.getValue() - 1] + " ";
        }
        return texto;
    }

    /** The screen opened again from what the save stored, as after a rotation, shows the same period. */
    private static void reabreComOPeriodo(IniciarOrcamento tela) {
        assertEquals(periodo(tela), periodo(Robolectric.buildActivity(IniciarOrcamento.class).setup().get()));
    }

    private static void salvarRecusa(IniciarOrcamento tela, String aviso) {
        menu(tela, R.id.inicia_salvar);
        esperarToast(aviso);
    }

    @Test
    public void novoOrcamentoGravaEAbreEventos() {
        IniciarOrcamento tela = novo();
        // Choosing a city loads its colleges, so the test waits for that load before choosing a
        // college.
        escolher((Spinner) tela.findViewById(R.id.spinnerLocal), 2);
        esperarCarga(tela);
        escolher((Spinner) tela.findViewById(R.id.spinnerFaculdade), 1);
        escolher((Spinner) tela.findViewById(R.id.spinnerCurso), 4);
        texto(tela, R.id.etNumeroFormandos, "10");
        texto(tela, R.id.etNumeroCoquetel, "10");
        texto(tela, R.id.etNumerojantar, "10");
        texto(tela, R.id.etNumeroBaile, "10");
        texto(tela, R.id.etTarget, "100");
        ((NumberPicker) tela.findViewById(R.id.etMesI)).setValue(5);
        menu(tela, R.id.inicia_salvar);
        // peek leaves the intent queued for proxima below, where get would consume it.
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        // The seed gives the new budget id "4", and "jaincluiu" is set to "S".
        assertEquals("4", Prefs.getString(tela, "id"));
        assertEquals("S", Prefs.getString(tela, "jaincluiu"));
        reabreComOPeriodo(tela);

        ConveniosOrc eventos = proxima(tela, ConveniosOrc.class);
        GridView grid = (GridView) eventos.findViewById(R.id.lvConvenios);
        linha(grid, 0);
        assertEquals(4, grid.getAdapter().getCount());
        TextView alvo = (TextView) eventos.findViewById(R.id.targetConv);
        esperar(() -> alvo.getText().length() > 0);
        // With a target of 100, 415.50 per graduate is over it, so the line turns red.
        assertTrue(alvo.getText().toString().startsWith("Passou do target: R$ 415.50"));
        assertEquals(0xFFFF0000, ((ColorDrawable) alvo.getBackground()).getColor());

        View coquetel = linha(grid, 0);
        coquetel.findViewById(R.id.imageOn).performClick();
        // An editable budget lets its first event be switched off.
        esperar(() -> texto(coquetel, R.id.eventoFlag).equals("M"));
        umaFila();
    }

    @Test
    public void camposConferidosAntesDeGravar() {
        IniciarOrcamento tela = novo();
        Spinner cidade = (Spinner) tela.findViewById(R.id.spinnerLocal);
        escolher(cidade, 1);
        esperarCarga(tela);
        // Each refusal names the first empty field, so filling one field reveals the next message
        // in order: college, course, graduates, then the three event counts.
        salvarRecusa(tela, "ESCOLHA UMA FACULDADE!");
        escolher((Spinner) tela.findViewById(R.id.spinnerFaculdade), 1);
        salvarRecusa(tela, "ESCOLHA UM CURSO!");
        escolher((Spinner) tela.findViewById(R.id.spinnerCurso), 1);
        salvarRecusa(tela, "Número de Formandos Inválido!");
        texto(tela, R.id.etNumeroFormandos, "10");
        salvarRecusa(tela, "Número Coquetel Inválido!");
        texto(tela, R.id.etNumeroCoquetel, "10");
        salvarRecusa(tela, "Número Jantar Inválido!");
        texto(tela, R.id.etNumerojantar, "10");
        salvarRecusa(tela, "Número Baile Inválido!");
        // Resetting the city brings back the city message even though Baile is still empty, so the
        // city is checked before it.
        escolher(cidade, 0);
        salvarRecusa(tela, "ESCOLHA UMA CIDADE!");
        // No refused save started a screen.
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void editarGravaAsMudancas() {
        IniciarOrcamento tela = abrirOrcamento(0);
        EditText formandos = (EditText) tela.findViewById(R.id.etNumeroFormandos);
        assertEquals("50", formandos.getText().toString());
        assertEquals("Campinas/SP", ((Spinner) tela.findViewById(R.id.spinnerLocal)).getSelectedItem());
        assertEquals("Universidade Alfa", ((Spinner) tela.findViewById(R.id.spinnerFaculdade)).getSelectedItem());
        assertEquals("Direito", ((Spinner) tela.findViewById(R.id.spinnerCurso)).getSelectedItem());
        // An existing budget opens read-only until the edit item is chosen.
        assertFalse(formandos.isEnabled());

        menu(tela, R.id.inicia_editar);
        assertTrue(formandos.isEnabled());
        formandos.setText("55");
        menu(tela, R.id.inicia_salvar);
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        proxima(tela, ConveniosOrc.class);
        reabreComOPeriodo(tela);

        GridView grid = (GridView) abrirLista().findViewById(R.id.gridOrcamento);
        // The reopened list shows 55, so the change reached the server.
        assertEquals("55", texto(linha(grid, 0), R.id.orcnFormandos));
    }

    @Test
    public void propostaEntregueNaoSeEdita() {
        String recusa = "Não é possivel editar esta proposta !\nProposta entregue a comissão de formatura.";
        // Position 1 is a proposal already delivered.
        IniciarOrcamento tela = abrirOrcamento(1);
        menu(tela, R.id.inicia_editar);
        esperarToast(recusa);
        assertFalse(tela.findViewById(R.id.etNumeroFormandos).isEnabled());

        // Cleared so the assertion below can only see a toast from this step.
        ShadowToast.reset();
        menu(tela, R.id.inicia_avancar);
        ConveniosOrc eventos = proxima(tela, ConveniosOrc.class);
        View evento = linha((GridView) eventos.findViewById(R.id.lvConvenios), 0);
        evento.findViewById(R.id.imageOn).performClick();
        // Asserted with no wait, so the refusal comes on the click itself and the flag stays "A".
        assertEquals(recusa, ShadowToast.getTextOfLatestToast());
        assertEquals("A", texto(evento, R.id.eventoFlag));
    }
}
