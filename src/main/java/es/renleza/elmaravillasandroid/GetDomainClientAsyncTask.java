/*
 * Runs the domain lookup off the main thread, then points the shared WebView at the result. A
 * non-empty message becomes Config.dominioFinal and the new Config web URL. An empty message, a
 * null response or any exception falls back to Config's current URL.
 */
package es.renleza.elmaravillasandroid;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

class GetDomainClientAsyncTask extends AsyncTask<String, String, JSONObject> {
    private Context ctx;

    public GetDomainClientAsyncTask (Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return new GetDomainClient().getDomain(this.ctx);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        String message = null;
        try {
            // A null response throws here and lands in the catch below.
            message = response.getString("message");
            if (!TextUtils.isEmpty(message)) {
                Config.dominioFinal = "https://" + message;
                String domain = "https://" + message + Config.getURLParamsDomain();
                Config.setUrlWebView(domain);
                domain = Config.insertarParametrosNecesariosEnURL(domain);
                // Un enlace profundo ya cargado en onResume no se sustituye por la portada
                if (GadminAPP.webView.getUrl() == null) GadminAPP.webView.loadUrl(domain);
            } else if (GadminAPP.webView.getUrl() == null) {
                GadminAPP.webView.loadUrl(Config.getUrlWebView());
            }
        } catch (Exception e) {
            // Sin respuesta (tiempo agotado) o sin "message": URL por defecto
            if (GadminAPP.webView.getUrl() == null) GadminAPP.webView.loadUrl(Config.getUrlWebView());
        }
    }
}
