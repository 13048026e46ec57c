/*
 * Exercises the QRCode scanner activity: the camera permission result, the flash button, what
 * happens after a code is read, and how pause and resume drive the camera. Each test runs after a
 * MainActivity launch that has loaded a page, because reading a code loads the check URL into the
 * shared GadminAPP.webView and builds it from Config.dominioFinal. The scanner's private decode
 * callback is reached by reflection, so a result can be injected without any camera frame.
 */
package es.renleza.elmaravillasandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class QRCodeTest extends PruebaBase {

    /** La app abre el lector con MainActivity en marcha y el dominio del cliente cargado. */
    @Before
    public void arrancarLaApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(esperar(() -> shadowOf(GadminAPP.webView).getLastLoadedUrl() != null));
    }

    /**
     * Grants the camera permission and sets whether the device reports a flash before building the
     * activity, so both are in place when it is created.
     */
    private static ActivityController<QRCode> abrirLector(boolean conFlash) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, conFlash);
        return Robolectric.buildActivity(QRCode.class).setup();
    }

    private static CompoundBarcodeView lector(QRCode actividad) {
        return actividad.findViewById(R.id.barcodeView);
    }

    /**
     * Built without granting CAMERA, the activity must request it. The permission results are then
     * delivered by hand: a denial shows the toast, and a grant starts the camera with an empty
     * status text.
     */
    @Test
    public void elPermisoDeCamaraMuestraElLectorOAvisa() {
        QRCode actividad = Robolectric.buildActivity(QRCode.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(actividad).getLastRequestedPermission().requestedPermissions[0]);

        actividad.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Para comprobar los resultados, esta app necesita permisos para acceder a la cámara del dispositivo",
                ShadowToast.getTextOfLatestToast());

        actividad.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("", ((TextView) lector(actividad).findViewById(com.google.zxing.client.android.R.id.zxing_status_view)).getText().toString());
        assertNotNull(lector(actividad).getBarcodeView().getCameraInstance());
    }

    /**
     * Without a flash the button is GONE. With one, each click toggles the torch and the button
     * background between the on and off colors, and the listener attached here records the order
     * on, off.
     */
    @Test
    public void elFlashSeOcultaSinLinternaYSeAlternaConElla() {
        assertEquals(View.GONE, abrirLector(false).get().findViewById(R.id.btn_flash).getVisibility());

        QRCode actividad = abrirLector(true).get();
        View boton = actividad.findViewById(R.id.btn_flash);
        List<String> linterna = new ArrayList<>();
        lector(actividad).setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                linterna.add("on");
            }

            @Override
            public void onTorchOff() {
                linterna.add("off");
            }
        });
        assertEquals(View.VISIBLE, boton.getVisibility());
        boton.performClick();
        assertEquals(actividad.getColor(R.color.color_flash_on), ((ColorDrawable) boton.getBackground()).getColor());
        boton.performClick();
        assertEquals(actividad.getColor(R.color.color_flash_off), ((ColorDrawable) boton.getBackground()).getColor());
        assertEquals(List.of("on", "off"), linterna);
    }

    /**
     * Lowercase hex of the MD5 digest of the text's UTF-8 bytes, as HexFormat.of() writes it.
     */
    private static String md5(String texto) throws Exception {
        byte[] resumen = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(resumen);
    }

    @Test
    public void unCodigoLeidoSeCompruebaEnLaWebViewYCierraElLector() throws Exception {
        // The code contains a space, a slash and an ampersand, so URL encoding is checked too:
        // they must appear as %20, %2F and %26 in the qrcode parameter.
        String codigo = "Boleto 12/34&x";
        QRCode actividad = abrirLector(true).get();
        // BarcodeView keeps its decode callback in a private field named callback. Calling that
        // callback directly delivers a QR_CODE result as if the camera had decoded one.
        Field campo = BarcodeView.class.getDeclaredField("callback");
        campo.setAccessible(true);
        ((BarcodeCallback) campo.get(lector(actividad).getBarcodeView()))
                .barcodeResult(new BarcodeResult(new Result(codigo, null, null, BarcodeFormat.QR_CODE), null));

        // The expected hash is the MD5 of the code's MD5 followed by the literal gadmin and the
        // current year. It is computed here with the same Calendar as the running test.
        String hash = md5(md5(codigo) + "gadmin" + Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(Config.dominioFinal + "/comprobador.php?qrcode=Boleto%2012%2F34%26x&hash=" + hash
                        + "&gMobile=1&app=1&fullVersion=1&appVersionCode=5&nogoogleplay=0",
                shadowOf(GadminAPP.webView).getLastLoadedUrl());
        // After a read, the camera instance must be released and the activity must be finishing.
        assertNull(lector(actividad).getBarcodeView().getCameraInstance());
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void pausarYReanudarParanYArrancanElLector() {
        // pause must close the camera instance and resume must open a new one on the same view.
        ActivityController<QRCode> controlador = abrirLector(false);
        BarcodeView vista = lector(controlador.get()).getBarcodeView();
        controlador.pause();
        assertNull(vista.getCameraInstance());
        controlador.resume();
        assertNotNull(vista.getCameraInstance());
    }
}
