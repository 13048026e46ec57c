/*
 * Receives Firebase Cloud Messaging events. A refreshed registration token goes to TokenManager
 * for storage, and each incoming message's data payload becomes a system notification.
 * onMessageReceived makes sure the default channel exists and checks the posting permission where
 * the platform needs it. It then posts what getNotificationCompat builds under the fixed id 10001,
 * so a newer message replaces the one still shown. The builder reads the title, body, url and
 * image keys of the data map: the url rides on the tap intent to MainActivity, and the image is
 * downloaded for the large icon and the expanded picture.
 */
package es.renleza.elmaravillasandroid;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    // onNewToken -> on Token Refresh
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Guarda el token en TokenManager
        TokenManager.saveToken(token);
        Log.d("MyFirebaseMessagingService", "Nuevo token FCM guardado");
    }

    // Handle incoming messages
    @Override //on Message Received
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Notification", "Notification Received!");

        // Channels exist only from Android 8.0 (API 26); below that the notification is posted
        // through NotificationManagerCompat without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    "Notificaciones generales",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            channel.setDescription("The default channel of the app");

            NotificationManager manager = getSystemService(NotificationManager.class);
            // This runs on every message; creating a channel whose id already exists does not add
            // a second one, so this just ensures the channel is there before notify.
            manager.createNotificationChannel(channel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Hay que checkear el permiso de notificaciones
                // From Android 13, posting needs the runtime POST_NOTIFICATIONS grant; without it
                // the message produces no notification, only the log line above.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // No tenemos los permisos necesarios, entonces no vamos a hacer nada ...
                } else {
                    // Tenemos los permisos necesarios y podemos enviar notificaciones
                    manager.notify(
                            10001,
                            getNotificationCompat(remoteMessage).setChannelId(getString(R.string.default_notification_channel_id)).build()
                    );
                }

            } else {
                // Android 8 to 12 need no runtime grant, so the notification is posted directly.
                manager.notify(
                        10001,
                        getNotificationCompat(remoteMessage).setChannelId(getString(R.string.default_notification_channel_id)).build()
                );
            }

        } else {
            // Before Android 8, the channel id given to the builder is ignored.
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            manager.notify(10001, getNotificationCompat(remoteMessage).build());
        }
    }

    private NotificationCompat.Builder getNotificationCompat(RemoteMessage remoteMessage){
        String notificationURL = "";
        try{
            // A missing "url" key makes get return null and toString throw; the catch leaves
            // notificationURL empty, so no urlRedirect extra is added.
            notificationURL = remoteMessage.getData().get("url").toString();
        } catch (Exception ex){
        }

        Intent intent = new Intent(this, MainActivity.class);
        if(!notificationURL.isEmpty()){
            intent.putExtra("urlRedirect", notificationURL);
        }
        // NEW_TASK together with CLEAR_TASK makes a tap start MainActivity in a cleared task, as
        // its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // UPDATE_CURRENT: la notificación 10001 se reemplaza y su intent debe llevar la url del último mensaje
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        // Extras are not compared when PendingIntents are matched, so every message maps to this
        // one slot with request code 0. FLAG_IMMUTABLE gives the mutability flag Android 12 and
        // later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

        Bitmap image = null;

        try {
            // Any failure here (no "image" key, malformed URL, network error) is swallowed and
            // image stays null; decodeStream also returns null for data it cannot decode.
            URL urlImage = new URL(remoteMessage.getData().get("image").toString());
            HttpURLConnection connection = (HttpURLConnection) urlImage.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                image = BitmapFactory.decodeStream(input);
            } finally {
                // This runs after try-with-resources has closed the stream, whether or not
                // decoding succeeded.
                connection.disconnect();
            }

        } catch (Exception excepcion) {
        }

        // Title and body come straight from the data map and are null when the keys are missing.
        // The big-text style lets a long body show in full when expanded. PRIORITY_HIGH matters
        // only before Android 8, where channel importance does not exist.
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.icono)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setLargeIcon(image)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(remoteMessage.getData().get("title")).bigText(remoteMessage.getData().get("body")));


        // With a picture, BigPictureStyle replaces the big-text style set above, so the expanded
        // view shows the image instead of the full body; bigLargeIcon(null) hides the large icon
        // while expanded.
        if(image != null){
            notificationCompatBuilder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(image)
                            .bigLargeIcon(null)
            );
        }

        return notificationCompatBuilder;
    }

}
