/*
 * Hosts the site in a VideoEnabledWebView driven by WebInk, which receives the URL lists below and
 * the Disqus header WebView. onCreate picks the start page: the home page, or the article passed
 * on by SplashActivity. Header touches and back presses both delegate to the WebInk built at the
 * end of onCreate. onResume registers the activity as the in-app push listener, whose dialog can
 * load a pushed article.
 */
package com.zensario.app;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zendalin.webink.VideoEnabledWebView;
import com.zendalin.webink.WebInk;

public class MainActivity extends ActionBarActivity implements FcmInAppNotificationResponseManager {


    private VideoEnabledWebView webView;
    private WebInk mWebViewClient;

    public static final String mainURL = "http://www.zensario.com/";
    public static final String pushMainURL = "http://www.zensario.com";
    public static final String headerBannerURL = "http://www.zensario.com/includes/header.html";

    // urls for web loading to decide if the app should open them in app or start a new browser or app
    public static final String[] catchURLs = {
            "http://www.zensario",
            "disqus.com/logout/"};

    /**
     * Links are tested with contains and these are checked first: a match starts the Disqus login
     * flow, remembers the current article and shifts the page down to reveal the header. During
     * the flow, every link stays in the app.
     */
    private String[] disqusCatchURLs = {
            "disqus.com/next/login/?forum=zensario",
            "disqus.com/_ax/google/begin",
            "disqus.com/_ax/twitter/begin",
            "disqus.com/_ax/facebook/begin"};

    /**
     * When a page finishing during the login flow contains any of these, WebInk reloads the
     * remembered article; the bare site address means any finished zensario page ends the flow.
     */
    private String[] disqusCompleteURLs = {
            "http://www.zensario.com",
            "disqus.com/next/login-success/",
            "disqus.com/_ax/google/complete",
            "disqus.com/_ax/twitter/complete",
            "disqus.com/_ax/facebook/complete"};

    public static final String EXTRA_DATA_FCM_ARTICLE_URL = "EXTRA_DATA_FCM_ARTICLE_URL";


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (VideoEnabledWebView) findViewById(R.id.mainWebView);
        Log.d("MainActivity", "onCreate");


        WebView wv = (WebView) findViewById(R.id.disqusBackButton);
        // Every touch is consumed, so the header page never gets clicks or scrolls; lifting a
        // finger leaves the Disqus flow.
        wv.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:

                        mWebViewClient.disqusBackPressed();
                        break;
                }
                return true;
            }
        });
        wv.loadUrl(headerBannerURL);

        String fcmDataArticleUrl = null;
        // A launch without the extra, or with it set to null, falls back to mainURL.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(EXTRA_DATA_FCM_ARTICLE_URL)) {
                fcmDataArticleUrl = getIntent().getExtras().getString(EXTRA_DATA_FCM_ARTICLE_URL);
            }
        }
        //start wv WebInk class
        String urlToOpen = mainURL;
        if (fcmDataArticleUrl != null) {
            Log.d("MainActivity", "fcmDataArticleUrl: "+fcmDataArticleUrl);
            urlToOpen = pushMainURL + fcmDataArticleUrl;
        }
        mWebViewClient = new WebInk(webView, bar, mainURL, catchURLs, disqusCatchURLs, disqusCompleteURLs, this, urlToOpen, wv);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume");
        // Set on every resume, so the latest resumed instance replaces any earlier one as
        // listener.
        AppFirebaseMessagingService.fcmInAppNotificationResponseManager = this;
    }

    @Override
    public void response(String fcmTitle, final FcmDataObject fcmDataObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(fcmTitle);
        // OK loads the article only when one came with the push; otherwise the dialog just shows
        // the title.
        if (fcmDataObject != null && fcmDataObject.getArticleUrl() != null) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    webView.loadUrl(pushMainURL + fcmDataObject.getArticleUrl());
                }
            }).setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.show();
    }



    @Override
    public void onBackPressed() {
        // Finishes only when WebInk reports no Disqus flow, no back history and a current URL
        // containing mainURL; otherwise back stays inside the WebView.
        if (mWebViewClient.backPressedShouldAppQuit()) finish();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the restored history is applied to a WebView on which
        // WebInk has already called loadUrl.
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

}
