/*
 * Handles push messages and token changes. A new token is saved through Common, and a query is
 * then sent so it reaches the server. Each data message's "message" value becomes the notification
 * text, and its "notId" value sets the notification id. A message with the same id replaces the
 * earlier notification, and one without an id reuses the last id this service saw. Tapping a
 * notification opens StartActivity with a back stack, and on Android O and later a high-importance
 * channel "channel-01" is created before posting.
 */
package com.tallarix.livefootballresults;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Starts at 0 and keeps the last received id, so messages without "notId" overwrite the same
     * notification.
     */
    private int notId = 0;

    @Override
    public void onNewToken(String token) {
        Common.getInstance(getApplicationContext()).saveToken(token);
        Common.sendJSONData(Common.createQuery());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String message = remoteMessage.getData().get("message"), notIdString = remoteMessage.getData().get("notId");
        // Example: "notId" of "7" posts under id 7 and replaces any notification already shown
        // with id 7.
        if(notIdString != null)
            notId = Integer.parseInt(notIdString);

        sendNotification(message);

    }


    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP brings back an existing StartActivity and closes the activities above it,
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The parent stack gives the opened screen a back stack that matches the app's hierarchy.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(StartActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Context context = getApplicationContext();
        CharSequence name = getString(R.string.notifications);
        String id = "channel-01";

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are required from Android O; creating a channel with an existing id does not
        // add a second one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The id decides whether this replaces an existing notification or adds a new one.
        notificationManager.notify(notId, notificationBuilder.build());

    }
}
