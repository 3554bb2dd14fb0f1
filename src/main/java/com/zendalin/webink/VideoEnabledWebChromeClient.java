/*
 * Swaps a page's full-screen view in and out of the activity. onShowCustomView hides
 * activityNonVideoView and adds the given view to activityVideoView at full size. onHideCustomView
 * undoes those steps, then reports through the callback saved at show time. Both calls share
 * videoView and videoViewCallback.
 */
package com.zendalin.webink;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/*
 * shows a page's full-screen video view in activityVideoView in place of activityNonVideoView
 * */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private View videoView;
    private CustomViewCallback videoViewCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no shown view, including a second hide in a row, returns here, so
        // onCustomViewHidden runs at most once per shown view.
        if (videoView == null) return;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        videoView = null;
        videoViewCallback.onCustomViewHidden();
    }
}
