package br.com.teldazo.artf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on this machine (not one of the tests): the stand-in web service, then the
 * launcher, MainActivity, under Robolectric with the device id in the setting "aparelho" (by
 * default the seed's authorised device). After the device check it prints what the main screen
 * shows, and the screen it opens, if any. Run: mvn -q test -Dtest=Iniciar [-Daparelho=ID]
 */
public class Iniciar extends Base {

    @Test
    public void iniciar() {
        aparelho(System.getProperty("aparelho", "aparelho-autorizado"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> !visivel(main, R.id.pgMain));
        System.out.println("== MainActivity, aparelho " + Funcoes.AndroidId(main));
        ViewGroup tela = (ViewGroup) main.findViewById(R.id.textVersao).getParent();
        for (int i = 0; i < tela.getChildCount(); i++) {
            View v = tela.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
                System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
        Intent aberta = shadowOf(main).getNextStartedActivity();
        if (aberta != null) System.out.println("Abre a tela: " + aberta.getComponent().getShortClassName());
    }
}
