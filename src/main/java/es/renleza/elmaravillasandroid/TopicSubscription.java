/*
 * Fetches the list of language codes the server supports and picks the device language for
 * subscription when it is in that list. suscribirse issues one GET on its own Volley queue. The
 * response is flattened into codigos by countryCodesFromStringJSONToArrayList, codigoSuscripcion
 * is set on a match, and the caller's callback then runs. Both results live in static fields
 * shared by the whole app.
 */
package es.renleza.elmaravillasandroid;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;
import java.util.List;

public class TopicSubscription{
    static public List<String> codigos;
    static public String codigoSuscripcion;

    /**
     * Strips quotes, braces, brackets, backslashes and spaces, then splits on commas; for example,
     * ["es", "en"] becomes es,en and then [es, en]. An empty response yields one empty string, and
     * the returned list is fixed-size, so it cannot be added to or removed from.
     */
    static public List <String> countryCodesFromStringJSONToArrayList(String data){
        data = data.replace("\"","");
        data = data.replace("{", "");
        data = data.replace("}", "");
        data = data.replace("[", "");
        data = data.replace("]", "");
        data = data.replace("\\", "");
        data = data.replace(" ", "");

        String[] listaDeCodigos = data.split(",");

        List<String> codigos = Arrays.asList(listaDeCodigos);

        return codigos;
    }

    static public void suscribirse(TopicSubscriptionInterface callBack){
        // Request al php que devuelve los codigos de i18n

        RequestQueue queue = Volley.newRequestQueue(GadminAPP.getContext());
        String urlCodigosIdioma = Config.getUrlCodigosIdioma();
        Log.d("Locale", urlCodigosIdioma);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlCodigosIdioma,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each call builds its own queue, so that queue is stopped once its single
                        // request answers, in both listeners.
                        queue.stop();
                        Log.d("Locale","PETO");
                        // getLanguage gives a lowercase code such as es, which is compared against
                        // the flattened list entries.
                        String idiomaLocal = GadminAPP.getContext().getResources().getConfiguration().locale.getLanguage().toLowerCase();
                        Log.d("Locale",idiomaLocal);
                        Log.d("Locale",response);
                        codigos = countryCodesFromStringJSONToArrayList(response);
                        Log.d("Locale",codigos.toString());

                        try{
                            // With no match, codigoSuscripcion keeps its earlier value (null if
                            // never set), yet onSuccess still runs.
                            if(codigos.contains(idiomaLocal)){
                                codigoSuscripcion = idiomaLocal;

                                Log.d("Locale",codigoSuscripcion);

                            }

                            callBack.onSuccess();
                        } catch (Exception e) {
                            // Exceptions thrown by the callback end up here and are only logged.
                            Log.d("JSONSearch", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the callback is never called.
                queue.stop();
                Log.e("Volley", error.toString());
            }
        });
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
}
