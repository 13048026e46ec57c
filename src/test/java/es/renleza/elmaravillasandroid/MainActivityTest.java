package es.renleza.elmaravillasandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends PruebaBase {
    private static final String URL_CLIENTE =
            "https://www.client-venue.example?gMobile=1&app=1&fullVersion=1&appVersionCode=5&nogoogleplay=0";

    @Test
    public void elArranqueCargaElDominioDelCliente() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(esperar(() -> URL_CLIENTE.equals(shadowOf(GadminAPP.webView).getLastLoadedUrl())));
        assertEquals("https://www.client-venue.example", Config.dominioFinal);
        assertTrue(ShadowLog.getLogsForTag("Catch - MainActivity").isEmpty());
    }
}
