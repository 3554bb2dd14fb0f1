/*
 * Starts the app as the launcher does and checks the hand-off from SplashActivity to MainActivity.
 * The splash shows its title, subscribes to the BreakingNews topic and, after two seconds of
 * main-looper time, starts MainActivity and finishes. MainActivity then sets up its web views and
 * loads the front page or a pushed article. startFromSplash and loadedUrl are static so PushTest
 * can reuse them.
 */
package com.zensario.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app starts from its launcher activity and opens the site. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts SplashActivity with the given intent, waits out the splash and starts the MainActivity it asks for. */
    public static MainActivity startFromSplash(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash's start of MainActivity waits on the main looper, so it happens only once the
        // looper is moved on two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the splash's intent carries its extras, such as the article
        // URL, into the new activity.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    public static String loadedUrl(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.mainWebView)).getLastLoadedUrl();
    }

    @Test
    public void launchShowsSplashSubscribesAndOpensMainActivityAfterTwoSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        assertEquals("Zensario", ((TextView) content.getChildAt(0)).getText().toString());
        // The loop polls up to 200 times at 10 ms, about two seconds of real time, so a
        // subscription made off the test thread still counts.
        for (int i = 0; i < 200 && !FirebaseMessaging.getInstance().getTopics().contains("BreakingNews"); i++) {
            Thread.sleep(10);
        }
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("BreakingNews"));

        // At 1900 ms no start has happened yet, while the next 100 ms bring it, so the delay is
        // over 1900 ms and at most 2000 ms.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The article extra is present even though the launch intent carried none.
        assertTrue(next.hasExtra(MainActivity.EXTRA_DATA_FCM_ARTICLE_URL));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rotationDuringSplashOpensMainActivityOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Recreation during the wait must not leave two pending starts. After two seconds exactly
        // one MainActivity intent is queued, and the next call gives null.
        controller.recreate();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mainActivityOpensTheSite() {
        MainActivity main = startFromSplash(new Intent());
        WebView webView = (WebView) main.findViewById(R.id.mainWebView);
        WebView header = (WebView) main.findViewById(R.id.disqusBackButton);
        ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBar);

        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals("http://www.zensario.com/", loadedUrl(main));
        assertTrue(webView.getSettings().getUserAgentString().endsWith("-AndroidMobileApp-V1.4"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Robolectric's cookie manager keeps no third-party setting; the same branch sets mixed content
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, webView.getSettings().getMixedContentMode());
        // The banner web view loads its header page at once but stays invisible until Disqus mode.
        assertEquals("http://www.zensario.com/includes/header.html", shadowOf(header).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, header.getVisibility());

        // The main web view stays hidden for the first two seconds and shows only once the looper
        // moves past them.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The progress bar shows when a page starts, follows the chrome client's progress and
        // hides again when the page finishes.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://www.zensario.com/", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.zensario.com/");
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void pushedArticleOpensInMainActivity() {
        MainActivity main = startFromSplash(new Intent().putExtra("article_url", "/2016/12/a-story"));
        assertEquals("http://www.zensario.com/2016/12/a-story", loadedUrl(main));
    }
}
