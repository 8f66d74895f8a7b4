/*
 * Runs MainActivity under Robolectric against each answer its device check can get: authorized,
 * awaiting, disabled, new (which opens identificacao to record a name), no server, and a reply
 * lacking device rows. Most tests build the activity through verificar, so their assertions run
 * only once the check has hidden pgMain. Where a case other than the authorized one is wanted,
 * aparelho is called with its name before that build.
 */
package br.com.teldazo.artf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Base {

    /**
     * setup() takes the activity through create, start and resume, and the wait on pgMain keeps
     * callers from reading buttons that the check has not yet shown or hidden.
     */
    private static MainActivity verificar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> !visivel(main, R.id.pgMain));
        return main;
    }

    @Test
    public void aparelhoAutorizadoVeOrcamentosEConfig() {
        MainActivity main = verificar();
        assertTrue(visivel(main, R.id.btOrcamento));
        assertTrue(visivel(main, R.id.btConfig));
        assertFalse(visivel(main, R.id.btTentarNovamente));
        assertFalse(visivel(main, R.id.btDesabilitado));
        assertEquals("Autenticado para : Vendedor Teste", ((TextView) main.findViewById(R.id.textVersao)).getText().toString());
        assertEquals("Vendedor Teste", Prefs.getString(main, "identificacao"));
    }

    @Test
    public void aguardandoEDesabilitado() {
        aparelho("aparelho-aguardando");
        MainActivity main = verificar();
        esperarToast("Aguardando autorização...");
        assertTrue(visivel(main, R.id.btTentarNovamente));
        assertFalse(visivel(main, R.id.btOrcamento));

        aparelho("aparelho-desabilitado");
        main = verificar();
        assertTrue(visivel(main, R.id.btDesabilitado));
        assertFalse(visivel(main, R.id.btOrcamento));
        assertFalse(visivel(main, R.id.btTentarNovamente));
        umaFila();
    }

    @Test
    public void aparelhoNovoSeIdentificaEAguarda() {
        aparelho("aparelho-novo");
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controle.get();
        // Robolectric only records the intent of a started activity, so this waits until
        // MainActivity has asked for the identification screen; the retry button must still be
        // hidden at that point.
        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(visivel(main, R.id.btTentarNovamente));

        identificacao ident = proxima(main, identificacao.class);
        ((EditText) ident.findViewById(R.id.edIdentificacao)).setText("Carla Nova");
        ident.findViewById(R.id.btIdentificar).performClick();
        esperar(ident::isFinishing);

        // Running the same activity back through restart to resume stands for the user returning
        // from identificacao, and the test expects the device to be checked again and, with the
        // name now saved, the wait to be reported.
        controle.pause().stop().restart().start().resume();
        esperarToast("Aguardando autorização...");
        assertTrue(visivel(main, R.id.btTentarNovamente));
    }

    @Test
    public void configMostraOHash() throws Exception {
        MainActivity main = verificar();
        Button config = (Button) main.findViewById(R.id.btConfig);
        config.performClick();
        byte[] md5 = MessageDigest.getInstance("MD5").digest("ExemploSoft Software House".getBytes("UTF-8"));
        // new BigInteger(1, md5) reads the 16 digest bytes as a positive number, and %032x pads it
        // to 32 hex digits, so a digest that begins with zero bytes still matches the full-length
        // label.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), config.getText().toString());
    }

    @Test
    public void semServidorOuRespostaRuim() throws Exception {
        servico.parar();
        verificar();
        esperarToast("Problemas com a Internet!");

        HttpServer ruim = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ruim.createContext("/", troca -> {
            // JSON, but without the "device" rows.
            troca.sendResponseHeaders(200, 2);
            // The length 2 given to sendResponseHeaders is the byte count of "{}" written here.
            troca.getResponseBody().write("{}".getBytes());
            troca.close();
        });
        ruim.start();
        // The activity's requests reach this server because ServicoWeb.desviarUrls reads
        // servico.porta each time a URL is opened.
        System.setProperty("servico.porta", String.valueOf(ruim.getAddress().getPort()));
        try {
            ShadowToast.reset();
            MainActivity main = verificar();
            esperarToast("Problemas com a Internet!");
            assertFalse(visivel(main, R.id.btOrcamento));
        } finally {
            ruim.stop(0);
        }
    }
}
