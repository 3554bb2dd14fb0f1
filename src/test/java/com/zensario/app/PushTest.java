/*
 * Feeds push messages to AppFirebaseMessagingService by building the service with Robolectric and
 * calling onMessageReceived directly, then follows each message to the article it opens. With
 * MainActivity in front, the message shows as a dialog whose positive button loads the article.
 * With no running app processes reported, it becomes a notification whose tap intent goes through
 * SplashActivity.
 */
package com.zensario.app;

import static com.zensario.app.LaunchTest.loadedUrl;
import static com.zensario.app.LaunchTest.startFromSplash;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A push message reaches the reader, in the app or as a notification, and opens its article. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static void deliver(Map<String, String> data) {
        // Every message comes from the BreakingNews topic with the title "Storm warning" and no
        // body, so the tests expect that title as the dialog message and the notification text.
        RemoteMessage message = new RemoteMessage("/topics/BreakingNews", data,
                new RemoteMessage.Notification("Storm warning", null));
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(message);
        // Runs the tasks the service left on the main looper before the test checks the outcome.
        ShadowLooper.idleMainLooper();
    }

    private static Notification sendInBackground(Map<String, String> data) {
        Context context = RuntimeEnvironment.getApplication();
        // An empty process list makes the app look not running, which sends the message down the
        // notification path.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        deliver(data);
        assertEquals(1, posted().size());
        return posted().get(0);
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageInFrontShowsDialogThatOpensTheArticle() {
        // A MainActivity set up directly, with no splash, stands for the app being in front.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        deliver(Collections.singletonMap("article_url", "/2016/12/storm"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storm warning", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://www.zensario.com/2016/12/storm", loadedUrl(main));
    }

    @Test
    public void messageInBackgroundPostsNotificationThatOpensTheArticle() {
        Notification notification = sendInBackground(Collections.singletonMap("article_url", "/2016/12/storm"));
        // The notification title is the app name, and the message title becomes its text.
        assertEquals("Zensario", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Storm warning", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap opens SplashActivity rather than MainActivity, so the article path travels through
        // the splash hand-off.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://www.zensario.com/2016/12/storm", loadedUrl(startFromSplash(tap)));
    }

    @Test
    public void twoNotificationsOpenTheirOwnArticles() throws Exception {
        sendInBackground(Collections.singletonMap("article_url", "/2016/12/storm"));
        // Two milliseconds pass before the second message, which reuses the background state set
        // by the first call. Each notification's tap intent must still carry its own article.
        Thread.sleep(2);
        deliver(Collections.singletonMap("article_url", "/2016/12/flood"));
        Set<String> opened = new HashSet<>();
        for (Notification notification : posted()) {
            opened.add(loadedUrl(startFromSplash(shadowOf(notification.contentIntent).getSavedIntent())));
        }
        assertEquals(new HashSet<>(Arrays.asList("http://www.zensario.com/2016/12/storm",
                "http://www.zensario.com/2016/12/flood")), opened);
    }

    @Test
    public void messageWithoutDataOpensTheFrontPage() {
        Notification notification = sendInBackground(Collections.<String, String>emptyMap());
        // Without data, the message text is still set as big text, and the tap falls back to the
        // front page.
        assertEquals("Storm warning", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("http://www.zensario.com/", loadedUrl(startFromSplash(tap)));
    }
}
