package es.renleza.elmaravillasandroid;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class QRCode extends AppCompatActivity {
    private static final int CAMERA_REQUEST_CODE = 101;
    private CompoundBarcodeView barcodeView;   //LIBRERIA BARCODE
    private boolean isFlashOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_code);
        isFlashOn = false; //por defecto el flash no va estar encendido
        getSupportActionBar().hide();

        //pedir permisos del dispositivo
        configurarPermisosDeCamara();
    }

    /**
     * configurar los permisos de la cámara
     */
    private void configurarPermisosDeCamara() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //pedir Permisos de CAMARA
            pedirPermisosCamara();
        } else {
            //mostrar lector
            mostrarLectordeQR();
        }
    }

    /**
     * pedir permisos de cámara
     */
    private void pedirPermisosCamara() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.CAMERA
                },
                CAMERA_REQUEST_CODE);
    }

    private void mostrarLectordeQR() {
        barcodeView = findViewById(R.id.barcodeView); //vincular el lector de QR
        barcodeView.setStatusText("");
        ImageButton btnTorch = findViewById(R.id.btn_flash);
        //verificar el dispositivo si tiene o no flash
        if (!hasFlash()) {
            btnTorch.setVisibility(View.GONE);
            //no tiene linterna
        }
        //permitir el boton click
        btnTorch.setOnClickListener(v -> {
            toggleFlash();
        });

        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                //paramos el lector
                barcodeView.pause();
                String qrCode = result.getText();

                comprobarResultadosRequest(qrCode);


                //cerrar esta vista
                finish();
            }
        });
        barcodeView.resume(); //vuelve a activar el lector QR si esta pausado, por defecto esta encendido el lector QR
    }

    private void toggleFlash() {
        isFlashOn = !isFlashOn;
        if (isFlashOn) {
            //cambiar el color del boton
            barcodeView.setTorchOn();
            findViewById(R.id.btn_flash).setBackgroundColor(ContextCompat.getColor(QRCode.this,R.color.color_flash_on));
        } else {
            barcodeView.setTorchOff();
            findViewById(R.id.btn_flash).setBackgroundColor(ContextCompat.getColor(QRCode.this, R.color.color_flash_off));
        }
    }

    /**
     * ver si el dispositivo tiene o no Flash
     */
    private boolean hasFlash() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mostrarLectordeQR();
        } else {
            // permisos y maneja la decisión del usuario de denegar la solicitud
            Toast.makeText(this, "Para comprobar los resultados, esta app necesita permisos para acceder a la c\u00e1mara del dispositivo", Toast.LENGTH_SHORT).show();
        }
    }


    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] hashBytes = digest.digest();
            int len = hashBytes.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (byte b : hashBytes) {
                sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void comprobarResultadosRequest(String codigo){
        RequestQueue queue = Volley.newRequestQueue(this);

        String url = Config.dominioFinal+"/comprobador.php?";

        url += "qrcode="+Uri.encode(codigo)+"&hash="+md5(md5(codigo)+"gadmin"+Calendar.getInstance().get(Calendar.YEAR));
        String requestUrl = Config.insertarParametrosNecesariosEnURL(url);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                response -> { GadminAPP.webView.loadUrl(requestUrl);},
                error -> {});
        GadminAPP.webView.loadUrl(requestUrl);
        // La petición no se encola: se paran los hilos de la cola
        queue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reanudar el escáner si ya existe
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausar el escáner si la activity no está visible
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }


}
