/*
 * Reads device identifiers through the activity of the sdk that SdkManager holds, looking it up on
 * every call. Sdk.initContext must therefore have run first; with no sdk set, context() throws
 * NullPointerException.
 */
package com.lqhybase.sdklib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Device values for the current sdk's activity. */
public class PlatformUtil {

    private static Context context() {
        return SdkManager.GetSdk().GetActivity();
    }

    public static String GetDeviceId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The subscriber id; empty where the phone permission is not granted or the system refuses it. */
    public static String GetImsi() {
        if (context().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            return ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String GetMacAddress() {
        // WifiManager is taken from the application context, not the activity, so the service is
        // not tied to the activity's lifetime.
        WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }
}
