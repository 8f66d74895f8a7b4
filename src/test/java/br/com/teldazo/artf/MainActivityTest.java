package br.com.teldazo.artf;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends Base {

    @Test
    public void aparelhoAutorizadoVeOrcamentos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> main.findViewById(R.id.pgMain).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btOrcamento).getVisibility());
        assertEquals("Autenticado para : Vendedor Teste", ((TextView) main.findViewById(R.id.textVersao)).getText().toString());
    }
}
