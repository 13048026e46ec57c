/*
 * Opens the Resultados screen with a results JSON in the jsonResultados extra and checks what it
 * shows. With a prize, that means the game logo, banner color and prize breakdown; otherwise the
 * no-prize block or the error messages for codes and invalid input. It also checks the buttons
 * that return to betting, rescan or close. abrir also passes QRCode so the re-bet intent can be
 * checked. The lottery-p and re-bet cases relaunch MainActivity with the produced intent to
 * confirm that the WebView loads the expected page. The JSON is built by string concatenation, so
 * FECHAS and LOTERIA are fragments that only become valid once their callers close them.
 */
package es.renleza.elmaravillasandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ResultadosTest extends PruebaBase {
    /**
     * A fechas object keyed by index strings, holding one date, its prize and one hit line. It
     * should render as 01/02/2026: 12,50€ followed by - 1: 14 acierto/s (12,50€).
     */
    private static final String FECHAS =
            "\"fechas\":{\"0\":{\"fecha\":\"01/02/2026\",\"premio\":\"12,50\",\"aciertos\":[{\"act\":\"1\",\"aciertos\":\"14\",\"premio\":\"12,50\"}]}}";
    /**
     * Lottery payload without its closing part; callers append totalPremio and the closing brace.
     * Here fechas is an array, unlike in FECHAS.
     */
    private static final String LOTERIA = "{\"juego\":\"loteria\",\"nSorteo\":\"15\",\"fechas\":[{\"fecha\":\"22/12/2026\"}],"
            + "\"sorteo\":\"Sorteo de Navidad\",\"decimo\":\"01234\",\"premios\":[{\"categoria\":\"1ª\",\"cantidad\":\"20\"}],";

    /**
     * Launches Resultados with the JSON and the QR code QR-77 as extras, naming the activity class
     * explicitly in the intent.
     */
    private static Resultados abrir(String json) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("jsonResultados", json).putExtra("QRCode", "QR-77");
        return Robolectric.buildActivity(Resultados.class, intent.setClassName("es.renleza.elmaravillasandroid",
                Resultados.class.getName())).setup().get();
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private static int visibilidad(Activity actividad, int id) {
        return actividad.findViewById(id).getVisibility();
    }

    /**
     * Builds a prize payload with total 12,50, the given after-tax amount, jornada 7 and FECHAS.
     * For example, conPremio("quiniela", "10,00") gives
     * {"juego":"quiniela","totalPremio":"12,50","totalPremioDespImp":"10,00","jornada":"7","fechas":{...}}.
     */
    private static String conPremio(String juego, String trasImpuestos) {
        return "{\"juego\":\"" + juego + "\",\"totalPremio\":\"12,50\",\"totalPremioDespImp\":\"" + trasImpuestos
                + "\",\"jornada\":\"7\"," + FECHAS + "}";
    }

    @Test
    public void cadaJuegoConPremioPintaSuLogoColorYDesglose() {
        // Each row gives the game name, the expected logo drawable and the expected banner color
        // resource. A 0 marks the euromillones games, whose banner is compared against
        // fondoDelDiseno instead of a resource.
        Object[][] juegos = {
            {"bonoloto", R.drawable.logo_bonoloto, R.color.resultadosPremioBonolotoFondo},
            {"bonoloto_semanal", R.drawable.logo_bonoloto, R.color.resultadosPremioBonolotoFondo},
            {"primitiva", R.drawable.logo_primitiva, R.color.resultadosPremioPrimitivaFondo},
            {"primitiva_semanal", R.drawable.logo_primitiva, R.color.resultadosPremioPrimitivaFondo},
            {"gordo_primitiva", R.drawable.logo_gordo_primitiva, R.color.resultadosPremioGordoFondo},
            {"euromillones", R.drawable.logo_euromillones, 0},
            {"euromillones_semanal", R.drawable.logo_euromillones, 0},
            {"quiniela", R.drawable.logo_quiniela, R.color.resultadosPremioQuinielaFondo},
            {"quinigol", R.drawable.logo_quinigol, R.color.resultadosPremioQuinigolFondo},
        };
        int fondoDelDiseno = 0xFF0D47A1;
        for (Object[] juego : juegos) {
            Resultados actividad = abrir(conPremio((String) juego[0], "10,00"));
            String caso = (String) juego[0];
            ImageView logo = actividad.findViewById(R.id.resultadosLogoJuego);
            // getCreatedFromResId reports which drawable resource the logo was loaded from.
            assertEquals(caso, juego[1], shadowOf(logo.getDrawable()).getCreatedFromResId());
            assertEquals(caso, "¡ENHORABUENA!", texto(actividad, R.id.resultadosMsgRes));
            int fondo = (int) juego[2] == 0 ? fondoDelDiseno : actividad.getColor((int) juego[2]);
            assertEquals(caso, fondo, ((ColorDrawable) actividad.findViewById(R.id.resultadosMsgRes).getBackground()).getColor());
            assertEquals(caso, "12,50€", texto(actividad, R.id.resultadosPremio));
            assertEquals(caso, "Premio tras impuestos: 10,00 €", texto(actividad, R.id.resultadosPremioTrasImpuestos));
            assertEquals(caso, "01/02/2026: 12,50€\n- 1: 14 acierto/s (12,50€)\n", texto(actividad, R.id.resultadosDesglosePremios));
            assertEquals(caso, View.INVISIBLE, visibilidad(actividad, R.id.layoutSinPremio));
            assertEquals(caso, View.VISIBLE, visibilidad(actividad, R.id.resultadosBotonReapuesta));
            // Only quiniela is checked for the Jornada #7 line in resultadosSorteo.
            if (caso.equals("quiniela")) {
                assertEquals("Jornada #7", texto(actividad, R.id.resultadosSorteo));
            }
        }
        // When the after-tax amount equals the total (12,50 for both), the after-tax line must be
        // empty.
        assertEquals("", texto(abrir(conPremio("bonoloto", "12,50")), R.id.resultadosPremioTrasImpuestos));
    }

    /**
     * Closes LOTERIA with totalPremio 20. It expects the draw number with the first date, the draw
     * name, the ticket number, the prize as 20 € with a space, and one breakdown line per premios
     * entry, each starting with a newline.
     */
    @Test
    public void laLoteriaConPremioPintaElSorteoYElDecimo() {
        Resultados actividad = abrir(LOTERIA + "\"totalPremio\":\"20\"}");

        assertEquals(R.drawable.logo_loteria, shadowOf(((ImageView) actividad.findViewById(R.id.resultadosLogoJuego))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Sorteo #15: 22/12/2026", texto(actividad, R.id.resultadosNumSorteo));
        assertEquals("Sorteo de Navidad", texto(actividad, R.id.resultadosSorteo));
        assertEquals("01234", texto(actividad, R.id.resultadosApuesta));
        assertEquals("20 €", texto(actividad, R.id.resultadosPremio));
        assertEquals("\n - 1ª: 20€", texto(actividad, R.id.resultadosDesglosePremios));
        assertEquals(actividad.getColor(R.color.resultadosPremioLoteriaFondo),
                ((ColorDrawable) actividad.findViewById(R.id.resultadosMsgRes).getBackground()).getColor());
    }

    /**
     * A totalPremio of 0 must show layoutSinPremio and hide the prize banner and its decorations
     * for every listed game. For the lottery, the draw, ticket and breakdown views must be hidden
     * as well.
     */
    @Test
    public void sinPremioSeMuestraElBloqueSinPremio() {
        String[] juegos = {"bonoloto", "primitiva", "gordo_primitiva", "euromillones", "quiniela", "quinigol"};
        for (String juego : juegos) {
            Resultados actividad = abrir("{\"juego\":\"" + juego + "\",\"totalPremio\":\"0\"}");
            assertEquals(juego, View.VISIBLE, visibilidad(actividad, R.id.layoutSinPremio));
            for (int id : new int[] {R.id.resultadosMsgRes, R.id.textoTituloInformativo, R.id.cohetes_resultados,
                    R.id.cohetes_resultados2, R.id.tituloResultadosPremio}) {
                assertEquals(juego, View.INVISIBLE, visibilidad(actividad, id));
            }
        }
        Resultados loteria = abrir(LOTERIA + "\"totalPremio\":\"0\"}");
        assertEquals(View.VISIBLE, visibilidad(loteria, R.id.layoutSinPremio));
        for (int id : new int[] {R.id.resultadosMsgRes, R.id.resultadosNumSorteo, R.id.resultadosSorteo,
                R.id.resultadosApuesta, R.id.resultadosDesglosePremios}) {
            assertEquals(View.INVISIBLE, visibilidad(loteria, id));
        }
    }

    /**
     * Each case pairs an input with the error text it must produce. Code -100, and "30" as a
     * string, give the not-yet-available message. -200 shows the payload's own error field, and
     * -300 names the game. A missing or empty game, non-JSON text or an unknown game fall back to
     * the invalid-QR message. The re-bet button must be hidden in every case.
     */
    @Test
    public void losCodigosYLosQrNoValidosMuestranSuMensaje() {
        String noValido = "No se ha podido comprobar el QR ¿Es un QR válido?";
        String noDisponible = "El resultado todavía no está disponible. Inténtalo más tarde";
        String[][] casos = {
            {"{\"juego\":\"bonoloto\",\"code\":-100}", noDisponible},
            {"{\"juego\":\"bonoloto\",\"code\":\"30\"}", noDisponible},
            {"{\"juego\":\"primitiva\",\"code\":-200,\"error\":\"QR caducado\"}", "QR caducado"},
            {"{\"juego\":\"quiniela\",\"code\":-300}", "El juego quiniela no está disponible"},
            {"{\"code\":0}", noValido},
            {"{\"juego\":\"\"}", noValido},
            {"no es json", noValido},
            {"{\"juego\":\"parchis\"}", noValido},
        };
        for (String[] caso : casos) {
            Resultados actividad = abrir(caso[0]);
            assertEquals(caso[0], caso[1], texto(actividad, R.id.resultadosErrorMsg));
            assertEquals(caso[0], View.INVISIBLE, visibilidad(actividad, R.id.resultadosBotonReapuesta));
        }
    }

    /**
     * recreate rebuilds the activity from the same intent, and the prize must still show. Launched
     * with no extras at all, the screen must show the invalid-QR message.
     */
    @Test
    public void sinDatosOAlVolverACrearseNoSeCierra() {
        Intent intent = new Intent().putExtra("jsonResultados", conPremio("bonoloto", "10,00"));
        ActivityController<Resultados> girada = Robolectric.buildActivity(Resultados.class, intent).setup();
        girada.recreate();
        assertEquals("¡ENHORABUENA!", texto(girada.get(), R.id.resultadosMsgRes));

        Resultados sinDatos = Robolectric.buildActivity(Resultados.class).setup().get();
        assertEquals("No se ha podido comprobar el QR ¿Es un QR válido?", texto(sinDatos, R.id.resultadosErrorMsg));
    }

    /**
     * For lottery-p, the screen must start an activity whose QRPartyUrl is the payload URL with
     * &ts= appended. MainActivity launched with that intent must load it exactly as given.
     */
    @Test
    public void lotteryPAbreLaPaginaDeLaPartida() {
        Resultados actividad = abrir("{\"juego\":\"lottery-p\",\"url\":\"https://www.client-venue.example/party.php?id=3\"}");

        Intent abierta = shadowOf(actividad).getNextStartedActivity();
        String url = abierta.getStringExtra("QRPartyUrl");
        assertTrue(url, url.startsWith("https://www.client-venue.example/party.php?id=3&ts="));
        Robolectric.buildActivity(MainActivity.class, abierta).setup();
        assertEquals(url, shadowOf(GadminAPP.webView).getLastLoadedUrl());
    }

    /**
     * Re-bet must start an activity carrying the QR code from abrir and then finish. Relaunching
     * MainActivity with that intent must load play-hub.php with bet=QR-77. Rescan must start
     * QRCode and finish, and the close control must finish too.
     */
    @Test
    public void losBotonesVuelvenAApostarEscaneanOCierran() {
        String portada = Config.getUrlWebView() + "&appVersionCode=5&gMobile=1&app=1&fullVersion=1";
        Resultados actividad = abrir(conPremio("bonoloto", "10,00"));
        actividad.findViewById(R.id.resultadosBotonReapuesta).performClick();
        Intent reapuesta = shadowOf(actividad).getNextStartedActivity();
        assertEquals("QR-77", reapuesta.getStringExtra("QRCode"));
        assertTrue(actividad.isFinishing());
        Robolectric.buildActivity(MainActivity.class, reapuesta).setup();
        assertTrue(shadowOf(GadminAPP.webView).getLastLoadedUrl()
                .startsWith(portada.replace("?", "/play-hub.php?") + "&bet=QR-77&ts="));

        actividad = abrir(conPremio("bonoloto", "10,00"));
        actividad.findViewById(R.id.resultadosBotonRescaneo).performClick();
        assertEquals(QRCode.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(actividad.isFinishing());

        actividad = abrir(conPremio("bonoloto", "10,00"));
        // El control de cierre va delante del logo, con android:onClick="cerrarVistaResultados"
        ((ViewGroup) actividad.findViewById(R.id.resultadosLogoJuego).getParent()).getChildAt(0).performClick();
        assertTrue(actividad.isFinishing());
    }
}
