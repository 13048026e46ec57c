/*
 * Keeps the app's shared, static URL settings and the host list that decides how WebView links are
 * handled. urlParams feeds getURLParamsDomain, which builds the query for the default URL, and
 * insertarParametrosNecesariosEnURL, which adds any missing parameter and the push token to a URL.
 * excepcionesDominio starts with fixed hosts and grows through addExceptionToList.
 * comprobarDominioPerteneceALasExcepciones and abrirUrlEnPopUp both match a host against that list
 * after removing the ##EXTERNA## marker. Every field is static, so all callers share one state.
 */
package es.renleza.elmaravillasandroid;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static fields initialize in source order, so urlParams must stay above urlWebView, whose
 * initializer iterates it through getURLParamsDomain.
 */
public class Config {

    // URL parameters for every WEBVIEW URL
    private static List<String> urlParams = new ArrayList<>(Arrays.asList(
        "gMobile=1",
        "app=1",
        "fullVersion=1",
        "appVersionCode=5",
        "nogoogleplay=0"
    ));


    // WebView URL
    private static String urlWebView = "https://client-venue.example" + getURLParamsDomain();

    // URL code idioma
    private static String urlCodigosIdioma = "https://client-venue.example/panel/ajax.php?idAcc=getActiveLanguageCodes";

    // Id cliente
    private static int idCliente = 239;

    public static String dominioFinal = "";

    // Las entradas que contienen ##EXTERNA## se abren en pop-up
    private static List<String> excepcionesDominio = new ArrayList<>(Arrays.asList(
            "facebook.com",
            "www.facebook.com",
            "m.facebook.com",
            "www.m.facebook.com",
            "client-venue.example",
            "www.client-venue.example"
    ));

    /**
     * A URL that contains any of these texts anywhere gets neither the parameters nor the token
     * from insertarParametrosNecesariosEnURL.
     */
    private static List<String> rutasExcluidasALaHoraDeAnyadirParametros = new ArrayList<>(Arrays.asList(
            "indexfb.php"
    ));

    // Get URL parameters for webview
    public static String getURLParamsDomain() {
        // With the five default parameters this yields
        // ?gMobile=1&app=1&fullVersion=1&appVersionCode=5&nogoogleplay=0. The loop leaves a
        // trailing & that the substring then cuts.
        String returnedString = "?";
        // concat params with "&"
        for(String param : urlParams) {
            returnedString += param + "&";
        }
        // delete last "&" from the returned string
        returnedString = returnedString.substring(0, returnedString.length() - 1);
        return returnedString;
    }

    public static int getIdCliente() {
        return idCliente;
    }

    public static List<String> getExcepcionesDominio() {
        // Returns the shared list itself, so a caller that changes it changes every later lookup.
        return excepcionesDominio;
    }

    public static void addExceptionToList(String exception) {
        excepcionesDominio.add(exception);
    }

    public static String getUrlWebView() {
        return urlWebView;
    }

    public static void setUrlWebView(String urlWebView) {
        Config.urlWebView = urlWebView;
    }

    public static String getUrlCodigosIdioma() {
        return urlCodigosIdioma;
    }

    public static Boolean comprobarDominioPerteneceALasExcepciones(String dominio) {
        Boolean pertenece = false;
        for (String dominioList : excepcionesDominio) {
            if (dominioList.replace("##EXTERNA##", "").trim().equalsIgnoreCase(dominio)){
                pertenece = true;
            }
        }
        return pertenece;
    }

    public static String insertarParametrosNecesariosEnURL(String urlWebviewNueva) {
        Boolean excluir = false;
        for (String dominioList : rutasExcluidasALaHoraDeAnyadirParametros) {
            if (urlWebviewNueva.contains(dominioList)){
                excluir = true;
            }
        }
        if (!excluir){
            for (String dominioParams : Config.urlParams) {
                if (!urlWebviewNueva.contains(dominioParams)){

                    if (urlWebviewNueva.contains("?")){
                        urlWebviewNueva = urlWebviewNueva + "&" + dominioParams;
                    }else {
                        urlWebviewNueva = urlWebviewNueva + "?" + dominioParams;
                    }

                }
            }
            // The token is appended on every call that is not excluded. A null or empty token adds
            // nothing and is only logged.
            String tokenActual = TokenManager.getToken();
            if (tokenActual != null && !tokenActual.isEmpty()) {
                urlWebviewNueva = urlWebviewNueva + "&OneSignal=" + tokenActual;
                Log.d("MyFirebaseMessagingService", "Token recuperado: " + tokenActual);
            } else {
                Log.d("MyFirebaseMessagingService", "Token NO recuperado");
            }
        }

        return urlWebviewNueva;
    }

    public static Boolean abrirUrlEnPopUp(String dominio) {
        Boolean enPopUp = false;
        for (String dominioList : excepcionesDominio) {
            // Returns true only when some entry for this host carries the marker, wherever it sits
            // in the list. A host listed only without the marker gives false.
            if (dominioList.replace("##EXTERNA##", "").trim().equalsIgnoreCase(dominio)){
                if (dominioList.contains("##EXTERNA##")) {
                    enPopUp = true;
                }
            }
        }
        return enPopUp;
    }
}
