/*
 * Routes the activity's SDK calls and lifecycle events to the BaseSdk that SdkManager currently
 * holds. initContext must run first: it builds the sdk class by reflection and stores it in
 * SdkManager's static slot. Each forwarding method looks that slot up again on every call rather
 * than caching it, so whatever SdkManager.SetSdk last stored, null included, decides where the
 * next call goes. The singleton carries no state of its own; all shared state lives in SdkManager.
 */
package com.lqhybase.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lqhybase.sdklib.BaseSdk;
import com.lqhybase.sdklib.SdkManager;

/**
 * The activity's entry to the shell's SDK layer. initContext makes the current sdk; every other call
 * is handed to it, and does nothing while there is none.
 */
public class Sdk {

    /**
     * Made eagerly and without fields, so callers of getInstance share only the forwarding, never
     * any state.
     */
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    /** Makes sdkClass through its (Activity) constructor and makes it the current sdk. */
    public static void initContext(Activity activity, Class<? extends BaseSdk> sdkClass, Bundle savedInstanceState) {
        try {
            // getConstructor finds only a public constructor taking exactly one Activity.
            // BaseSdk's own constructor takes (Activity, int), so each subclass must declare such
            // an (Activity) constructor itself.
            SdkManager.SetSdk(sdkClass.getConstructor(Activity.class).newInstance(activity));
        } catch (ReflectiveOperationException e) {
            // Every reflective failure becomes an unchecked error, including an exception thrown
            // inside the constructor, which arrives wrapped as InvocationTargetException. SetSdk
            // is then never reached, so SdkManager keeps whatever sdk it held before.
            throw new IllegalStateException("Cannot create " + sdkClass.getName(), e);
        }
    }

    private static BaseSdk sdk() {
        return SdkManager.GetSdk();
    }

    public void SDKInfo(String params) { if (sdk() != null) sdk().SDKInfo(params); }

    public void SDKLogin(String params) { if (sdk() != null) sdk().SDKLogin(params); }

    public void SDKLogout(String params) { if (sdk() != null) sdk().SDKLogout(params); }

    public void SDKPay(String params) { if (sdk() != null) sdk().SDKPay(params); }

    public void SDKUploadRoleInfo(String params) { if (sdk() != null) sdk().SDKUploadRoleInfo(params); }

    public void SDKCommonHandle(String params) { if (sdk() != null) sdk().SDKCommonHandle(params); }

    public void SDKExitGameDlg() { if (sdk() != null) sdk().SDKExitGameDlg(); }

    public void onCreate() { if (sdk() != null) sdk().onCreate(); }

    public void onStart() { if (sdk() != null) sdk().onStart(); }

    public void onRestart() { if (sdk() != null) sdk().onRestart(); }

    public void onResume() { if (sdk() != null) sdk().onResume(); }

    public void onPause() { if (sdk() != null) sdk().onPause(); }

    public void onStop() { if (sdk() != null) sdk().onStop(); }

    public void onDestroy() { if (sdk() != null) sdk().onDestroy(); }

    public void onBackPressed() { if (sdk() != null) sdk().onBackPressed(); }

    public void onNewIntent(Intent intent) { if (sdk() != null) sdk().onNewIntent(intent); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdk() != null) sdk().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (sdk() != null) sdk().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (sdk() != null) sdk().onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) { if (sdk() != null) sdk().onWindowFocusChanged(hasFocus); }

    public void dispatchTouchEvent(MotionEvent ev) { if (sdk() != null) sdk().dispatchTouchEvent(ev); }
}
