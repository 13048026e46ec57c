/*
 * Drives MainActivity under Robolectric against the simulated server that PruebaBase starts. It
 * checks startup, link routing, connectivity dialogs, back navigation, page dialogs, file upload,
 * downloads, the throttling of the notification-permission request, and the start page chosen by
 * deep links and intent extras. Each test builds the activity with arrancar or
 * arrancarYEsperarDominio, then inspects the shared static GadminAPP.webView through its
 * Robolectric shadow. Background work such as the domain lookup only completes while esperar idles
 * the main looper, so most tests wait for URL_CLIENTE before asserting. Dialogs are read through
 * ShadowAlertDialog and answered with pulsar.
 */
package es.renleza.elmaravillasandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends PruebaBase {
    /**
     * Start page the tests expect once the domain lookup has answered: the client domain followed
     * by the app's query parameters. A WebView whose last loaded URL equals this value is how the
     * tests tell that startup has finished.
     */
    private static final String URL_CLIENTE =
            "https://www.client-venue.example?gMobile=1&app=1&fullVersion=1&appVersionCode=5&nogoogleplay=0";

    /**
     * Creates, starts and resumes MainActivity with the given intent (null for a plain launch) and
     * returns at once, without waiting for any background work.
     */
    private static MainActivity arrancar(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Launches, then polls the main looper until the WebView has loaded URL_CLIENTE. The test
     * fails if that doesn't happen within the 10 seconds esperar allows.
     */
    private static MainActivity arrancarYEsperarDominio() throws Exception {
        MainActivity actividad = arrancar(null);
        assertTrue(esperar(() -> URL_CLIENTE.equals(shadowOf(GadminAPP.webView).getLastLoadedUrl())));
        return actividad;
    }

    /**
     * Makes the shadow ConnectivityManager report no active network, so connectivity checks made
     * after this point see the device offline.
     */
    private static void sinRed() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Takes the most recently created AlertDialog and asserts that it is showing with the title
     * and message of the given string resources. It returns the dialog so the caller can press one
     * of its buttons.
     */
    private static AlertDialog dialogo(int titulo, int mensaje) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(dialogo.isShowing());
        assertEquals(app.getString(titulo), shadowOf(dialogo).getTitle().toString());
        assertEquals(app.getString(mensaje), shadowOf(dialogo).getMessage().toString());
        return dialogo;
    }

    /**
     * Clicks one button and then idles the main looper, so the click handler and anything it
     * posts, such as finishing the activity, has run before the next assertion.
     */
    private static void pulsar(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Besides checking the final domain, this test checks that nothing was logged under
     * MainActivity's catch tag, that a reload happened, and that the exception list holds the
     * three hosts, one of them carrying the ##EXTERNA## marker.
     */
    @Test
    public void elArranqueCargaElDominioDelClienteYLasExcepciones() throws Exception {
        arrancarYEsperarDominio();

        assertEquals("https://www.client-venue.example", Config.dominioFinal);
        assertTrue(ShadowLog.getLogsForTag("Catch - MainActivity").isEmpty());
        // The reload is polled rather than asserted directly, so a reload posted after the start
        // page has loaded still counts.
        assertTrue(esperar(() -> shadowOf(GadminAPP.webView).getReloadInvocations() > 0));
        assertTrue(Config.getExcepcionesDominio().containsAll(Arrays.asList(
                "apuestas.client-venue.example", "pasarela-pagos.example##EXTERNA##", "resultados-loterias.example")));
    }

    /**
     * Calls the WebView client's shouldOverrideUrlLoading directly. Own-domain hosts and exception
     * hosts must be loaded in the WebView. A host marked ##EXTERNA## and an unrelated host must
     * each start one ACTION_VIEW activity with the URL untouched, and must leave the WebView where
     * it was.
     */
    @Test
    public void losEnlacesSeQuedanEnLaAppOSeAbrenFuera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity actividad = arrancarYEsperarDominio();
        // The exception list is filled asynchronously, so the test waits for the ##EXTERNA## entry
        // before relying on it.
        assertTrue(esperar(() -> Config.getExcepcionesDominio().contains("pasarela-pagos.example##EXTERNA##")));
        WebView web = GadminAPP.webView;
        ShadowActivity sombra = shadowOf(actividad);

        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.client-venue.example/deportes.php");
        // Only a prefix is compared, because more parameters follow appVersionCode.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                "https://www.client-venue.example/deportes.php?gMobile=1&app=1&fullVersion=1&appVersionCode=5"));
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://resultados-loterias.example/hoy");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://resultados-loterias.example/hoy?gMobile=1"));
        // indexfb.php must come back exactly as given, with no parameters added, and none of the
        // three internal links may have started an activity.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.client-venue.example/indexfb.php");
        assertEquals("https://www.client-venue.example/indexfb.php", shadowOf(web).getLastLoadedUrl());
        assertNull(sombra.getNextStartedActivity());

        // getNextStartedActivity consumes the intent it returns, so each iteration sees only the
        // activity its own link started. The WebView must stay on indexfb.php throughout.
        for (String fuera : new String[] {"https://pasarela-pagos.example/pagar", "https://otra-web.example/"}) {
            web.getWebViewClient().shouldOverrideUrlLoading(web, fuera);
            Intent abierto = sombra.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, abierto.getAction());
            assertEquals(fuera, abierto.getDataString());
            assertEquals("https://www.client-venue.example/indexfb.php", shadowOf(web).getLastLoadedUrl());
        }
    }

    /**
     * With no network at launch, the no-connection dialog must appear and no URL may be loaded.
     * Accepting the dialog must finish the activity.
     */
    @Test
    public void sinConexionAlArrancarAvisaYCierra() {
        sinRed();
        MainActivity actividad = arrancar(null);

        AlertDialog dialogo = dialogo(R.string.SIN_CONEXION_TITULO, R.string.SIN_CONEXION_MENSAJE);
        assertNull(shadowOf(GadminAPP.webView).getLastLoadedUrl());
        pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);
        assertTrue(actividad.isFinishing());
    }

    /**
     * The expected URL is read from Config after the call, so the check holds for whatever default
     * the configuration has at that moment.
     */
    @Test
    public void sinRespuestaDelDominioCargaLaUrlPorDefecto() {
        sinRed();
        MainActivity actividad = arrancar(null);
        // La consulta agotó su tiempo: no hay respuesta
        new GetDomainClientAsyncTask(actividad).onPostExecute(null);
        assertEquals(Config.getUrlWebView(), shadowOf(GadminAPP.webView).getLastLoadedUrl());
    }

    /**
     * A connectivity broadcast that arrives after startup, with the network gone, must raise the
     * same no-connection dialog. Unlike at launch, accepting it here leaves the activity running.
     */
    @Test
    public void perderLaConexionDespuesAvisaSinCerrar() throws Exception {
        MainActivity actividad = arrancarYEsperarDominio();
        sinRed();
        actividad.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        pulsar(dialogo(R.string.SIN_CONEXION_TITULO, R.string.SIN_CONEXION_MENSAJE), AlertDialog.BUTTON_POSITIVE);
        assertFalse(actividad.isFinishing());
    }

    /**
     * With history available, back must call goBack exactly once. Without history, back asks for
     * confirmation: the negative button keeps the activity open and the positive button finishes
     * it.
     */
    @Test
    public void atrasVuelveEnElHistorialOPreguntaSiSalir() throws Exception {
        MainActivity actividad = arrancarYEsperarDominio();
        shadowOf(GadminAPP.webView).setCanGoBack(true);
        actividad.onBackPressed();
        assertEquals(1, shadowOf(GadminAPP.webView).getGoBackInvocations());

        shadowOf(GadminAPP.webView).setCanGoBack(false);
        actividad.onBackPressed();
        pulsar(dialogo(R.string.SALIR_TITULO, R.string.SALIR_MENSAJE), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(actividad.isFinishing());
        actividad.onBackPressed();
        pulsar(dialogo(R.string.SALIR_TITULO, R.string.SALIR_MENSAJE), AlertDialog.BUTTON_POSITIVE);
        assertTrue(actividad.isFinishing());
    }

    /**
     * Each JsResult gets an empty callback, so only its recorded state is checked. The alert, and
     * the first confirm answered with the positive button, must end confirmed. The confirm
     * answered with the negative button must end cancelled.
     */
    @Test
    public void losDialogosDeLaPaginaLeResponden() throws Exception {
        arrancarYEsperarDominio();
        WebView web = GadminAPP.webView;
        JsResult[] respuestas = new JsResult[3];
        for (int i = 0; i < 3; i++) {
            respuestas[i] = new JsResult(r -> { });
        }

        web.getWebChromeClient().onJsAlert(web, URL_CLIENTE, "Apuesta registrada", respuestas[0]);
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apuesta registrada", shadowOf(alerta).getMessage().toString());
        pulsar(alerta, AlertDialog.BUTTON_POSITIVE);
        web.getWebChromeClient().onJsConfirm(web, URL_CLIENTE, "¿Seguro?", respuestas[1]);
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        web.getWebChromeClient().onJsConfirm(web, URL_CLIENTE, "¿Seguro?", respuestas[2]);
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        assertTrue(respuestas[0].getResult());
        assertTrue(respuestas[1].getResult());
        assertFalse(shadowOf(respuestas[1]).wasCancelled());
        assertTrue(shadowOf(respuestas[2]).wasCancelled());
    }

    /**
     * Opening the chooser must start an ACTION_CHOOSER that wraps ACTION_GET_CONTENT. RESULT_OK
     * with data must hand that single Uri to the page callback. The null assertion after
     * RESULT_CANCELED only passes if the callback is called again with null, because recibido
     * still holds the first Uri otherwise.
     */
    @Test
    public void laSubidaDeFicherosEntregaLoElegido() throws Exception {
        MainActivity actividad = arrancarYEsperarDominio();
        WebView web = GadminAPP.webView;
        AtomicReference<Uri[]> recibido = new AtomicReference<>();
        Uri fichero = Uri.parse("content://documentos/boleto.pdf");

        web.getWebChromeClient().onShowFileChooser(web, recibido::set, null);
        Intent selector = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(actividad).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(fichero));
        assertEquals(Arrays.asList(fichero), Arrays.asList(recibido.get()));

        web.getWebChromeClient().onShowFileChooser(web, recibido::set, null);
        shadowOf(actividad).receiveResult(shadowOf(actividad).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(recibido.get());
    }

    /**
     * The download listener must open the file URL through an ACTION_VIEW intent. The JavaScript
     * interface registered as resultadosAPP must start QRCode; its method is called by reflection
     * because the shadow returns it only as an Object.
     */
    @Test
    public void lasDescargasYElLectorSeAbrenDesdeLaPagina() throws Exception {
        MainActivity actividad = arrancarYEsperarDominio();

        shadowOf(GadminAPP.webView).getDownloadListener().onDownloadStart(
                "https://www.client-venue.example/boleto.pdf", "agente", "", "application/pdf", 10);
        Intent descarga = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, descarga.getAction());
        assertEquals("https://www.client-venue.example/boleto.pdf", descarga.getDataString());

        Object puente = shadowOf(GadminAPP.webView).getJavascriptInterface("resultadosAPP");
        puente.getClass().getMethod("performClick").invoke(puente);
        assertEquals(QRCode.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The first launch must request POST_NOTIFICATIONS and store the request time as text in the
     * preferencias file. The test then back-dates that value and relaunches: 4 days ago gives no
     * new request and 6 days ago gives one, which brackets a five-day limit.
     */
    @Test
    public void elPermisoDeNotificacionesSePideComoMuchoCadaCincoDias() throws Exception {
        MainActivity actividad = arrancarYEsperarDominio();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(actividad).getLastRequestedPermission().requestedPermissions));
        String guardada = actividad.getSharedPreferences("preferencias", Context.MODE_PRIVATE)
                .getString("ultima_peticion_notificacion_permiso", null);
        // The stored text is parsed back with the Date(String) constructor, so it must be in the
        // format Date.toString writes, and the stored instant must lie within one minute of now.
        assertTrue(Math.abs(new Date(guardada).getTime() - new Date().getTime()) < TimeUnit.MINUTES.toMillis(1));

        guardarUltimaPeticion(4);
        assertNull(shadowOf(arrancarYEsperarDominio()).getLastRequestedPermission());
        guardarUltimaPeticion(6);
        assertTrue(shadowOf(arrancarYEsperarDominio()).getLastRequestedPermission() != null);
    }

    /**
     * Writes the moment diasAtras days before now, in the Date.toString format, under the same key
     * the first launch wrote. commit is synchronous, so the value is saved before the next launch
     * reads preferences.
     */
    private static void guardarUltimaPeticion(int diasAtras) {
        Date fecha = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(diasAtras));
        RuntimeEnvironment.getApplication().getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit()
                .putString("ultima_peticion_notificacion_permiso", fecha.toString()).commit();
    }

    /**
     * Seeds Config with the bare domain plus its parameters, then launches with an ACTION_VIEW
     * deep link on that domain. The link must load with appVersionCode, gMobile, app and
     * fullVersion appended after its own query. The later domain lookup, detected by
     * Config.getUrlWebView() becoming URL_CLIENTE, must not replace the link.
     */
    @Test
    public void losEnlacesProfundosDeLaAppSeCarganConSusParametros() throws Exception {
        Config.setUrlWebView("https://client-venue.example" + Config.getURLParamsDomain());
        ActivityController<MainActivity> enlace = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://client-venue.example/promo.php?id=7"))).setup();
        // La consulta del dominio termina después sin sustituir el enlace por la portada
        assertTrue(esperar(() -> URL_CLIENTE.equals(Config.getUrlWebView())));
        assertEquals("https://client-venue.example/promo.php?id=7&appVersionCode=5&gMobile=1&app=1&fullVersion=1",
                shadowOf(GadminAPP.webView).getLastLoadedUrl());
        // Al volver a la pantalla (tras el selector de ficheros, p. ej.) el enlace no se vuelve a cargar
        GadminAPP.webView.loadUrl("https://client-venue.example/apuestas.php");
        // A pause and resume must not reload the deep link, so the URL loaded by hand just before
        // must remain the last one.
        enlace.pause().resume();
        assertEquals("https://client-venue.example/apuestas.php", shadowOf(GadminAPP.webView).getLastLoadedUrl());

        // Un enlace ajeno no se carga: la WebView termina en la portada del cliente
        arrancar(new Intent(Intent.ACTION_VIEW, Uri.parse("https://otra-web.example/promo.php")));
        assertTrue(esperar(() -> URL_CLIENTE.equals(shadowOf(GadminAPP.webView).getLastLoadedUrl())));
    }

    /**
     * portada is the configured start URL plus the app parameters. A QRCode extra must load
     * play-hub.php on that start page with bet set to the code and a ts value, so only the prefix
     * up to ts= is compared.
     */
    @Test
    public void losExtrasDeArranqueEligenLaPagina() throws Exception {
        String portada = Config.getUrlWebView() + "&appVersionCode=5&gMobile=1&app=1&fullVersion=1";
        arrancar(new Intent().putExtra("QRCode", "ABC123"));
        String cargada = shadowOf(GadminAPP.webView).getLastLoadedUrl();
        assertTrue(cargada.startsWith(portada.replace("?", "/play-hub.php?") + "&bet=ABC123&ts="));

        // QRPartyUrl and urlRedirect URLs on the client domain must be loaded exactly as given,
        // with no parameters added.
        arrancar(new Intent().putExtra("QRPartyUrl", "https://www.client-venue.example/party.php?id=1&ts=2"));
        assertEquals("https://www.client-venue.example/party.php?id=1&ts=2", shadowOf(GadminAPP.webView).getLastLoadedUrl());
        ActivityController<MainActivity> noticia = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("urlRedirect", "https://www.client-venue.example/noticia.php")).setup();
        assertEquals("https://www.client-venue.example/noticia.php", shadowOf(GadminAPP.webView).getLastLoadedUrl());
        // Al volver a crearse (al girar la pantalla) se carga la misma página
        noticia.recreate();
        assertEquals("https://www.client-venue.example/noticia.php", shadowOf(GadminAPP.webView).getLastLoadedUrl());

        // Una url ajena no se carga: la WebView termina en la portada del cliente
        arrancar(new Intent().putExtra("urlRedirect", "https://otra-web.example/noticia.php"));
        assertTrue(esperar(() -> URL_CLIENTE.equals(shadowOf(GadminAPP.webView).getLastLoadedUrl())));
    }
}
