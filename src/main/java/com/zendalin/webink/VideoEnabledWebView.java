package com.zendalin.webink;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/*
 * the web view of mainActivity, whose full-screen videos VideoEnabledWebChromeClient shows
 * */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
