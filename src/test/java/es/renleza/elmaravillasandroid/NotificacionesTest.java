/*
 * Checks push-notification handling: the topic subscription chosen from the device language, the
 * token saved by the messaging service and sent in the start URL, and the notification built from
 * an incoming message. The tests read static state (TopicSubscription.codigoSuscripcion and
 * TokenManager), Robolectric's log buffer and the shadow NotificationManager. codigoSuscripcion is
 * reset before each test so that a subscription from an earlier test does not carry over.
 */
package es.renleza.elmaravillasandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class NotificacionesTest extends PruebaBase {

    @Before
    public void sinSuscripcionAnterior() {
        TopicSubscription.codigoSuscripcion = null;
    }

    /** La última línea "Locale" con el topic la escribe MainActivity tras llamar a subscribeToTopic. */
    private static boolean suscritoA(String topic, long lineas) throws Exception {
        // Launches MainActivity and waits until exactly lineas log lines under the Locale tag
        // equal the topic, and the WebView has loaded a page. It returns false once esperar's 10
        // seconds run out.
        Robolectric.buildActivity(MainActivity.class).setup();
        return esperar(() -> ShadowLog.getLogsForTag("Locale").stream().filter(l -> l.msg.equals(topic)).count() == lineas
                && shadowOf(GadminAPP.webView).getLastLoadedUrl() != null);
    }

    @Test
    public void elIdiomaDelDispositivoActivoEsElTopic() throws Exception {
        // Under the default locale, three Locale lines must read en, en must remain the subscribed
        // code, and nothing may be logged under JSONSearch.
        assertTrue(suscritoA("en", 3));
        assertEquals("en", TopicSubscription.codigoSuscripcion);
        assertTrue(ShadowLog.getLogsForTag("JSONSearch").isEmpty());
    }

    /**
     * With the French qualifier, a single Locale line must read OTRO and codigoSuscripcion must
     * stay null.
     */
    @Test
    @Config(qualifiers = "fr")
    public void unIdiomaNoActivoSuscribeAOtro() throws Exception {
        assertTrue(suscritoA("OTRO", 1));
        assertNull(TopicSubscription.codigoSuscripcion);
        assertTrue(ShadowLog.getLogsForTag("JSONSearch").isEmpty());
    }

    @Test
    public void elTokenNuevoSeGuardaYViajaEnLaUrl() throws Exception {
        // onNewToken on a freshly created service must save the token in TokenManager. The next
        // launch must append it to the start page as the OneSignal parameter.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-123");
        assertEquals("token-123", TokenManager.getToken());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(esperar(() -> ("https://www.client-venue.example?gMobile=1&app=1&fullVersion=1"
                + "&appVersionCode=5&nogoogleplay=0&OneSignal=token-123").equals(shadowOf(GadminAPP.webView).getLastLoadedUrl())));
    }

    /**
     * Delivers the message to a new messaging service and returns what the shadow
     * NotificationManager holds under id 10001, or null when nothing was posted.
     */
    private static Notification notificar(RemoteMessage mensaje) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(mensaje);
        NotificationManager gestor = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(gestor).getNotification(10001);
    }

    @Test
    public void unMensajeMuestraLaNotificacionQueAbreSuUrl() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A message without a url field must produce a content intent without urlRedirect.
        Notification sinUrl = notificar(new RemoteMessage.Builder("remitente").addData("title", "Aviso").build());
        assertFalse(shadowOf(sinUrl.contentIntent).getSavedIntent().hasExtra("urlRedirect"));

        // El siguiente mensaje reemplaza la notificación 10001 y lleva su propia url
        String url = "https://www.client-venue.example/promociones.php";
        Notification notificacion = notificar(new RemoteMessage.Builder("remitente")
                .addData("title", "Nueva promoción").addData("body", "Consulta las cuotas").addData("url", url).build());

        assertEquals("Nueva promoción", notificacion.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Consulta las cuotas", notificacion.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id),
                notificacion.getChannelId());
        // The content intent must target MainActivity and carry urlRedirect, and launching
        // MainActivity with that same intent must load the URL unchanged.
        Intent abrir = shadowOf(notificacion.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abrir.getComponent().getClassName());
        assertEquals(url, abrir.getStringExtra("urlRedirect"));
        Robolectric.buildActivity(MainActivity.class, abrir).setup();
        assertEquals(url, shadowOf(GadminAPP.webView).getLastLoadedUrl());
    }

    /**
     * Two messages through one ReceiveNotificationHandler share id 10001. The posted notification
     * must therefore carry the second URL, which shows that its pending intent is replaced rather
     * than kept from the first message.
     */
    @Test
    public void elManejadorRepetidoAbreLaUrlDelUltimoMensaje() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ReceiveNotificationHandler manejador = Robolectric.buildService(ReceiveNotificationHandler.class).create().get();
        for (String pagina : new String[] {"primera.php", "segunda.php"}) {
            manejador.onMessageReceived(new RemoteMessage.Builder("remitente").addData("title", "Aviso")
                    .addData("url", "https://www.client-venue.example/" + pagina).build());
        }
        NotificationManager gestor = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("https://www.client-venue.example/segunda.php", shadowOf(shadowOf(gestor).getNotification(10001)
                .contentIntent).getSavedIntent().getStringExtra("urlRedirect"));
    }

    /**
     * Without the POST_NOTIFICATIONS permission granted, nothing may be posted under id 10001.
     */
    @Test
    public void sinPermisoNoSeMuestraNada() {
        assertNull(notificar(new RemoteMessage.Builder("remitente").addData("title", "Aviso").build()));
    }
}
