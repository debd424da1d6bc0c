/*
 * Base of every channel sdk: it binds the sdk to one Activity, loads assets/sdk.properties once at
 * construction, and declares the calls Sdk forwards. Each subclass must write the page-facing SDK*
 * calls and the configuration, focus, touch and start-activity hooks, because they are abstract.
 * The other lifecycle hooks default to empty bodies, so a subclass overrides only the ones it
 * uses.
 */
package com.lqhybase.sdklib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Base of a channel's sdk: the game page's calls (SDK*), the activity's lifecycle and start hooks,
 * and the settings that ship in assets/sdk.properties.
 */
public abstract class BaseSdk {

    private static final String TAG = "BaseSdk";
    private static final String PROPERTIES = "sdk.properties";

    private final Activity activity;
    /**
     * A string resource id, resolved on every APP_NAME lookup rather than once, so the name comes
     * from the activity's current resources.
     */
    private final int appNameId;
    private final Properties properties = new Properties();

    public BaseSdk(Activity activity, int appNameId) {
        this.activity = activity;
        this.appNameId = appNameId;
        // Reading through a UTF-8 reader keeps non-Latin values intact, where
        // Properties.load(InputStream) would decode ISO-8859-1. Try-with-resources closes the
        // asset stream even when load throws.
        try (InputStream in = activity.getAssets().open(PROPERTIES)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + PROPERTIES, e);
        }
    }

    public Activity GetActivity() {
        return activity;
    }

    /** A value of assets/sdk.properties; APP_NAME is the app-name string. Empty when missing. */
    public String GetPropertieStr(String key) {
        // Checked before the file, so an APP_NAME key in sdk.properties is never read.
        if ("APP_NAME".equals(key)) {
            return activity.getString(appNameId);
        }
        return properties.getProperty(key, "");
    }

    public abstract void SDKInit();

    public abstract void SDKInfo(String json);

    public abstract void SDKLogin(String params);

    public abstract void SDKLogout(String params);

    public abstract void SDKPay(String params);

    public abstract void SDKUploadRoleInfo(String params);

    public abstract void SDKCommonHandle(String params);

    public abstract void SDKExitGameDlg();

    public void onCreate() {}

    public void onStart() {}

    public void onRestart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onBackPressed() {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onWindowFocusChanged(boolean hasFocus);

    public abstract boolean dispatchTouchEvent(MotionEvent ev);

    /**
     * Start hooks in both overloads, with and without options. Sdk forwards none of them, so
     * callers reach them on the sdk object itself, as the test does through SdkManager.GetSdk().
     */
    public abstract void startActivityForResult(Intent intent, int requestCode, Bundle options);

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract void startActivity(Intent intent);

    public abstract void startActivity(Intent intent, Bundle options);
}
