package com.zendalin.webink;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/*
 *
 * this is the class that control webView in  mainActivity
 *
 * */
public class WebInk extends WebViewClient{

    private final String mainURL;
    private String userAgent = "-AndroidMobileApp-V";

    private double appVersionNumber = 1.4;

    private final VideoEnabledWebView wV;
    private final String[] catchURLs;
    private String[] disqusCatchURLs;
    private String[] disqusCompleteURLs;
    private View headerWebView;
    private ProgressBar bar;
    private boolean uRLCatching = false;
    private String disqusArticleURLHolder;

    private boolean clearHistory = false;

    private boolean openCloseHeader = false;

    public WebInk(VideoEnabledWebView wv, ProgressBar b, String mURL, String[] cURL, String[] catchDQ, String[] completeDQ, ActionBarActivity act, String uRLToOpen, View headerWb){
        wV = wv;
        bar = b;
        mainURL = mURL;
        catchURLs = cURL;
        disqusCatchURLs = catchDQ;
        disqusCompleteURLs = completeDQ;

        headerWebView = headerWb;
        headerWebView.setVisibility(View.INVISIBLE);

        this.setUserAgent(wV, act);
        this.start(uRLToOpen);

    }



    private void setUserAgent(WebView webView, ActionBarActivity act){

        userAgent = "-AndroidMobileApp-V"+String.valueOf(appVersionNumber);


        /*changes the user agent so we can use the browser version and
        want to tag the mobile app on so we know where the traffic is
        originating*/
        WebSettings webSettings = webView.getSettings();
        String uA = webSettings.getUserAgentString() + userAgent;
        webView.getSettings().setUserAgentString(uA);

    }

    private void start(String uRLToOpen){
        //intialize the progress bar
        bar.setMax(100);

        //makes sure all the interactions happen within our WebInk class
        wV.setWebViewClient(this);

        //Makes JavaScript work for the entire app
        wV.getSettings().setJavaScriptEnabled(true);
        wV.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        //sets up the progress bar
        VideoEnabledWebChromeClient chromeClient = new VideoEnabledWebChromeClient(wV, wV){
            public void onProgressChanged(WebView view, int Progress){
                bar.setProgress(Progress);
            }
        };

        //set the chrome client push updates to the progress bar
        wV.setWebChromeClient(chromeClient);

        // For LOLLIPOP we need some extra settings to enable cookies from third party like Disqus and Twitter

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            wV.getSettings().setAllowUniversalAccessFromFileURLs(false);
            wV.getSettings().setAllowContentAccess(true);
            wV.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wV.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(wV, true);
        }


        //Loads the first URL to be access by users
        wV.loadUrl(uRLToOpen);

        // hide webview for couple sec , and then show it
        wV.setVisibility(View.INVISIBLE);

        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // not use this method
            }

            @Override
            public void onFinish() {
                wV.setVisibility(View.VISIBLE);
            }
        }.start();
}



    public void onLoadResource(WebView view, String url){
        super.onLoadResource(view, url);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url){

        if(!uRLCatching){
            //check the disqus web links to log the user in and return to current article after
            for(String s: disqusCatchURLs){
                if(url.contains(s)){
                    uRLCatching = true;
                    disqusArticleURLHolder = view.getUrl();
                    openCloseHeader = true;
                    return false;
                }
            }

            //checks if we can catch the URL and if so keeps in app
            for(String s: catchURLs){
                if(url.contains(s)){
                    return false;
                }
            }

            //If we don't catch the URL, open in default browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                view.getContext().startActivity(browserIntent);
            } catch (ActivityNotFoundException ex) {
                //no installed app opens this link, so it stays unopened
            }
            return true;
        }

        return false;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        //code to clear the history once after disqus
        if(clearHistory){
            clearHistory = false;
            wV.clearHistory();
        }

        //turns off progress bar when the page has finished loading
        bar.setVisibility(View.INVISIBLE);

        if(view.getVisibility() == View.INVISIBLE){
            view.setVisibility(View.VISIBLE);
        }

        //pushes webview back down to bottom if we reach the Disqus complete URL and ensure that page it back to disqus
        if(uRLCatching){
            for(String s: disqusCompleteURLs){
                if(url.contains(s)){
                    returnFromDisqus();
                    break;
                }
            }
        }

        //marks that the header for disqus is open
        if(openCloseHeader){
            openCloseHeader = false;
            setWebViewUpOrDown(!uRLCatching);
        }


    }

    /*
    * returns to the page the user started commenting on and clears the history.
    * */
    private void returnFromDisqus(){
        //sets up the condition that we changed the clearHistory setup
        clearHistory = true;
        uRLCatching = false;
        final String URL = disqusArticleURLHolder;
        setWebViewUpOrDown(true);

        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        wV.loadUrl(URL);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }.start();
    }

    public void disqusBackPressed(){
        returnFromDisqus();
    }


    private void setWebViewUpOrDown(boolean up){
        int after;
        int before;

        final int afterHolder;

        headerWebView.setVisibility(View.VISIBLE);

        if(up){
            before = 0;
            after = headerWebView.getHeight() * -1;
            afterHolder = 0;
        } else {
            before = 0;
            after = headerWebView.getHeight();
            afterHolder = after;
        }

        TranslateAnimation trans = new TranslateAnimation(0, 0,before, after);
        trans.setDuration(500);

        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.topMargin = afterHolder;
                //set the webview up or down
                wV.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //starts the animations
        wV.startAnimation(trans);
    }

    public boolean backPressedShouldAppQuit() {
            if (uRLCatching) {
                returnFromDisqus();
            } else if (wV.canGoBack()) {
                wV.goBack();
            } else {
                if (wV.getUrl().contains(mainURL)) {
                    return true;
                } else {
                    wV.loadUrl(mainURL);
                }
            }
        return false;
        }

    public void onPageStarted(WebView view, String url, Bitmap favicon){
        super.onPageStarted(view, url, favicon);

        //starts progress bar while the page is loading
        bar.setVisibility(View.VISIBLE);
    }


}
