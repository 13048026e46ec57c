package es.renleza.elmaravillasandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Arranque de la app como lo haría Android, bajo Robolectric (README): servidor simulado,
 * MainActivity creada y reanudada, y el hilo principal procesado hasta que carga la respuesta del
 * dominio. Imprime la URL de la WebView y el diálogo que se muestre. La ejecución normal de
 * pruebas lo deja fuera.
 */
public class Arranque extends PruebaBase {

    @Test
    public void arrancar() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        esperar(() -> Config.dominioFinal.length() > 0);
        if (GadminAPP.webView != null) {
            System.out.println("URL cargada: " + shadowOf(GadminAPP.webView).getLastLoadedUrl());
        }
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("Diálogo: " + shadowOf(dialogo).getTitle() + " - " + shadowOf(dialogo).getMessage());
        }
    }
}
