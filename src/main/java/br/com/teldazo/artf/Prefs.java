package br.com.teldazo.artf;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's saved values, on its default SharedPreferences. An unset key reads as "".
 */
public class Prefs {

    public static String getString(Context context, String chave) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(chave, "");
    }

    public static void setString(Context context, String chave, String valor) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(chave, valor).apply();
    }
}
