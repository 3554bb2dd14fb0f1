/*
 * Turns incoming Firebase push messages into either an in-app dialog or a system notification.
 * onMessageReceived pulls an optional article_url from the data payload. Only when a notification
 * payload is present does it hand that payload's title to sendNotification. sendNotification asks
 * Utils whether the app process is in the foreground. If it is, it posts a call on the static
 * listener that MainActivity registers in onResume; otherwise it posts a notification whose tap
 * opens SplashActivity with the article data as JSON.
 */
package com.zensario.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONObject;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = AppFirebaseMessagingService.class.getSimpleName();

    /**
     * Static hook shared with MainActivity, which assigns itself here in onResume; while it is
     * null, a foreground message produces nothing at all.
     */
    public static FcmInAppNotificationResponseManager fcmInAppNotificationResponseManager;


    public AppFirebaseMessagingService() {
        super();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        FcmDataObject fcmDataObject = null;
        // Payload keys other than article_url are ignored; a missing key makes getString throw,
        // which is caught so the message still goes out with null article data.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                String articleUrl = jsonObject.getString("article_url");
                fcmDataObject = new FcmDataObject(articleUrl);
            } catch (Exception ex) {
                Log.d(TAG, " remote msg data ex: " + ex);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification body: " + remoteMessage.getNotification().getBody());

            // The notification title, not its body, is what gets passed on as the message text.
            sendNotification(this, remoteMessage.getNotification().getTitle(), fcmDataObject);
        }
    }


    /**
     * Runs on the caller's thread, so the foreground branch reposts to the main looper before the
     * listener builds its UI.
     */
    public static void sendNotification(final Context context, final String messageBody, final FcmDataObject fcmDataObject) {
        boolean isAppInForeground = Utils.isAppOnForeground(context);
        if (isAppInForeground) {
            Log.d(TAG, "sendNotification app in foreground");
            if (fcmInAppNotificationResponseManager != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        fcmInAppNotificationResponseManager.response(messageBody, fcmDataObject);
                    }
                };
                mainHandler.post(myRunnable);
            }

        } else {

            Log.d(TAG, "sendNotification app in background");
            Intent intent = new Intent(context, SplashActivity.class);
            // A null fcmDataObject serializes to the JSON text null, which SplashActivity's Gson
            // read turns back into null.
            intent.putExtra(SplashActivity.EXTRA_DATA_FOR_FCM_CLICK_ACTION, new Gson().toJson(fcmDataObject));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // intValue keeps only the low 32 bits of the millisecond clock, so the id may be
            // negative, and two ids collide only when posted about 49.7 days apart to the
            // millisecond.
            int notificationId = Long.valueOf(System.currentTimeMillis()).intValue();
            // a request code of its own keeps each notification's article
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // The app name serves as the title both collapsed and in the expanded big-text view,
            // with messageBody as the text in both.
            String title =  context.getString(R.string.app_name);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);


            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(messageBody);
            bigStyle.setBigContentTitle(title);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title)
                    .setStyle(bigStyle)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setLights(Color.RED, 3000, 3000)
                    // make notification visible on the lock screen
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Auto-cancel removes the notification once tapped, and the one-shot pending intent
            // can be sent only once.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
        }
    }


}
