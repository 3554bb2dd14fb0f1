/*
 * Drives the WebInk client that MainActivity puts on its VideoEnabledWebView by calling its
 * callbacks directly in place of the web engine. It then checks what Robolectric recorded: URLs
 * loaded into the shadow web view, activities started through the application, and delays run by
 * advancing the main looper. Each test begins with a freshly set up MainActivity, and the Disqus
 * tests rely on the client switching modes once LOGIN has been navigated to.
 */
package com.zendalin.webink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zensario.app.MainActivity;
import com.zensario.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/** WebInk as MainActivity creates it, driven the way the web engine and the user drive it. */
@RunWith(RobolectricTestRunner.class)
public class WebInkTest {
    private static final String ARTICLE = "http://www.zensario.com/2016/12/a";
    private static final String OTHER_ARTICLE = "http://www.zensario.com/2016/12/b";
    /**
     * A Disqus login page; once it has been navigated to, the tests expect the banner to show and
     * every link to stay in the app.
     */
    private static final String LOGIN = "https://disqus.com/next/login/?forum=zensario";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private VideoEnabledWebView webView;
    private ShadowWebView shadow;
    private WebInk client;

    @Before
    public void startMainActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        webView = (VideoEnabledWebView) main.findViewById(R.id.mainWebView);
        shadow = shadowOf(webView);
        client = (WebInk) shadow.getWebViewClient();
    }

    /** The web engine's part of following a link that stays in the app. */
    private void navigate(String url) {
        assertFalse(client.shouldOverrideUrlLoading(webView, url));
        // Pushing the URL into the shadow's history after the client declines it, and before the
        // page callbacks, lets later getUrl and goBack calls see it as the current page.
        shadow.pushEntryToHistory(url);
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    private void signInToDisqus() {
        navigate(ARTICLE);
        navigate(LOGIN);
    }

    private void assertArticleLoadsAgainAfterHalfASecond() {
        // Right after the trigger the client is expected to load MainActivity.mainURL. Only after
        // 500 ms of main-looper time does the pre-Disqus article load, so an earlier check still
        // sees mainURL.
        assertEquals(MainActivity.mainURL, shadow.getLastLoadedUrl());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(ARTICLE, shadow.getLastLoadedUrl());
    }

    private Intent nextStartedActivity() {
        // Takes the next queued intent started through the application off its queue, or gives
        // null if none is left, so each intent is seen once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linksStayInTheAppOrOpenTheBrowser() {
        assertFalse(client.shouldOverrideUrlLoading(webView, ARTICLE));
        assertNull(nextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/x"));
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/x", browser.getDataString());
        // The external link leaves the web view's last loaded URL at the start page, so nothing
        // was loaded in the app.
        assertEquals(MainActivity.mainURL, shadow.getLastLoadedUrl());
        // a link that no installed app opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));

        assertFalse(client.shouldOverrideUrlLoading(webView, LOGIN));
        // in Disqus mode every link stays in the app
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/x"));
        assertNull(nextStartedActivity());
    }

    @Test
    public void disqusSignInShowsBannerAndReturnsToTheArticle() {
        View header = main.findViewById(R.id.disqusBackButton);
        signInToDisqus();
        assertEquals(View.VISIBLE, header.getVisibility());

        client.onPageFinished(webView, "https://disqus.com/next/login-success/");
        assertArticleLoadsAgainAfterHalfASecond();
        client.onPageFinished(webView, ARTICLE);
        // The history is cleared once the article reloads, which keeps Back from returning into
        // the Disqus pages.
        assertTrue(shadow.wasClearHistoryCalled());
    }

    @Test
    public void tapOnBannerReturnsToTheArticle() {
        signInToDisqus();
        // A lone ACTION_UP at (0, 0), with no ACTION_DOWN before it, is enough for the banner to
        // send the reader back.
        main.findViewById(R.id.disqusBackButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertArticleLoadsAgainAfterHalfASecond();
    }

    @Test
    public void backGoesBackInHistoryThenQuitsOnTheSite() {
        navigate(ARTICLE);
        navigate(OTHER_ARTICLE);
        main.onBackPressed();
        assertEquals(ARTICLE, webView.getUrl());
        assertFalse(main.isFinishing());

        // With no entry to go back to, Back on a site page finishes the activity.
        webView.clearHistory();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOffTheSiteLoadsTheMainPage() {
        webView.loadUrl("https://example.org/x");
        main.onBackPressed();
        assertEquals(MainActivity.mainURL, shadow.getLastLoadedUrl());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backInDisqusModeReturnsToTheArticle() {
        signInToDisqus();
        main.onBackPressed();
        assertArticleLoadsAgainAfterHalfASecond();
        assertFalse(main.isFinishing());
    }

    @Test
    public void historyIsClearedOnceAfterDisqus() {
        signInToDisqus();
        client.onPageFinished(webView, "https://disqus.com/next/login-success/");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        client.onPageFinished(webView, ARTICLE);

        // Navigating again after the clear builds fresh history. If each finished article cleared
        // it, Back from OTHER_ARTICLE would find nothing and finish the activity.
        navigate(ARTICLE);
        navigate(OTHER_ARTICLE);
        main.onBackPressed();
        assertEquals(ARTICLE, webView.getUrl());
        assertFalse(main.isFinishing());
    }

    @Test
    public void rotationKeepsTheWebViewState() {
        navigate(ARTICLE);
        navigate(OTHER_ARTICLE);
        // Recreation goes through saved instance state, so the new activity's web view must bring
        // back both the current URL and the back entry.
        controller.recreate();
        WebView restored = (WebView) controller.get().findViewById(R.id.mainWebView);
        assertEquals(OTHER_ARTICLE, restored.getUrl());
        restored.goBack();
        assertEquals(ARTICLE, restored.getUrl());
    }

    @Test
    public void fullScreenVideoIsShownAndRemoved() {
        WebChromeClient chrome = shadow.getWebChromeClient();
        View video = new View(main);
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The video is expected inside the main web view itself, and the web view stays visible
        // while the video shows and after it goes.
        assertSame(webView, video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, webView.getVisibility());

        chrome.onProgressChanged(webView, 70);
        assertEquals(70, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
    }
}
