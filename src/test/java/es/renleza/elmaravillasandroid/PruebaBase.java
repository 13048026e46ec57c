package es.renleza.elmaravillasandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServidorSimulado;

/** Arranca el servidor simulado y espera a las respuestas que llegan al hilo principal. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    @BeforeClass
    public static void arrancarServidor() throws Exception {
        ServidorSimulado.arrancar();
    }

    /** Procesa el hilo principal hasta que se cumple la condición (10 s como mucho). */
    static boolean esperar(BooleanSupplier condicion) throws InterruptedException {
        long fin = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
