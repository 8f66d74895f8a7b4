/*
 * Opens the committee screen from the first budget's team menu and checks its one seeded member. A
 * member added through the edit screen must appear after the activity goes through stop and start,
 * so the list has to reload there. The screen's Timer thread must also end once the activity is
 * destroyed.
 */
package br.com.teldazo.artf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ComissaoFormaturaTest extends Base {

    private static String nome(ListView lista, int pos) {
        return texto(linha(lista, pos), R.id.comissaoNome);
    }

    @Test
    public void incluiMembroEAListaRecarrega() {
        IniciarOrcamento orcamento = abrirOrcamento(0);
        menu(orcamento, R.id.inicia_team);
        // The thread set taken before setup lets the Timer started by this screen be told apart
        // from earlier ones; get() fails if none starts.
        Set<Thread> antes = Thread.getAllStackTraces().keySet();
        ActivityController<comissaoformatura> controle =
                Robolectric.buildActivity(comissaoformatura.class, shadowOf(orcamento).getNextStartedActivity()).setup();
        comissaoformatura tela = controle.get();
        Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> !antes.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
        ListView lista = (ListView) tela.findViewById(R.id.lvComissaoFormatura);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Ana Souza", nome(lista, 0));

        tela.findViewById(R.id.fabComiss).performClick();
        editacomissaoformatura edita = proxima(tela, editacomissaoformatura.class);
        ((EditText) edita.findViewById(R.id.editacomissNome)).setText("Bruno Lima");
        ((EditText) edita.findViewById(R.id.editacomissEmail)).setText("bruno@exemplo.com");
        ((EditText) edita.findViewById(R.id.editacomissFone)).setText("19 98888-0002");
        edita.findViewById(R.id.butEditComissSalvar).performClick();
        esperar(edita::isFinishing);

        // The count reaching 2 after this cycle shows the list was fetched again.
        controle.pause().stop().restart().start().resume();
        esperar(() -> lista.getAdapter().getCount() == 2);
        assertEquals("Bruno Lima", nome(lista, 1));
        assertEquals("bruno@exemplo.com", texto(linha(lista, 1), R.id.comissaoEmail));
        // All requests so far went through the one shared queue.
        umaFila();

        // Closing the screen stops its timer.
        controle.pause().stop().destroy();
        esperar(() -> !timer.isAlive());
    }
}
