package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the venue's servers (app-services.example and client-venue.example), which can't
 * be reached here: a small HTTP server on 127.0.0.1 that serves the domain list, the client
 * domains and the active language codes from the files in stubs/datos. Once started, the app's
 * https requests to those hosts are routed to it; any other https host has no network here.
 * The port comes from the system property stubs.puerto (0, the default, takes a free one).
 */
public final class ServidorSimulado {
    private static final List<String> HOSTS = Arrays.asList(
            "app-services.example", "client-venue.example", "www.client-venue.example");
    private static final String PROPIEDAD_ACTIVO = "stubs.puerto.activo";

    private ServidorSimulado() {
    }

    /** Starts the server and the https routing once per JVM; returns the port it listens on. */
    public static synchronized int arrancar() throws IOException {
        String activo = System.getProperty(PROPIEDAD_ACTIVO);
        if (activo != null) {
            return Integer.parseInt(activo);
        }
        int puerto = Integer.parseInt(System.getProperty("stubs.puerto", "0"));
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", ServidorSimulado::atender);
        servidor.start();
        int real = servidor.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocolo -> "https".equals(protocolo) ? new Redireccion(real) : null);
        System.setProperty(PROPIEDAD_ACTIVO, String.valueOf(real));
        return real;
    }

    private static void atender(HttpExchange peticion) throws IOException {
        String ruta = peticion.getRequestURI().getPath();
        String consulta = peticion.getRequestURI().getRawQuery();
        String cuerpo = null;
        String tipo = "text/plain; charset=utf-8";
        if (ruta.equals("/webservice/dominios_app.dat")) {
            cuerpo = leer("dominios_app.dat");
        } else if (ruta.equals("/webservice/dominiosclientes.php") && consulta != null
                && consulta.startsWith("id_cliente=")) {
            Properties clientes = new Properties();
            clientes.load(new StringReader(leer("clientes.properties")));
            String dominio = clientes.getProperty(consulta.substring("id_cliente=".length()), "");
            cuerpo = "{\"message\":\"" + dominio + "\"}";
            tipo = "application/json";
        } else if (ruta.equals("/panel/ajax.php") && "idAcc=getActiveLanguageCodes".equals(consulta)) {
            cuerpo = leer("idiomas.json").trim();
            tipo = "application/json";
        }
        byte[] datos = (cuerpo == null ? "No encontrado" : cuerpo).getBytes(StandardCharsets.UTF_8);
        peticion.getResponseHeaders().set("Content-Type", tipo);
        peticion.sendResponseHeaders(cuerpo == null ? 404 : 200, datos.length);
        try (OutputStream out = peticion.getResponseBody()) {
            out.write(datos);
        }
    }

    private static String leer(String fichero) throws IOException {
        try (InputStream in = ServidorSimulado.class.getResourceAsStream("/stubs/" + fichero)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Sends https requests for the venue's hosts to the local server, with the same path and query. */
    private static final class Redireccion extends URLStreamHandler {
        private final int puerto;

        Redireccion(int puerto) {
            this.puerto = puerto;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!HOSTS.contains(url.getHost().toLowerCase())) {
                throw new IOException("Sin red para " + url.getHost());
            }
            return new URL("http", "127.0.0.1", puerto, url.getFile()).openConnection();
        }
    }
}
