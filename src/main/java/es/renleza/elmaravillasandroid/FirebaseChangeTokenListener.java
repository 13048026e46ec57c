/*
 * Callback contract for receiving a changed Firebase token string.
 */
package es.renleza.elmaravillasandroid;

public interface FirebaseChangeTokenListener {
    void onFirebaseTokenChange(String token);
}
