package es.renleza.elmaravillasandroid;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;

/**
 * Aplicación: guarda la WebView principal y el contexto que usan las demás clases.
 */
public class GadminAPP extends Application {
    // WebView de MainActivity, donde cargan también las demás pantallas
    public static WebView webView;
    private static Context context;
    private static String lastLinkVisited;

    @Override
    public void onCreate() {
        super.onCreate();
        // El servicio de notificaciones puede guardar el token antes de que se abra ninguna pantalla
        setContext(this);
        FirebaseApp.initializeApp(this);
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GadminAPP.context = context;
    }

    public static String getLastLinkVisited() {
        return lastLinkVisited;
    }
}
