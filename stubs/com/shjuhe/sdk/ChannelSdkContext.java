// Stand-in for the channel SDK's activity bridge: keeps the result listener, logs each lifecycle
// call so a run sees it arrive, and starts activities on the activity given.
package com.shjuhe.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import java.util.HashMap;

public class ChannelSdkContext {

    private static final String TAG = "ChannelSdkContext";
    private static ChannelSdkListener listener;

    public static void init(Activity activity, ChannelSdkListener listener) {
        ChannelSdkContext.listener = listener;
        report(15, "init success");
    }

    /** Hands a result to the listener on the main thread. */
    static void report(int code, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(code, msg, new HashMap<>()));
    }

    private static void log(String call, Activity activity) {
        Log.i(TAG, call + " " + activity.getClass().getSimpleName());
    }

    public static void onStart(Activity activity) { log("onStart", activity); }

    public static void onRestart(Activity activity) { log("onRestart", activity); }

    public static void onResume(Activity activity) { log("onResume", activity); }

    public static void onPause(Activity activity) { log("onPause", activity); }

    public static void onStop(Activity activity) { log("onStop", activity); }

    public static void onDestroy(Activity activity) { log("onDestroy", activity); }

    public static void onBackPressed(Activity activity) { log("onBackPressed", activity); }

    public static void onNewIntent(Activity activity, Intent intent) { log("onNewIntent", activity); }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        log("onRequestPermissionsResult", activity);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        log("onConfigurationChanged", activity);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        log("onWindowFocusChanged", activity);
    }

    public static void dispatchTouchEvent(Activity activity, MotionEvent ev) { log("dispatchTouchEvent", activity); }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }
}
