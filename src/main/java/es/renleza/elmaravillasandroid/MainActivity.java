/*
 * Hosts the single WebView kept in GadminAPP.webView and decides what it loads first. onCreate
 * takes a QR code, party URL or redirect from the intent extras or the saved state and checks
 * connectivity. It then sets up the WebView's dialogs, file chooser, downloads and
 * MyWebViewClient, subscribes to a notification topic and fetches the remote host exception list.
 * Finally it either loads a URL built from those extras or leaves the first load to
 * GetDomainClientAsyncTask. onResume loads ACTION_VIEW deep links whose host esDominioDeLaApp
 * accepts, and file picks return through onActivityResult to the callback held in uploadMessage.
 */
package es.renleza.elmaravillasandroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity{
    /**
     * Set by onShowFileChooser and completed then cleared by onActivityResult; null means no page
     * file request is pending.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private boolean isConnected = true;
    private BroadcastReceiver networkReceiver;
    /**
     * Copied from Config when the activity is constructed, so a later Config.setUrlWebView by
     * GetDomainClientAsyncTask does not change this copy.
     */
    String URLWebView = Config.getUrlWebView();
    /**
     * Request code that onActivityResult uses to recognise the file chooser's answer.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    DownloadAppParams downloadApp = new DownloadAppParams();

    // Códigos de petición de permisos
    // Usaremos el switch del onRequestPermissionsResult para tratar el resultado
    private final int PERMISO_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Request code of the POST_NOTIFICATIONS request made in onCreate, handled in
     * onRequestPermissionsResult.
     */
    private final int PERMISO_OBTENER_TOKEN_ONESIGNAL = 2;

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent intent) {
        // parseResult gives null when the picker was cancelled. Passing that value still completes
        // the page's request, and clearing the field readies it for the next chooser.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage) return;
            Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Conservamos el código QR si lo hubiere
        final String codigoQR;
        final String QRPartyUrl;
        final String urlRedirect;
        // On a fresh start the three values come from the launching intent's extras. After
        // recreation they come from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                codigoQR= null;
                QRPartyUrl = null;
                urlRedirect = null;
            } else {
                codigoQR= extras.getString("QRCode");
                QRPartyUrl = extras.getString("QRPartyUrl");
                urlRedirect = extras.getString("urlRedirect");
            }
        } else {
            codigoQR= savedInstanceState.getString("QRCode");
            QRPartyUrl= savedInstanceState.getString("QRPartyUrl");
            urlRedirect= savedInstanceState.getString("urlRedirect");
        }
        // The whole setup, super.onCreate included, sits in this try, and any exception is only
        // logged at the catch below.
        try {
            // Peticion para obtener las excepciones, es una peticion variable y debe procesarse en el momento de iniciarse la app para que la primera carga de URL tenga los datos cargados
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = "https://app-services.example/webservice/dominios_app.dat";

            StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // response
                            queue.stop();
                            // The body is split on CRLF and every piece is added, blank ones
                            // included. A body that uses only LF stays a single entry. Entries may
                            // carry the ##EXTERNA## marker that Config strips.
                            List<String> myList = new ArrayList<String>(Arrays.asList(response.split("\r\n")));
                            // Vamos insertando las excepciones a la lista
                            for (String exception : myList) {
                                Config.addExceptionToList(exception);
                            }

                            Log.d("Peticion excepciones", "FInaliado proceso de cotejamiento. Resultado de array: " + Config.getExcepcionesDominio().toString());
                            // Recargamos para que entre en funcionamiento la capa de excepciones y se cargue en su correspondiente webView
                            GadminAPP.webView.reload();
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the list keeps only its built-in entries.
                            queue.stop();
                            Log.e("Error exception request", "Error al llamar al servicio que sirve las excepciones");
                        }
                    }
            );

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            GadminAPP.webView = findViewById(R.id.mainWebView);

            // Without a network, the dialog offers only closing the activity. The WebView is then
            // never configured or loaded, and no receiver is registered.
            if (isNetworkAvailable() == false) {
                // Si no hay conexión, omitimos la carga de la WebView
                showNoConnectionDialog(true);
            } else {
                // The receiver only warns when connectivity drops; regaining it does not reload
                // anything.
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        isConnected = isNetworkAvailable();

                        // Mostrar un diálogo de no conexión si no hay conexión
                        if (!isConnected) {
                            showNoConnectionDialog(false);
                        }
                    }
                };

                // Registrar el BroadcastReceiver
                registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

                WebSettings webSettings = GadminAPP.webView.getSettings();
                webSettings.setJavaScriptEnabled(true); // Habilitación de Javascript
                // Fixing text zoom at 100 keeps the system font scale from resizing the page's
                // text.
                webSettings.setTextZoom(100); // Evitar que texto se vea distinto a los 100%

                // Soporte para alerts y dialogs
                GadminAPP.webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        new AlertDialog.Builder(MainActivity.this, R.style.DialogAppTheme)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.confirm();
                                            }
                                        })
                                .setCancelable(false)
                                .create()
                                .show();

                        return true;
                    };

                    @Override
                    public boolean onShowFileChooser(
                            WebView webView, ValueCallback<Uri[]> filePathCallback,
                            WebChromeClient.FileChooserParams fileChooserParams){

                        // The callback must later receive a value, which onActivityResult
                        // delivers.
                        uploadMessage = filePathCallback;

                        openFileChooserActivity();
                        return true;
                    }

                    private void openFileChooserActivity(){
                        // Any openable file type is offered; the accept types in fileChooserParams
                        // are not applied.
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("*/*");

                        startActivityForResult(
                                Intent.createChooser(i, "File Chooser"),
                                FILE_CHOOSER_RESULT_CODE
                        );
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.confirm();
                                            }
                                        })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.cancel();
                                            }
                                        })
                                .setCancelable(false)
                                .create()
                                .show();

                        return true;
                    };
                });


                //poniendo webviewclient se puede controlar parte de la web

                // Listener de descargas
                GadminAPP.webView.setDownloadListener(new DownloadListener() {
                    public void onDownloadStart(String url, String userAgent,
                                                String contentDisposition, String mimetype,
                                                long contentLength) {
                        // Every download is handed to whatever app handles ACTION_VIEW for the
                        // URL, and the other arguments go unused. If no app handles it,
                        // startActivity throws ActivityNotFoundException, which escapes this
                        // listener.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

                // Set before the JavaScript bridges below, whose performClick builds its intent
                // from GadminAPP.getContext().
                GadminAPP.setContext(this);

                // Suscribirnos al topic
                TopicSubscription.suscribirse(new TopicSubscriptionInterface() {
                    @Override
                    public void onSuccess() {
                        // Uses the code from TopicSubscription as topic name, or the topic otro
                        // when that code is null or empty.
                        if (TopicSubscription.codigoSuscripcion != null && !TopicSubscription.codigoSuscripcion.isEmpty()) {
                            FirebaseMessaging.getInstance().subscribeToTopic(TopicSubscription.codigoSuscripcion);
                            Log.d("Locale", TopicSubscription.codigoSuscripcion);
                        } else {
                            FirebaseMessaging.getInstance().subscribeToTopic("otro");
                            Log.d("Locale", "OTRO");

                        }
                    }
                });

                // Control de fullVersion
                URLWebView = URLWebView + "&appVersionCode=5" + "&gMobile=1" + "&app=1"+ "&fullVersion=1";
                Uri uri = Uri.parse(URLWebView);
                // Only the host of the Config URL is passed to MyWebViewClient, so the parameters
                // appended above do not affect it.
                final String dominio = uri.getHost();

                GadminAPP.webView.setWebViewClient(new MyWebViewClient(dominio, this){
                    // super.onPageFinished is not called, so only this override runs when a page
                    // finishes.
                    @Override
                    public void onPageFinished(WebView view, String urlPage) {
                        // show WebView when is loaded
                        GadminAPP.webView.setVisibility(View.VISIBLE);
                    }
                });

                // Add the request to the request queue
                queue.add(getRequest);

                //ACTIVAR CACHE
                GadminAPP.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                // Load app with different params
                if (codigoQR != null) {
                    Timestamp timestamp = new Timestamp(new Date().getTime());
                    URLWebView = URLWebView.replace("?", "/play-hub.php?");
                    URLWebView += "&bet=" + codigoQR;
                    URLWebView+= "&ts=" + timestamp.toString();

                    // Interfaz javascript con la que la webview puede abrir la actividad QRCode
                    GadminAPP.webView.addJavascriptInterface(new Object()
                    {
                        @JavascriptInterface           // For API 17+
                        public void performClick()
                        {
                            Intent intent = new Intent(GadminAPP.getContext(), QRCode.class);
                            startActivity(intent);
                        }
                    }, "resultadosAPP");
                    GadminAPP.webView.loadUrl(URLWebView);
                } else if (QRPartyUrl != null && esDominioDeLaApp(Uri.parse(QRPartyUrl))) {

                    // Reached only when esDominioDeLaApp accepts the party URL; it is loaded
                    // exactly as received.
                    URLWebView = QRPartyUrl;
                    // Interfaz javascript con la que la webview puede abrir la actividad QRCode
                    GadminAPP.webView.addJavascriptInterface(new Object()
                    {
                        @JavascriptInterface           // For API 17+
                        public void performClick()
                        {
                            Intent intent = new Intent(GadminAPP.getContext(), QRCode.class);
                            startActivity(intent);
                        }
                    }, "resultadosAPP");
                    GadminAPP.webView.loadUrl(URLWebView);
                } else if (urlRedirect != null && esDominioDeLaApp(Uri.parse(urlRedirect))) {
                    // Reached only when there is no QR code and the party URL is absent or
                    // rejected. The redirect must itself pass esDominioDeLaApp.
                    URLWebView = urlRedirect;

                    // Interfaz javascript con la que la webview puede abrir la actividad QRCode
                    GadminAPP.webView.addJavascriptInterface(new Object()
                    {
                        @JavascriptInterface           // For API 17+
                        public void performClick()
                        {
                            Intent intent = new Intent(GadminAPP.getContext(), QRCode.class);
                            startActivity(intent);
                        }
                    }, "resultadosAPP");
                    GadminAPP.webView.loadUrl(URLWebView);
                } else {

                    // Interfaz javascript con la que la webview puede abrir la actividad QRCode
                    GadminAPP.webView.addJavascriptInterface(new Object()
                    {
                        // The bridge matches the other branches, but this branch loads nothing
                        // itself. GetDomainClientAsyncTask loads a page once the domain lookup
                        // ends, times out or fails.
                        @JavascriptInterface           // For API 17+
                        public void performClick()
                        {
                            Intent intent = new Intent(GadminAPP.getContext(), QRCode.class);
                            startActivity(intent);
                        }
                    }, "resultadosAPP");

                    // Petición para obtener el dominio del propio usuario final que se insertará en la configuración
                    new GetDomainClientAsyncTask(this).execute();
                }

                SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);
                Date date = new Date();
                // Date.toString text is stored and parsed back with Date(String). The fixed old
                // default makes the first run always qualify.
                String ultimaFechaGuardada = prefs.getString("ultima_peticion_notificacion_permiso", new Date("01/01/2000").toString());
                Date date2 = new Date(ultimaFechaGuardada);
                long difference = Math.abs(date.getTime() - date2.getTime());
                // Whole days are truncated. A request 6 days and 2 hours ago gives 6 and asks
                // again, while 5 days and 23 hours gives 5 and does not.
                long differenceDates = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

                // Comprobaremos si la versión es igual o superior a 33 (Android 13)
                // Ya que, las notificaciones en este SO requieren permiso
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    // Si han pasado más de 5 días desde la última petición realizada, realizaremos de nuevo la petición
                    if (differenceDates > 5) {
                        int permisoNotificaciones = ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                        if (permisoNotificaciones != PackageManager.PERMISSION_GRANTED) {
                            // The date is stored, synchronously, before asking and only when the
                            // permission is still missing, so an ignored prompt also restarts the
                            // wait.
                            prefs.edit().putString("ultima_peticion_notificacion_permiso", date.toString()).commit();
                            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISO_OBTENER_TOKEN_ONESIGNAL);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Whatever was set up before the exception stays in place, and the user sees nothing
            // beyond the log.
            Log.d("Catch - MainActivity", "Error al cargar MainActivity");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate los recupera al volver a crearse la pantalla (p. ej. al girarla)
        outState.putString("QRCode", getIntent().getStringExtra("QRCode"));
        outState.putString("QRPartyUrl", getIntent().getStringExtra("QRPartyUrl"));
        outState.putString("urlRedirect", getIntent().getStringExtra("urlRedirect"));
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Desregistrar el BroadcastReceiver para evitar fugas de memoria
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    public void showNoConnectionDialog(Boolean cerrarApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogAppTheme);
        // True gives a Close button that finishes the activity; false gives a button that only
        // dismisses the dialog.
        if (cerrarApp) {
            builder.setTitle(R.string.SIN_CONEXION_TITULO);
            builder.setMessage(R.string.SIN_CONEXION_MENSAJE);
            builder.setPositiveButton(R.string.CERRAR, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cerrar la actividad si se presiona "Cerrar aplicación"
                    finish();
                }
            });
        } else {
            builder.setTitle(R.string.SIN_CONEXION_TITULO);
            builder.setMessage(R.string.SIN_CONEXION_MENSAJE);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            Uri data = intent.getData();

            // Registrar para depuración
            Log.d("DEEPLINK", "Action: " + action);
            Log.d("DEEPLINK", "Data: " + (data != null ? data.toString() : "null"));

            // An ACTION_VIEW link to a host that esDominioDeLaApp rejects is only logged and never
            // loaded.
            if (Intent.ACTION_VIEW.equals(action) && data != null && !esDominioDeLaApp(data)) {
                Log.e("DEEPLINK", "Dominio no permitido: " + data.getHost());
            } else if (Intent.ACTION_VIEW.equals(action) && data != null) {
                String deepLinkUrl = data.toString();

                // Modificar la URL para agregar parámetros
                StringBuilder modifiedUrl = new StringBuilder(deepLinkUrl);
                if (deepLinkUrl.contains("?")) {
                    modifiedUrl.append("&appVersionCode=5&gMobile=1&app=1&fullVersion=1");
                } else {
                    modifiedUrl.append("?appVersionCode=5&gMobile=1&app=1&fullVersion=1");
                }

                String finalUrl = modifiedUrl.toString();
                Log.d("DEEPLINK", "Final URL: " + finalUrl);

                // Cargar URL en el WebView
                if (GadminAPP.webView != null) {
                    // onResume runs right after onCreate, so this load usually precedes
                    // GetDomainClientAsyncTask. Its getUrl check then keeps the deep link instead
                    // of replacing it with the home page.
                    GadminAPP.webView.loadUrl(finalUrl);
                    // Ya cargado: al volver a la pantalla (selector de ficheros, segundo plano) no se repite
                    intent.setData(null);
                } else {
                    Log.e("DEEPLINK", "WebView no está inicializada.");
                }
            }
        } else {
            Log.e("DEEPLINK", "Intent es null.");
        }
    }


    /**
     * Accepts only http or https URIs with a host. The host, compared ignoring case, must equal
     * the current Config web URL host, the host of dominioFinal when set, or a trimmed exception
     * entry. Entries are compared as stored, marker included; an intent: URI or one without a host
     * returns false.
     */
    private boolean esDominioDeLaApp(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        if (host.equalsIgnoreCase(Uri.parse(Config.getUrlWebView()).getHost())) {
            return true;
        }
        if (Config.dominioFinal != null && !Config.dominioFinal.isEmpty()
                && host.equalsIgnoreCase(Uri.parse(Config.dominioFinal).getHost())) {
            return true;
        }
        for (String dominio : Config.getExcepcionesDominio()) {
            if (host.equalsIgnoreCase(dominio.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed(){
        // Back button dentro de la aplicación. Si el historial está vacío, mostrará una ventana para salir de la aplicación
        if(GadminAPP.webView.canGoBack()){
            GadminAPP.webView.goBack();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogAppTheme);
            builder.setTitle(R.string.SALIR_TITULO);
            builder.setMessage(R.string.SALIR_MENSAJE);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //finalizo la app
                    finish();
                }
            });

            builder.setNegativeButton(android.R.string.no, null);

            builder.show();
        }
    }

    /* Utilidad para instalar una aplicación externa en Android dada su ruta de origen */
    protected void install(String location){
        // The file is location/app.apk. From Android 7 it is shared through FileProvider under the
        // authority packageName.fileprovider, which must match a provider declared for the app,
        // and read permission is granted so the installer can open the content URI. Below Android
        // 7 nothing happens.
        File apk = new File(location, "app.apk");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //intent para mobile 7.0 o superiores
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            Uri apkUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", apk);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        }
    }

    public void downloadFile(final String fileUrl) {
        // Hands the URL to whatever app handles ACTION_VIEW; nothing is downloaded by this
        // activity itself.
        Intent objIntent = new Intent(Intent.ACTION_VIEW);
        objIntent.setData(Uri.parse(fileUrl));
        startActivity(objIntent);
    }


    /**
     * Trata el resultado de los permisos solicitados
     *
     * Las constantes necesarias para el switch serán las declaradas arriba
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The cases are the two request-code fields. A storage grant downloads
        // GadminAPP.getLastLinkVisited, and both outcomes of the notification request do nothing.
        switch (requestCode) {
            case PERMISO_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    downloadFile(GadminAPP.getLastLinkVisited());
                }
                break;
            case PERMISO_OBTENER_TOKEN_ONESIGNAL:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permiso concedido
                    } else {
                        // Permiso denegado
                    }
                }
        }
    }


}
