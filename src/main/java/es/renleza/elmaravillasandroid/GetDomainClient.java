/*
 * Asks the domain web service, with a blocking call, for the JSON object tied to Config's client
 * id. getDomain runs on GetDomainClientAsyncTask's background thread and waits at most three
 * seconds for the Volley future.
 */
package es.renleza.elmaravillasandroid;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

class GetDomainClient {
    public JSONObject getDomain(Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        String url ="https://app-services.example/webservice/dominiosclientes.php?id_cliente=" + Config.getIdCliente();
        // The future serves as both success and error listener, so a Volley error surfaces as
        // ExecutionException from get.
        JsonObjectRequest request = new JsonObjectRequest(url, null, future, future);
        queue.add(request);

        JSONObject response = null;
        try {
            // Estaremos a la espera de que finalice la peticion durante 3 segundos. Si a los 3 segundos no ha terminado, saltará una excepcion
            response = future.get(3, TimeUnit.SECONDS);
            if (response!=null) {
                Log.d("FUTURE_DOMAIN", response.toString());
            }
        } catch (InterruptedException e) {
            Log.d("FUTURE_DOMAIN", "interrupted");
        } catch (ExecutionException e) {
            Log.d("FUTURE_DOMAIN", "execution");
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        // The queue is stopped on every path. The result is null after an interruption, an error
        // or a timeout.
        queue.stop();

        return response;
    }
}
