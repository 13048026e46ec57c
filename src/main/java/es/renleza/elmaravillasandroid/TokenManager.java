/*
 * Keeps the Firebase messaging token in private SharedPreferences under a single key, reached
 * through the application context from GadminAPP. When that context is null, both methods only
 * log: saving skips the write and reading returns null.
 */
package es.renleza.elmaravillasandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class TokenManager {
    private static final String PREF_NAME = "MyAppPreferences";
    private static final String KEY_FIREBASE_TOKEN = "firebaseToken";

    public static void saveToken(String token) {
        Context context = GadminAPP.getContext();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_FIREBASE_TOKEN, token);
            // commit writes synchronously and reports success, unlike apply, so the outcome can be
            // logged here.
            boolean success = editor.commit();
            if (success) {
                Log.d("TokenManager", "Token guardado correctamente");
            } else {
                Log.e("TokenManager", "Error al guardar el token");
            }
        } else {
            Log.e("TokenManager", "Contexto nulo al guardar el token");
        }
    }

    public static String getToken() {
        Context context = GadminAPP.getContext();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // This is null both when no token has been saved yet and when the context is missing,
            // so callers cannot tell these cases apart from the return value.
            String token = sharedPreferences.getString(KEY_FIREBASE_TOKEN, null);
            if (token == null) {
                Log.w("TokenManager", "Token no encontrado en SharedPreferences");
            }
            return token;
        } else {
            Log.e("TokenManager", "Contexto nulo al recuperar el token");
            return null;
        }
    }
}
