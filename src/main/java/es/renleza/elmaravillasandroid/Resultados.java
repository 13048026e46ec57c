package es.renleza.elmaravillasandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pintado de datos de resultado
 *
 * Modulo encargado del modelado y pintado de los datos enviados desde el servidor de sorteos en los
 * diferentes juegos soportados. En primer lugar se extraen los datos recibidos por el controlador
 * y se construye el objeto JSON con todos los datos, a partir del JSON se determina el juego
 * correspondiente y se pinta y modela toda la página para representar los resultados con los datos
 * perteneciente a cada juego.
 * <p>
 * Consta de una serie de metodos generales para todos los juegos y una serie de metodos especificos
 * para los diferentes juegos soportados.
 */
public class Resultados extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados);

        // codigoQR is final and assigned exactly once on every path below because the anonymous
        // click listener further down captures it.
        final String codigoQR;
        final String jsonResultados;

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                codigoQR = null;
                jsonResultados = null;
            } else {
                jsonResultados = extras.getString("jsonResultados");
                codigoQR = extras.getString("QRCode");
            }
        } else {
            jsonResultados = savedInstanceState.getString("jsonResultados");
            codigoQR = savedInstanceState.getString("QRCode");
        }

        // Si nos llega una cadena le aplicamos el objeto JSON
        JSONObject jsonResultadosObj = null;
        // A JSONException, or no data at all, leaves jsonResultadosObj null, which sends the flow
        // to the invalid-QR branch below.
        try {
            if (jsonResultados != null) jsonResultadosObj = new JSONObject(jsonResultados);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button volverAEscanear = findViewById(R.id.resultadosBotonReapuesta);

        // isNull is true both for a missing "juego" key and for a JSON null, so the get() in the
        // same condition never meets a missing key. An empty string counts as missing too, while a
        // non-String value never equals "".
        try {

            // Si no se pudo construir el objeto o los datos vienen incompletos o vacios
            if (jsonResultadosObj == null || jsonResultadosObj.isNull("juego") || "".equals(jsonResultadosObj.get("juego"))) {
                // Rellenamos los datos con texto por defecto informando del error
                TextView resultadosMsgRes = findViewById(R.id.resultadosErrorMsg);
                resultadosMsgRes.setText("No se ha podido comprobar el QR ¿Es un QR válido?");
                // The return button is hidden on every error path, so it stays visible only when
                // the switch below handles a known game.
                volverAEscanear.setVisibility(View.INVISIBLE);

                TextView mensajeInformativo = findViewById(R.id.textoTituloInformativo);
                mensajeInformativo.setVisibility(View.INVISIBLE);

                ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                cohetesMessageImg.setVisibility(View.INVISIBLE);
                cohetesMessageImg2.setVisibility(View.INVISIBLE);

                TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setVisibility(View.INVISIBLE);

                LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                layoutSinPremio.setVisibility(View.INVISIBLE);

                LinearLayout layoutConPremio = findViewById(R.id.layoutConPremio);
                layoutConPremio.setVisibility(View.INVISIBLE);


            }
            // Se recibe el resultado con los datos del juego para procesarlos y pintar la página
            else {
                String juego = "";
                try {
                    // Cannot fail here because "juego" was checked above; the try exists only
                    // because get() declares JSONException.
                    juego = jsonResultadosObj.get("juego").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Comprobamos si alguno de los juegos nos llega el código de resultado no disponible
                // (-100 o 30)
                String code = "";
                try {
                    // A missing "code" key throws, is caught, and leaves code empty, so the
                    // response goes straight to the game switch.
                    code = jsonResultadosObj.get("code").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The error codes are checked before the game name, so any of them overrides the
                // game in the response: -100 or 30 mean the result is not ready, -200 shows the
                // server's "error" text, and -300 reports the game as unavailable. A non-empty
                // code must be integer text, because parseInt throws NumberFormatException and
                // none of the handlers here catch it.
                if (!code.isEmpty() && (Integer.parseInt(code) == -100 || Integer.parseInt(code) == 30)) {
                    // Rellenamos los datos con texto por defecto
                    TextView resultadosMsgRes = findViewById(R.id.resultadosErrorMsg);
                    resultadosMsgRes.setText("El resultado todavía no está disponible. Inténtalo más tarde");
                    volverAEscanear.setVisibility(View.INVISIBLE);

                    ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                    ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                    cohetesMessageImg.setVisibility(View.INVISIBLE);
                    cohetesMessageImg2.setVisibility(View.INVISIBLE);

                    TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                    resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                    resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                    resultadosMsgRes.setVisibility(View.INVISIBLE);

                    LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                    layoutSinPremio.setVisibility(View.INVISIBLE);

                    LinearLayout layoutConPremio = findViewById(R.id.layoutConPremio);
                    layoutConPremio.setVisibility(View.INVISIBLE);
                }

                // Si alguno de los juegos nos llega el código de fallo al recibir el QR (-200)
                // extraemos los datos que vienen en el JSON para mostrarlos
                else if (!code.isEmpty() && Integer.parseInt(code) == -200){
                    // Extraemos el mensaje de error
                    String error = null;
                    try {
                        // If "error" is missing, error stays null and the message view is given
                        // null text.
                        error =  jsonResultadosObj.get("error").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Rellenamos los datos con el texto apropiado
                    TextView resultadosMsgRes = findViewById(R.id.resultadosErrorMsg);
                    resultadosMsgRes.setText(error);
                    volverAEscanear.setVisibility(View.INVISIBLE);

                    ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                    ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                    cohetesMessageImg.setVisibility(View.INVISIBLE);
                    cohetesMessageImg2.setVisibility(View.INVISIBLE);

                    TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                    resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                    resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                    resultadosMsgRes.setVisibility(View.INVISIBLE);

                    LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                    layoutSinPremio.setVisibility(View.INVISIBLE);

                    LinearLayout layoutConPremio = findViewById(R.id.layoutConPremio);
                    layoutConPremio.setVisibility(View.INVISIBLE);
                }

                // Juego no disponible (-300)
                else if (!code.isEmpty() && Integer.parseInt(code) == -300) {
                    // Extraemos el juego al que pertenece el error
                    String nombreJuego = null;
                    try {
                        // Same value as juego above; it is only used to name the game in the
                        // message.
                        nombreJuego = jsonResultadosObj.get("juego").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Rellenamos los datos con el texto apropiado
                    TextView resultadosMsgRes = findViewById(R.id.resultadosErrorMsg);
                    resultadosMsgRes.setText("El juego " + nombreJuego + " no está disponible");
                    volverAEscanear.setVisibility(View.INVISIBLE);

                    ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                    ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                    cohetesMessageImg.setVisibility(View.INVISIBLE);
                    cohetesMessageImg2.setVisibility(View.INVISIBLE);

                    TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                    resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                    resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                    resultadosMsgRes.setVisibility(View.INVISIBLE);

                    LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                    layoutSinPremio.setVisibility(View.INVISIBLE);

                    LinearLayout layoutConPremio = findViewById(R.id.layoutConPremio);
                    layoutConPremio.setVisibility(View.INVISIBLE);
                }

                // Calculamos el juego al que pertenecen los resultados recibidos y se listan los
                // datos del juego pertenciente
                else {
                    // The _semanal variants share the painter of their base game. "lottery-p" is
                    // not painted here but handed to MainActivity with a URL. Any other name gets
                    // the same invalid-QR message as an unreadable response.
                    switch (juego) {
                        case "loteria":
                            pintarLoteria(jsonResultadosObj);
                            break;

                        case "lottery-p":
                            redireccionAParty(jsonResultadosObj);
                            break;

                        case "bonoloto":
                        case "bonoloto_semanal":
                            pintarBonoloto(jsonResultadosObj);
                            break;

                        case "primitiva":
                        case "primitiva_semanal":
                            pintarPrimitiva(jsonResultadosObj);
                            break;

                        case "gordo_primitiva":
                            pintarGordo(jsonResultadosObj);
                            break;

                        case "euromillones":
                        case "euromillones_semanal":
                            pintarEuromillones(jsonResultadosObj);
                            break;

                        case "quiniela":
                            pintarQuiniela(jsonResultadosObj);
                            break;

                        case "quinigol":
                            pintarQuinigol(jsonResultadosObj);
                            break;

                        default:
                            // Rellenamos los datos con texto por defecto
                            TextView resultadosMsgRes = findViewById(R.id.resultadosErrorMsg);
                            resultadosMsgRes.setText("No se ha podido comprobar el QR ¿Es un QR válido?");
                            volverAEscanear.setVisibility(View.INVISIBLE);

                            ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                            ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                            cohetesMessageImg.setVisibility(View.INVISIBLE);
                            cohetesMessageImg2.setVisibility(View.INVISIBLE);

                            TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                            resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                            resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                            resultadosMsgRes.setVisibility(View.INVISIBLE);

                            LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                            layoutSinPremio.setVisibility(View.INVISIBLE);

                            LinearLayout layoutConPremio = findViewById(R.id.layoutConPremio);
                            layoutConPremio.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Goes back to MainActivity with the scanned code under "QRCode"; finish() closes this
        // screen so Back does not return to it. The listener is attached even when the button was
        // hidden above.
        volverAEscanear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The context from GadminAPP is only used to build the Intent; startActivity is
                // still called on this activity.
                Context context = GadminAPP.getContext();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("QRCode", codigoQR);
                startActivity(intent);
                finish();
            }
        });

        Button escanearNuevoQR = findViewById(R.id.resultadosBotonRescaneo);
        // Starts the QRCode activity without extras, then closes this screen.
        escanearNuevoQR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = GadminAPP.getContext();
                Intent intent = new Intent(context, QRCode.class);
                startActivity(intent);
                finish();
            }
        });

    }
    /**
     * Hands a "lottery-p" result over to MainActivity as the extra "QRPartyUrl": the server URL
     * plus a "ts" parameter. The parameter is joined with "&", so the URL is expected to already
     * carry a query string; a missing "url" leaves only "&ts=..." as the extra.
     * Timestamp.toString() gives the current local time as yyyy-mm-dd hh:mm:ss.f, with trailing
     * zeros of the fraction dropped down to one digit. Unlike the buttons, this does not call
     * finish(), so this screen stays beneath MainActivity.
     */
    private void redireccionAParty(JSONObject jsonData){
        Context context = GadminAPP.getContext();
        Intent intent = new Intent(context, MainActivity.class);

        // Extraer URL
        String url = "";
        try {
            url = jsonData.get("url").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Se añade la fecha actual en timestamp como parámetro en la url
        intent.putExtra("QRPartyUrl", url + "&ts=" + new Timestamp(new Date().getTime()).toString());


        startActivity(intent);
    }

    /**
     * Uses GONE, so these rows also give up their space, whereas the other hides on this screen
     * use INVISIBLE and keep the layout in place. Called by every game painter except
     * pintarLoteria, whose draw number, name and décimo stay visible when there is a prize.
     */
    public void ocultarDatosAdicionalesLoteria() {
        // Ocultar número de sorteo, nombre del sorteo y apuesta
        TextView resultadosNumSorteo = findViewById(R.id.resultadosNumSorteo);
        resultadosNumSorteo.setVisibility(View.GONE);

        TextView resultadosSorteo = findViewById(R.id.resultadosSorteo);
        resultadosSorteo.setVisibility(View.GONE);

        TextView resultadosApuesta = findViewById(R.id.resultadosApuesta);
        resultadosApuesta.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate los recupera al volver a crearse la pantalla (p. ej. al girarla)
        outState.putString("jsonResultados", getIntent().getStringExtra("jsonResultados"));
        outState.putString("QRCode", getIntent().getStringExtra("QRCode"));
    }

    /**
     * The public void (View) signature is what an android:onClick attribute in a layout requires;
     * nothing in this class calls it.
     */
    public void cerrarVistaResultados(View v) {
        finish();
    }


    /**
     * Paints a quinigol result. A positive parsed totalPremio shows the congratulation block and a
     * per-date breakdown built from "fechas"; zero, negative or unreadable amounts show the
     * no-prize state. A missing key throws JSONException, which is only logged, so views set
     * before it keep their new values and later ones keep the layout defaults.
     */
    private void pintarQuinigol(JSONObject jsonReponse) {
        try {

            // Poner logo correspondiente
            ImageView logoJuego = findViewById(R.id.resultadosLogoJuego);
            logoJuego.setImageResource(R.drawable.logo_quinigol);

            // Extraer premio total
            String premioTotalStr = jsonReponse.get("totalPremio").toString();

            double premioTotal = getRepresentacionDecimalDelPremio(premioTotalStr);

            // Si hay premio se muestra el premio
            if (premioTotal > 0) {
                // Ocultar datos adicionales del sorteo
                ocultarDatosAdicionalesLoteria();
                // Ocultar el bloque "Sin premio"
                LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                layoutSinPremio.setVisibility(View.INVISIBLE);

                // Si dispones de premio, se muestra un "Enhorabuena" en mayusculas
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setText("¡ENHORABUENA!");

                int colorQuinigol = getResources().getColor(R.color.resultadosPremioQuinigolFondo);
                resultadosMsgRes.setBackgroundColor(colorQuinigol);

                // Extraer cantidad del premio y mostrarla como premio
                TextView resultadosPremio = findViewById(R.id.resultadosPremio);
                // The amount is shown as the server sent it, not as the parsed value, so its
                // format follows the response.
                String resultadosPremioStr = premioTotalStr + "€";

                // If "totalPremioDespImp" is missing, this throws before resultadosPremio gets its
                // text below, so the prize amount is not shown at all.
                String premioTrasImpuestosStr = jsonReponse.get("totalPremioDespImp").toString();
                double premioTrasImpuestos = getRepresentacionDecimalDelPremio(premioTrasImpuestosStr);

                // The after-tax line appears only when it is positive and differs from the total;
                // otherwise the view keeps its layout text. The comparison is on parsed doubles,
                // so "10,00" and "10,0" count as equal.
                if (premioTrasImpuestos > 0 && premioTrasImpuestos != premioTotal) {
                    String r = "Premio tras impuestos: " + premioTrasImpuestosStr + " €";
                    TextView resultadosPremioTrasImp = findViewById(R.id.resultadosPremioTrasImpuestos);
                    resultadosPremioTrasImp.setText(r);
                }

                resultadosPremio.setText(resultadosPremioStr);

                String desglosePremios = jsonReponse.get("fechas").toString();
                String blocoPremios = "";
                // Se realiza un foreach por las fechas . `fechas - fecha/s de premios ganador`
                // para extraer las categorias de aciertos y el importe de dinero de cada categoria

                JSONObject desglosePremiosParsed = new JSONObject(desglosePremios);
                Iterator<String> keys = desglosePremiosParsed.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // Objeto que almacena los datos referentes a cada fecha
                    JSONObject res = (JSONObject) desglosePremiosParsed.get(key);

                    // Se obtiene la fecha
                    String fecha = res.get("fecha").toString();
                    // For fecha "<fecha>", premio "12,50" and one entry with act "1", aciertos
                    // "14" and premio "12,50", the block reads "<fecha>: 12,50€\n- 1: 14 acierto/s
                    // (12,50€)\n".
                    blocoPremios += fecha + ": ";
                    // Se obtiene el premio
                    String premio = res.get("premio").toString();
                    blocoPremios += premio + "€\n";

                    String aciertos = res.get("aciertos").toString();
                    // Parsing the text again accepts either a nested array or a string that holds
                    // array JSON.
                    JSONArray aciertosParsed = new JSONArray(aciertos);

                    // Se recorre el array de aciertos de la/s fecha/s para almacenar la categoria,
                    // los aciertos y el importe de cada una
                    for (int i = 0; i < aciertosParsed.length(); i++) {
                        // Each element is parsed from its text, so it may be a nested object or a
                        // string that holds object JSON.
                        JSONObject aciertoAsJSON = new JSONObject(aciertosParsed.get(i).toString());

                        String tipoReglamento = aciertoAsJSON.get("act").toString();
                        blocoPremios += "- " + tipoReglamento + ": ";

                        String acertados = aciertoAsJSON.get("aciertos").toString();
                        blocoPremios += acertados + " acierto/s ";

                        String premioRel = aciertoAsJSON.get("premio").toString();
                        blocoPremios += "("+ premioRel + "€)\n";
                    }

                }

                TextView resultadosDesglosePremios = findViewById(R.id.resultadosDesglosePremios);
                resultadosDesglosePremios.setText(blocoPremios);

                // Se cambia el color del texto del premio
                resultadosPremio.setTextColor(getResources().getColor(R.color.colorPremio));
            }
            // Si no hay premio se muestra el mensaje de que no se ha ganado
            else {
                // Without a prize, layoutSinPremio is left visible while the congratulation views
                // are hidden.
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setVisibility(View.INVISIBLE);

                TextView mensajeInformativo = findViewById(R.id.textoTituloInformativo);
                mensajeInformativo.setVisibility(View.INVISIBLE);

                ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                cohetesMessageImg.setVisibility(View.INVISIBLE);
                cohetesMessageImg2.setVisibility(View.INVISIBLE);

                TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                resultadosMsgRes.setTextColor(getResources().getColor(R.color.colorNoPremio));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Paints a quiniela result, with the same structure and failure behaviour as pintarQuinigol
     * plus a "jornada" lookup; a missing "jornada" throws before anything but the logo is set.
     */
    private void pintarQuiniela(JSONObject jsonReponse) {
        try {

            // Poner logo correspondiente
            ImageView logoJuego = findViewById(R.id.resultadosLogoJuego);
            logoJuego.setImageResource(R.drawable.logo_quiniela);

            // Extraer premio total
            String premioTotalStr = jsonReponse.get("totalPremio").toString();

            double premioTotal = getRepresentacionDecimalDelPremio(premioTotalStr);
            // Si hay premio se muestra el premio
            if (premioTotal > 0) {
                // Extraer el número de jornada
                String nJornada =  jsonReponse.get("jornada").toString();
                TextView resultadosSorteo = findViewById(R.id.resultadosSorteo);
                resultadosSorteo.setText("Jornada #"+ nJornada);

                // Ocultar datos adicionales del sorteo, salvo la jornada
                ocultarDatosAdicionalesLoteria();
                resultadosSorteo.setVisibility(View.VISIBLE);
                // Ocultar el bloque "Sin premio"
                LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                layoutSinPremio.setVisibility(View.INVISIBLE);

                // Si dispones de premio, se muestra un "Enhorabuena" en mayusculas
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setText("¡ENHORABUENA!");

                int colorQuiniela = getResources().getColor(R.color.resultadosPremioQuinielaFondo);
                resultadosMsgRes.setBackgroundColor(colorQuiniela);

                // Extraer cantidad del premio y mostrarla como premio
                TextView resultadosPremio = findViewById(R.id.resultadosPremio);
                String resultadosPremioStr = premioTotalStr + "€";

                String premioTrasImpuestosStr = jsonReponse.get("totalPremioDespImp").toString();
                double premioTrasImpuestos = getRepresentacionDecimalDelPremio(premioTrasImpuestosStr);

                if (premioTrasImpuestos > 0 && premioTrasImpuestos != premioTotal) {
                    String r = "Premio tras impuestos: " + premioTrasImpuestosStr + " €";
                    TextView resultadosPremioTrasImp = findViewById(R.id.resultadosPremioTrasImpuestos);
                    resultadosPremioTrasImp.setText(r);
                }

                // Se añade el premio a mostrar en pantalla
                resultadosPremio.setText(resultadosPremioStr);

                // Se obtiene el desglose del premio
                String desglosePremios = jsonReponse.get("fechas").toString();
                String blocoPremios = "";
                // Se realiza un foreach por las fechas . `fechas - fecha/s de premios ganador`
                // para extraer las categorias de aciertos y el importe de dinero de cada categoria

                JSONObject desglosePremiosParsed = new JSONObject(desglosePremios);
                Iterator<String> keys = desglosePremiosParsed.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // Objeto que almacena los datos referentes a cada fecha
                    JSONObject res = (JSONObject) desglosePremiosParsed.get(key);

                    // Se obtiene la fecha
                    String fecha = res.get("fecha").toString();
                    blocoPremios += fecha + ": ";
                    // Se obtiene el premio
                    String premio = res.get("premio").toString();
                    blocoPremios += premio + "€\n";

                    String aciertos = res.get("aciertos").toString();
                    JSONArray aciertosParsed = new JSONArray(aciertos);

                    // Se recorre el array de aciertos de la/s fecha/s para almacenar la categoria,
                    // los aciertos y el importe de cada una
                    for (int i = 0; i < aciertosParsed.length(); i++) {
                        JSONObject aciertoAsJSON = new JSONObject(aciertosParsed.get(i).toString());

                        String tipoReglamento = aciertoAsJSON.get("act").toString();
                        blocoPremios += "- " + tipoReglamento + ": ";

                        String acertados = aciertoAsJSON.get("aciertos").toString();
                        blocoPremios += acertados + " acierto/s ";

                        String premioRel = aciertoAsJSON.get("premio").toString();
                        blocoPremios += "("+ premioRel + "€)\n";
                    }

                }

                TextView resultadosDesglosePremios = findViewById(R.id.resultadosDesglosePremios);
                resultadosDesglosePremios.setText(blocoPremios);

                // Se cambia el color del texto del premio
                resultadosPremio.setTextColor(getResources().getColor(R.color.colorPremio));
            }
            // Si no hay premio se muestra el mensaje de que no se ha ganado
            else {
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setVisibility(View.INVISIBLE);

                TextView mensajeInformativo = findViewById(R.id.textoTituloInformativo);
                mensajeInformativo.setVisibility(View.INVISIBLE);

                ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                cohetesMessageImg.setVisibility(View.INVISIBLE);
                cohetesMessageImg2.setVisibility(View.INVISIBLE);

                TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                resultadosMsgRes.setTextColor(getResources().getColor(R.color.colorNoPremio));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Paints a euromillones result with the same structure and failure behaviour as
     * pintarQuinigol, but it leaves the background colour of resultadosMsgRes unchanged.
     */
    private void pintarEuromillones(JSONObject jsonReponse) {
        try {
            // Poner logo correspondiente
            ImageView logoJuego = findViewById(R.id.resultadosLogoJuego);
            logoJuego.setImageResource(R.drawable.logo_euromillones);

            // Extraer premio total
            String premioTotalStr = jsonReponse.get("totalPremio").toString();

            double premioTotal = getRepresentacionDecimalDelPremio(premioTotalStr);

            // Si hay premio se muestra el premio
            if (premioTotal > 0) {
                // Ocultar datos adicionales del sorteo
                ocultarDatosAdicionalesLoteria();
                // Ocultar el bloque "Sin premio"
                LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                layoutSinPremio.setVisibility(View.INVISIBLE);

                // Si dispones de premio, se muestra un "Enhorabuena" en mayusculas
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setText("¡ENHORABUENA!");

                // Extraer cantidad del premio y mostrarla como premio
                TextView resultadosPremio = findViewById(R.id.resultadosPremio);
                String resultadosPremioStr = premioTotalStr + "€";

                String premioTrasImpuestosStr = jsonReponse.get("totalPremioDespImp").toString();
                double premioTrasImpuestos = getRepresentacionDecimalDelPremio(premioTrasImpuestosStr);

                if (premioTrasImpuestos > 0 && premioTrasImpuestos != premioTotal) {
                    String r = "Premio tras impuestos: " + premioTrasImpuestosStr + " €";
                    TextView resultadosPremioTrasImp = findViewById(R.id.resultadosPremioTrasImpuestos);
                    resultadosPremioTrasImp.setText(r);
                }

                resultadosPremio.setText(resultadosPremioStr);

                String desglosePremios = jsonReponse.get("fechas").toString();
                String blocoPremios = "";
                // Se realiza un foreach por las fechas . `fechas - fecha/s de premios ganador`
                // para extraer las categorias de aciertos y el importe de dinero de cada categoria

                JSONObject desglosePremiosParsed = new JSONObject(desglosePremios);
                Iterator<String> keys = desglosePremiosParsed.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // Objeto que almacena los datos referentes a cada fecha
                    JSONObject res = (JSONObject) desglosePremiosParsed.get(key);

                    // Se obtiene la fecha
                    String fecha = res.get("fecha").toString();
                    blocoPremios += fecha + ": ";
                    // Se obtiene el premio
                    String premio = res.get("premio").toString();
                    blocoPremios += premio + "€\n";

                    String aciertos = res.get("aciertos").toString();
                    JSONArray aciertosParsed = new JSONArray(aciertos);

                    // Se recorre el array de aciertos de la/s fecha/s para almacenar la categoria,
                    // los aciertos y el importe de cada una
                    for (int i = 0; i < aciertosParsed.length(); i++) {
                        JSONObject aciertoAsJSON = new JSONObject(aciertosParsed.get(i).toString());

                        String tipoReglamento = aciertoAsJSON.get("act").toString();
                        blocoPremios += "- " + tipoReglamento + ": ";

                        String acertados = aciertoAsJSON.get("aciertos").toString();
                        blocoPremios += acertados + " acierto/s ";

                        String premioRel = aciertoAsJSON.get("premio").toString();
                        blocoPremios += "("+ premioRel + "€)\n";
                    }

                }

                TextView resultadosDesglosePremios = findViewById(R.id.resultadosDesglosePremios);
                resultadosDesglosePremios.setText(blocoPremios);

                // Se cambia el color del texto del premio
                resultadosPremio.setTextColor(getResources().getColor(R.color.colorPremio));
            }
            // Si no hay premio se muestra el mensaje de que no se ha ganado
            else {
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setVisibility(View.INVISIBLE);

                TextView mensajeInformativo = findViewById(R.id.textoTituloInformativo);
                mensajeInformativo.setVisibility(View.INVISIBLE);

                ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                cohetesMessageImg.setVisibility(View.INVISIBLE);
                cohetesMessageImg2.setVisibility(View.INVISIBLE);

                TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                resultadosMsgRes.setTextColor(getResources().getColor(R.color.colorNoPremio));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Paints a lotería ticket. The draw data (nSorteo, the first fecha, sorteo, decimo) are filled
     * before the prize check, so they are set on both paths, and the no-prize path then hides
     * them. The breakdown comes from the "premios" array rather than from "fechas", and there is
     * no after-tax line.
     */
    private void pintarLoteria(JSONObject jsonReponse) {
        try {

            // Poner logo correspondiente
            ImageView logoJuego = findViewById(R.id.resultadosLogoJuego);
            logoJuego.setImageResource(R.drawable.logo_loteria);

            String nSorteo = jsonReponse.get("nSorteo").toString();
            String fechaSorteo = jsonReponse.get("fechas").toString();
            // Se convierte el JSON de fecha en array
            JSONArray fechaSorteoParsed = new JSONArray(fechaSorteo);
            // Se obtiene el primer elemento del array de fechas
            JSONObject fecha = new JSONObject(fechaSorteoParsed.get(0).toString());
            // Se extrae el valor de la fecha
            String fechaEl =  fecha.get("fecha").toString();

            // Mostrar el número de sorteo y la fecha
            TextView resultadosNumSorteo = findViewById(R.id.resultadosNumSorteo);
            resultadosNumSorteo.setText("Sorteo #" + nSorteo + ": "+ fechaEl);

            // Se extrae el Nombre del sorteo
            String nombreSorteo = jsonReponse.get("sorteo").toString();
            TextView resultadosSorteoTxt = findViewById(R.id.resultadosSorteo);
            resultadosSorteoTxt.setText(nombreSorteo);

            // Se extrae el nº de decimo del sorteo ..
            String numDecimo = jsonReponse.get("decimo").toString();
            TextView resultadosNumDecimoTxt = findViewById(R.id.resultadosApuesta);
            resultadosNumDecimoTxt.setText(numDecimo);

            // Se extrae el premio total y se parsea a double ..
            String premioTotal = jsonReponse.get("totalPremio").toString();
            // Any of the four keys above that is missing throws before this check, so neither the
            // prize state nor the no-prize state is applied.
            double premioParsedDouble = getRepresentacionDecimalDelPremio(premioTotal);

            // Si hay premio se muestra el premio
            if (premioParsedDouble > 0) {
                // Ocultar el bloque "Sin premio"
                LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                layoutSinPremio.setVisibility(View.INVISIBLE);

                // Si dispones de premio, se muestra un "Enhorabuena" en mayusculas
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setText("¡ENHORABUENA!");

                int colorPremio = getResources().getColor(R.color.resultadosPremioLoteriaFondo);
                resultadosMsgRes.setBackgroundColor(colorPremio);

                // Extraer cantidad del premio y mostrarla como premio
                TextView resultadosPremio = findViewById(R.id.resultadosPremio);
                // The prize is shown with " €" (with a space), while the other games append "€"
                // directly.
                resultadosPremio.setText(premioTotal + " €");

                // Se cambia el color del texto del premio
                resultadosPremio.setTextColor(getResources().getColor(R.color.colorPremio));

                // Extraer el desglose de los premios desde `premios`
                String desglosePremios = jsonReponse.get("premios").toString();
                JSONArray desgloseParsed = new JSONArray(desglosePremios);
                String blocoPremios = "";
                // Se recorren los premios para extraer la categoria y el importe

                for (int i = 0; i < desgloseParsed.length(); i++) {
                    JSONObject premiosAsJSON = new JSONObject(desgloseParsed.get(i).toString());

                    String premioCategoria = premiosAsJSON.get("categoria").toString();
                    // Each entry starts with a newline, so the text begins with an empty line;
                    // categoria "1ª" with cantidad "20" adds "\n - 1ª: 20€".
                    blocoPremios += "\n - " +  premioCategoria +  ":";

                    String premioCantidad = premiosAsJSON.get("cantidad").toString();
                    blocoPremios += " " + premioCantidad + "€";
                }

                TextView resultadosDesglosePremios = findViewById(R.id.resultadosDesglosePremios);
                resultadosDesglosePremios.setText(blocoPremios);

                // Se cambia el color del texto del premio
                resultadosPremio.setTextColor(getResources().getColor(R.color.colorPremio));

            }
            // Si no hay premio se muestra el mensaje de que no se ha ganado
            else {
                // The no-prize path hides the draw rows with INVISIBLE, so they keep their space,
                // unlike ocultarDatosAdicionalesLoteria.
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setVisibility(View.INVISIBLE);


                ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                cohetesMessageImg.setVisibility(View.INVISIBLE);
                cohetesMessageImg2.setVisibility(View.INVISIBLE);

                TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                resultadosMsgRes.setTextColor(getResources().getColor(R.color.colorNoPremio));
                TextView resultadosNumDecimo = findViewById(R.id.resultadosApuesta);
                resultadosNumDecimo.setVisibility(View.INVISIBLE);

                TextView mensajeInformativo = findViewById(R.id.textoTituloInformativo);
                mensajeInformativo.setVisibility(View.INVISIBLE);

                TextView resultadosNumSorteoTxt = findViewById(R.id.resultadosNumSorteo);
                resultadosNumSorteoTxt.setVisibility(View.INVISIBLE);

                TextView nombreSorteoEl = findViewById(R.id.resultadosSorteo);
                nombreSorteoEl.setVisibility(View.INVISIBLE);

                TextView desglosePremios = findViewById(R.id.resultadosDesglosePremios);
                desglosePremios.setVisibility(View.INVISIBLE);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints a bonoloto result, covering both bonoloto names, with the same structure and failure
     * behaviour as pintarQuinigol.
     */
    private void pintarBonoloto(JSONObject jsonReponse) {
        try {

            // Poner logo correspondiente
            ImageView logoJuego = findViewById(R.id.resultadosLogoJuego);
            logoJuego.setImageResource(R.drawable.logo_bonoloto);


            // Extraer premio total
            String premioTotalStr = jsonReponse.get("totalPremio").toString();

            double premioTotal = getRepresentacionDecimalDelPremio(premioTotalStr);

            // Si hay premio se muestra el premio
            if (premioTotal > 0) {
                // Ocultar datos adicionales del sorteo
                ocultarDatosAdicionalesLoteria();
                // Ocultar el bloque "Sin premio"
                LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                layoutSinPremio.setVisibility(View.INVISIBLE);

                // Si dispones de premio, se muestra un "Enhorabuena" en mayusculas
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setText("¡ENHORABUENA!");

                int color = getResources().getColor(R.color.resultadosPremioBonolotoFondo);
                resultadosMsgRes.setBackgroundColor(color);

                // Extraer cantidad del premio y mostrarla como premio
                TextView resultadosPremio = findViewById(R.id.resultadosPremio);
                String resultadosPremioStr = premioTotalStr + "€";

                String premioTrasImpuestosStr = jsonReponse.get("totalPremioDespImp").toString();
                double premioTrasImpuestos = getRepresentacionDecimalDelPremio(premioTrasImpuestosStr);

                if (premioTrasImpuestos > 0 && premioTrasImpuestos != premioTotal) {
                    String r = "Premio tras impuestos: " + premioTrasImpuestosStr + " €";
                    TextView resultadosPremioTrasImp = findViewById(R.id.resultadosPremioTrasImpuestos);
                    resultadosPremioTrasImp.setText(r);
                }

                // Se añade el premio a mostrar en pantalla
                resultadosPremio.setText(resultadosPremioStr);

                // Se obtiene el desglose del premio
                String desglosePremios = jsonReponse.get("fechas").toString();
                String blocoPremios = "";
                // Se realiza un foreach por las fechas . `fechas - fecha/s de premios ganador`
                // para extraer las categorias de aciertos y el importe de dinero de cada categoria

                JSONObject desglosePremiosParsed = new JSONObject(desglosePremios);
                Iterator<String> keys = desglosePremiosParsed.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // Objeto que almacena los datos referentes a cada fecha
                    JSONObject res = (JSONObject) desglosePremiosParsed.get(key);

                    // Se obtiene la fecha
                    String fecha = res.get("fecha").toString();
                    blocoPremios += fecha + ": ";
                    // Se obtiene el premio
                    String premio = res.get("premio").toString();
                    blocoPremios += premio + "€\n";

                    String aciertos = res.get("aciertos").toString();
                    JSONArray aciertosParsed = new JSONArray(aciertos);

                    // Se recorre el array de aciertos de la/s fecha/s para almacenar la categoria,
                    // los aciertos y el importe de cada una
                    for (int i = 0; i < aciertosParsed.length(); i++) {
                        JSONObject aciertoAsJSON = new JSONObject(aciertosParsed.get(i).toString());

                        String tipoReglamento = aciertoAsJSON.get("act").toString();
                        blocoPremios += "- " + tipoReglamento + ": ";

                        String acertados = aciertoAsJSON.get("aciertos").toString();
                        blocoPremios += acertados + " acierto/s ";

                        String premioRel = aciertoAsJSON.get("premio").toString();
                        blocoPremios += "("+ premioRel + "€)\n";
                    }

                }

                TextView resultadosDesglosePremios = findViewById(R.id.resultadosDesglosePremios);
                resultadosDesglosePremios.setText(blocoPremios);

                // Se cambia el color del texto del premio
                resultadosPremio.setTextColor(getResources().getColor(R.color.colorPremio));
            }
            // Si no hay premio se muestra el mensaje de que no se ha ganado
            else {
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setVisibility(View.INVISIBLE);

                TextView mensajeInformativo = findViewById(R.id.textoTituloInformativo);
                mensajeInformativo.setVisibility(View.INVISIBLE);

                ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                cohetesMessageImg.setVisibility(View.INVISIBLE);
                cohetesMessageImg2.setVisibility(View.INVISIBLE);

                TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                resultadosMsgRes.setTextColor(getResources().getColor(R.color.colorNoPremio));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a prize amount into a double used only for the "is there a prize" checks; the text
     * shown to the user is always the server string. The pattern has no fraction part and its ','
     * is a grouping mark, but parse() still reads decimals. Separators come from the device
     * default locale: with Spanish symbols '.' groups and ',' is the decimal mark, so "1.234,56"
     * gives 1234.56. parse() stops at the first character it cannot use, so a trailing "€" is
     * ignored. Text that does not start with a number, such as "null", throws ParseException and
     * yields 0, which every caller treats as no prize.
     */
    private double getRepresentacionDecimalDelPremio(String numeroFormato) {
        // Se prepara el patrón para parsear el número
        DecimalFormat df = new DecimalFormat("0000000,00");
        // Stays 0 when parsing fails, so an unreadable amount shows the no-prize state instead of
        // stopping the screen.
        Number number = 0;
        try {
            number = df.parse(numeroFormato);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // parse() returns a Long when the text has no fractional part and a Double otherwise;
        // doubleValue() covers both.
        return number.doubleValue();
    }

    /**
     * Paints a primitiva result, covering both primitiva names, with the same structure and
     * failure behaviour as pintarQuinigol.
     */
    private void pintarPrimitiva(JSONObject jsonReponse) {
        try {

            // Poner logo correspondiente
            ImageView logoJuego = findViewById(R.id.resultadosLogoJuego);
            logoJuego.setImageResource(R.drawable.logo_primitiva);

            // Extraer premio total
            String premioTotalStr = jsonReponse.get("totalPremio").toString();

            double premioTotal = getRepresentacionDecimalDelPremio(premioTotalStr);

            // Si hay premio se muestra el premio
            if (premioTotal > 0) {
                // Ocultar datos adicionales del sorteo
                ocultarDatosAdicionalesLoteria();

                // Ocultar el bloque "Sin premio"
                LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                layoutSinPremio.setVisibility(View.INVISIBLE);

                // Si dispones de premio, se muestra un "Enhorabuena" en mayusculas
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setText("¡ENHORABUENA!");

                int colorPrimitiva = getResources().getColor(R.color.resultadosPremioPrimitivaFondo);
                resultadosMsgRes.setBackgroundColor(colorPrimitiva);

                // Extraer cantidad del premio y mostrarla como premio
                TextView resultadosPremio = findViewById(R.id.resultadosPremio);
                String resultadosPremioStr = premioTotalStr + "€";

                String premioTrasImpuestosStr = jsonReponse.get("totalPremioDespImp").toString();
                double premioTrasImpuestos = getRepresentacionDecimalDelPremio(premioTrasImpuestosStr);

                if (premioTrasImpuestos > 0 && premioTrasImpuestos != premioTotal) {
                    String r = "Premio tras impuestos: " + premioTrasImpuestosStr + " €";
                    TextView resultadosPremioTrasImp = findViewById(R.id.resultadosPremioTrasImpuestos);
                    resultadosPremioTrasImp.setText(r);
                }

                // Se añade el premio a mostrar en pantalla
                resultadosPremio.setText(resultadosPremioStr);

                // Se obtiene el desglose del premio
                String desglosePremios = jsonReponse.get("fechas").toString();
                String blocoPremios = "";
                // Se realiza un foreach por las fechas . `fechas - fecha/s de premios ganador`
                // para extraer las categorias de aciertos y el importe de dinero de cada categoria

                JSONObject desglosePremiosParsed = new JSONObject(desglosePremios);
                Iterator<String> keys = desglosePremiosParsed.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // Objeto que almacena los datos referentes a cada fecha
                    JSONObject res = (JSONObject) desglosePremiosParsed.get(key);

                    // Se obtiene la fecha
                    String fecha = res.get("fecha").toString();
                    blocoPremios += fecha + ": ";
                    // Se obtiene el premio
                    String premio = res.get("premio").toString();
                    blocoPremios += premio + "€\n";

                    String aciertos = res.get("aciertos").toString();
                    JSONArray aciertosParsed = new JSONArray(aciertos);

                    // Se recorre el array de aciertos de la/s fecha/s para almacenar la categoria,
                    // los aciertos y el importe de cada una
                    for (int i = 0; i < aciertosParsed.length(); i++) {
                        JSONObject aciertoAsJSON = new JSONObject(aciertosParsed.get(i).toString());

                        String tipoReglamento = aciertoAsJSON.get("act").toString();
                        blocoPremios += "- " + tipoReglamento + ": ";

                        String acertados = aciertoAsJSON.get("aciertos").toString();
                        blocoPremios += acertados + " acierto/s ";

                        String premioRel = aciertoAsJSON.get("premio").toString();
                        blocoPremios += "("+ premioRel + "€)\n";
                    }

                }

                TextView resultadosDesglosePremios = findViewById(R.id.resultadosDesglosePremios);
                resultadosDesglosePremios.setText(blocoPremios);

                // Se cambia el color del texto del premio
                resultadosPremio.setTextColor(getResources().getColor(R.color.colorPremio));
            }
            // Si no hay premio se muestra el mensaje de que no se ha ganado
            else {
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setVisibility(View.INVISIBLE);

                TextView mensajeInformativo = findViewById(R.id.textoTituloInformativo);
                mensajeInformativo.setVisibility(View.INVISIBLE);

                ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                cohetesMessageImg.setVisibility(View.INVISIBLE);
                cohetesMessageImg2.setVisibility(View.INVISIBLE);

                TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                resultadosMsgRes.setTextColor(getResources().getColor(R.color.colorNoPremio));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Paints a gordo_primitiva result with the same structure and failure behaviour as
     * pintarQuinigol.
     */
    private void pintarGordo(JSONObject jsonReponse) {
        try {

            // Poner logo correspondiente
            ImageView logoJuego = findViewById(R.id.resultadosLogoJuego);
            logoJuego.setImageResource(R.drawable.logo_gordo_primitiva);

            // Extraer premio total
            String premioTotalStr = jsonReponse.get("totalPremio").toString();

            double premioTotal = getRepresentacionDecimalDelPremio(premioTotalStr);

            // Si hay premio se muestra el premio
            if (premioTotal > 0) {
                // Ocultar datos adicionales del sorteo
                ocultarDatosAdicionalesLoteria();
                // Ocultar el bloque "Sin premio"
                LinearLayout layoutSinPremio = findViewById(R.id.layoutSinPremio);
                layoutSinPremio.setVisibility(View.INVISIBLE);

                // Si dispones de premio, se muestra un "Enhorabuena" en mayusculas
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setText("¡ENHORABUENA!");

                int colorGordo = getResources().getColor(R.color.resultadosPremioGordoFondo);
                resultadosMsgRes.setBackgroundColor(colorGordo);

                // Extraer cantidad del premio y mostrarla como premio
                TextView resultadosPremio = findViewById(R.id.resultadosPremio);
                String resultadosPremioStr = premioTotalStr + "€";

                // As in the other painters, a missing "totalPremioDespImp" throws before the prize
                // text is set below.
                String premioTrasImpuestosStr = jsonReponse.get("totalPremioDespImp").toString();
                double premioTrasImpuestos = getRepresentacionDecimalDelPremio(premioTrasImpuestosStr);

                if (premioTrasImpuestos > 0 && premioTrasImpuestos != premioTotal) {
                    String r = "Premio tras impuestos: " + premioTrasImpuestosStr + " €";
                    TextView resultadosPremioTrasImp = findViewById(R.id.resultadosPremioTrasImpuestos);
                    resultadosPremioTrasImp.setText(r);
                }

                // Se añade el premio a mostrar en pantalla
                resultadosPremio.setText(resultadosPremioStr);

                // Se obtiene el desglose del premio
                String desglosePremios = jsonReponse.get("fechas").toString();
                String blocoPremios = "";
                // Se realiza un foreach por las fechas . `fechas - fecha/s de premios ganador`
                // para extraer las categorias de aciertos y el importe de dinero de cada categoria

                JSONObject desglosePremiosParsed = new JSONObject(desglosePremios);
                Iterator<String> keys = desglosePremiosParsed.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // Objeto que almacena los datos referentes a cada fecha
                    JSONObject res = (JSONObject) desglosePremiosParsed.get(key);

                    // Se obtiene la fecha
                    String fecha = res.get("fecha").toString();
                    blocoPremios += fecha + ": ";
                    // Se obtiene el premio
                    String premio = res.get("premio").toString();
                    blocoPremios += premio + "€\n";

                    String aciertos = res.get("aciertos").toString();
                    JSONArray aciertosParsed = new JSONArray(aciertos);

                    // Se recorre el array de aciertos de la/s fecha/s para almacenar la categoria,
                    // los aciertos y el importe de cada una
                    for (int i = 0; i < aciertosParsed.length(); i++) {
                        JSONObject aciertoAsJSON = new JSONObject(aciertosParsed.get(i).toString());

                        String tipoReglamento = aciertoAsJSON.get("act").toString();
                        blocoPremios += "- " + tipoReglamento + ": ";

                        String acertados = aciertoAsJSON.get("aciertos").toString();
                        blocoPremios += acertados + " acierto/s ";

                        String premioRel = aciertoAsJSON.get("premio").toString();
                        blocoPremios += "("+ premioRel + "€)\n";
                    }

                }

                TextView resultadosDesglosePremios = findViewById(R.id.resultadosDesglosePremios);
                resultadosDesglosePremios.setText(blocoPremios);

                // Se cambia el color del texto del premio
                resultadosPremio.setTextColor(getResources().getColor(R.color.colorPremio));
            }
            // Si no hay premio se muestra el mensaje de que no se ha ganado
            else {
                TextView resultadosMsgRes = findViewById(R.id.resultadosMsgRes);
                resultadosMsgRes.setVisibility(View.INVISIBLE);

                TextView mensajeInformativo = findViewById(R.id.textoTituloInformativo);
                mensajeInformativo.setVisibility(View.INVISIBLE);

                ImageView cohetesMessageImg = findViewById(R.id.cohetes_resultados);
                ImageView cohetesMessageImg2 = findViewById(R.id.cohetes_resultados2);

                cohetesMessageImg.setVisibility(View.INVISIBLE);
                cohetesMessageImg2.setVisibility(View.INVISIBLE);

                TextView resultadosPremioTitulo = findViewById(R.id.tituloResultadosPremio);
                resultadosPremioTitulo.setVisibility(View.INVISIBLE);

                resultadosMsgRes.setTextColor(getResources().getColor(R.color.colorNoPremio));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
