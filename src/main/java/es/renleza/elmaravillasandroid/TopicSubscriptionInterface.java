/*
 * Callback that suscribirse runs after the language list is parsed.
 */
package es.renleza.elmaravillasandroid;

public interface TopicSubscriptionInterface{
    public void onSuccess();
}
