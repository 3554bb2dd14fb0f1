/*
 * Resolves an optional article URL from the launch intent, then after a two-second delay starts
 * MainActivity with it and finishes. Two sources are checked in order: a plain article_url extra,
 * then the JSON that AppFirebaseMessagingService attaches to its notification intent. The delayed
 * start is posted on a Handler that onDestroy clears. Topic subscription runs on its own thread on
 * each launch and does not hold up the splash.
 */
package com.zensario.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

/**
 * Entry activity: subscribes to the breaking news topic and forwards to MainActivity,
 * passing on the article of a clicked FCM notification, which may be null.
 */
public class SplashActivity extends AppCompatActivity {

    public static final String EXTRA_DATA_FOR_FCM_CLICK_ACTION = "EXTRA_DATA_FOR_FCM_CLICK_ACTION";

    /**
     * Created while the activity is built on the main thread, so its Runnable runs on the main
     * thread too.
     */
    private final Handler handler = new Handler();

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        registerToBreakingNews();

        String fcmDataArticleUrl = null;
        if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("article_url")) {
                    fcmDataArticleUrl = getIntent().getExtras().getString("article_url");
                    // Removing the extra means later reads of this activity's intent no longer see
                    // it.
                    getIntent().removeExtra("article_url");
                } else if (getIntent().getExtras().containsKey(EXTRA_DATA_FOR_FCM_CLICK_ACTION)) {
                    FcmDataObject fcmDataObject = new Gson().fromJson(
                            getIntent().getExtras().getString(EXTRA_DATA_FOR_FCM_CLICK_ACTION), FcmDataObject.class);
                    // fromJson returns null for the JSON text null, which is what a notification
                    // without article data carries.
                    if (fcmDataObject != null) fcmDataArticleUrl = fcmDataObject.getArticleUrl();
                } else {
                    Log.d("SplashActivity", "key not exists");
                }
        } else {
            Log.d("SplashActivity", "extras null ");
        }


        final String finalFcmDataArticleUrl = fcmDataArticleUrl;
        // show the splash screen for two seconds before opening MainActivity
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // A null URL still creates the extra, and MainActivity treats that the same as no
                // extra.
                intent.putExtra(MainActivity.EXTRA_DATA_FCM_ARTICLE_URL, finalFcmDataArticleUrl);
                startActivity(intent);
                finish();
            }
        }, 2000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a splash left or rotated during the delay opens no MainActivity
        handler.removeCallbacksAndMessages(null);
    }

    private void registerToBreakingNews() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("SplashActivity", "subScribeAndUnScribeForBreakingNews");
                // Any exception thrown here is logged and ignored, so a subscription failure never
                // blocks the splash.
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("BreakingNews");
                } catch (Exception ex) {
                    Log.d("SplashActivity", "subScribeAndUnScribeForBreakingNews : " + ex);
                }
            }
        }).start();
    }

}
