package br.com.teldazo.artf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servico.ServicoWeb;

/** Each test gets a fresh stand-in web service with the seed, and this device's id. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

    protected ServicoWeb servico;

    @Before
    public void iniciarServico() throws Exception {
        servico = ServicoWeb.iniciar(0);
        aparelho("aparelho-autorizado");
    }

    @After
    public void pararServico() {
        servico.parar();
    }

    static void aparelho(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper until the condition holds; Volley answers on its own threads. */
    static void esperar(BooleanSupplier condicao) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicao.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("a resposta não chegou");
    }

    static void esperarToast(String texto) {
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen that the activity started last, built from the intent it started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T proxima(Activity atual, Class<T> tela) {
        Intent intent = shadowOf(atual).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Selects an item of the menu that the screen inflated into its action bar. */
    static void menu(Activity tela, int id) {
        Toolbar barra = (Toolbar) tela.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem item = barra.getMenu().findItem(id);
        tela.onOptionsItemSelected(item);
    }

    static boolean visivel(Activity tela, int id) {
        return tela.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The app's requests share one queue: one Volley cache thread runs, not one for each request. */
    static void umaFila() {
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count() <= 1);
    }

    static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    /** The row at this position, once the list has laid it out. */
    static View linha(AdapterView<?> lista, int pos) {
        esperar(() -> lista.getChildCount() > pos);
        return lista.getChildAt(pos);
    }

    static void tocar(AdapterView<?> lista, int pos) {
        lista.performItemClick(linha(lista, pos), pos, lista.getItemIdAtPosition(pos));
    }

    static void escolher(Spinner spinner, int pos) {
        esperar(() -> spinner.getAdapter() != null && spinner.getCount() > pos);
        spinner.setSelection(pos);
        esperar(() -> spinner.getSelectedItemPosition() == pos && !spinner.isLayoutRequested());
    }

    /** MainActivity, after the device check, then its Orçamentos button: the budget list. */
    static orcamentos abrirLista() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> visivel(main, R.id.btOrcamento));
        main.findViewById(R.id.btOrcamento).performClick();
        orcamentos lista = proxima(main, orcamentos.class);
        esperar(() -> !visivel(lista, R.id.progressOrcamento));
        return lista;
    }

    /** A budget of the list opened for editing, its cities, colleges and courses loaded. */
    static IniciarOrcamento abrirOrcamento(int pos) {
        orcamentos lista = abrirLista();
        tocar((AdapterView<?>) lista.findViewById(R.id.gridOrcamento), pos);
        IniciarOrcamento tela = proxima(lista, IniciarOrcamento.class);
        esperarCarga(tela);
        return tela;
    }

    static void esperarCarga(IniciarOrcamento tela) {
        esperar(() -> ((Spinner) tela.findViewById(R.id.spinnerCurso)).getAdapter() != null && !visivel(tela, R.id.progr_iniciarorc));
    }

    /** The events of a budget of the list, through its Avançar menu item. */
    static ConveniosOrc abrirEventos(int pos) {
        IniciarOrcamento orcamento = abrirOrcamento(pos);
        menu(orcamento, R.id.inicia_avancar);
        ConveniosOrc tela = proxima(orcamento, ConveniosOrc.class);
        linha((AdapterView<?>) tela.findViewById(R.id.lvConvenios), 0);
        return tela;
    }
}
