package br.com.teldazo.artf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Funcoes {

    private static RequestQueue fila;

    // The app's one request queue: each new queue starts dispatcher threads that are never stopped.
    public static synchronized RequestQueue fila(Context context) {
        if (fila == null) fila = Volley.newRequestQueue(context.getApplicationContext());
        return fila;
    }

    // The device's id, sent to the web service as "mac".
    public static String AndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        return rede != null && rede.isConnected();
    }
}
