package es.renleza.elmaravillasandroid;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Controla los enlaces de la WebView: los del dominio de la app y los de las excepciones se cargan
 * dentro con los parámetros de la app; los marcados con ##EXTERNA## y el resto se abren fuera.
 */
public class MyWebViewClient extends WebViewClient {
    private String dominio;
    private MainActivity mainActivity;

    public MyWebViewClient(String dominio, MainActivity mainActivity) {
        this.dominio = dominio;
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        if (host != null && !Config.abrirUrlEnPopUp(host)
                && (esDominioPropio(host) || Config.comprobarDominioPerteneceALasExcepciones(host))) {
            view.loadUrl(Config.insertarParametrosNecesariosEnURL(url));
        } else {
            // Fuera de la app, con el navegador o la aplicación correspondiente
            mainActivity.downloadFile(url);
        }
        return true;
    }

    private boolean esDominioPropio(String host) {
        return host.equalsIgnoreCase(dominio)
                || (!Config.dominioFinal.isEmpty() && host.equalsIgnoreCase(Uri.parse(Config.dominioFinal).getHost()));
    }
}
