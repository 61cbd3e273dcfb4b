/*
 * Handles Firebase Cloud Messaging callbacks for the app. A message with a data payload becomes a
 * local notification whose text is the "message" entry and which opens ActivityHome when tapped. A
 * notification payload is only logged. A refreshed token is logged without its value and passed to
 * sendRegistrationToServer, which does nothing.
 */
package com.beltatro.university.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltatro.university.R;
import com.beltatro.university.activity.ActivityHome;

//La classe si basa sull'esempio contensuto nel sito https://firebase.google.com/docs/cloud-messaging/android/receive
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Il seguente metodo si occupa di visualizzare il messaggio ricevuta
     *
     * @param remoteMessage Oggetto che contiene il messaggio
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Only the "message" key is read and other data keys are ignored. If that key is
            // absent, the notification is built with null text.
            sendNotification( remoteMessage.getData().get("message"));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Nothing is built from a notification payload here; its body only goes to the debug
            // log.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    //si occupa di convertire ottenre il nuovo token,
    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }


    private void handleNow() {                      //non utilizzata
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Non effettua alcuna operazione.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

    }



    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) { //questo metodo crea la notifica contenete la stringa
        NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //il click sulla notifica riapre ActivityHome
        int notificationId = 1;                         //stiamo assumendo che il mesaggio abbia id 1
        Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
        // NEW_TASK is required because the activity is started from a service context. CLEAR_TOP
        // brings an existing ActivityHome to the front and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PendingIntent request code reuses the notification id, so each message creates the
        // same PendingIntent slot.
        int requestID = notificationId;
        // FLAG_IMMUTABLE stops other apps that receive this PendingIntent from changing its
        // intent. Android 12 and later require every PendingIntent to declare whether it is
        // mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestID, intent, PendingIntent.FLAG_IMMUTABLE);



        //questo serve per avere suoni
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This string is passed to the builder as the notification channel id, and the
        // notification is posted to that channel.
        String id="898989";
        //costruzione della notifica
        Notification notificationBuilder = new NotificationCompat.Builder(getBaseContext(), id)
                .setSmallIcon(R.drawable.ic_launcher)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setSound(soundUri)
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setContentText(messageBody)
                .setTicker(messageBody)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        Log.e("Gcm","Creata notifica");

        // Because the id is the constant 1, each new message replaces the earlier notification and
        // only the latest one is visible. setAutoCancel removes it when the user taps it.
        notificationManager.notify(notificationId, notificationBuilder);
    }
}
