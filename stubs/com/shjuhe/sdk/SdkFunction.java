// Stand-in for the channel SDK's sign-in and billing calls: signs in a guest, keeps each order and
// role report, and answers every payment unpaid unless a test's own call set another outcome.
package com.shjuhe.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.shjuhe.sdk.callback.ExitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkFunction {

    private static final String GUEST_UID = UUID.randomUUID().toString();
    private static final HashMap<String, Object> loginData = new HashMap<>();

    /** True from a login call until its result arrives; login does nothing meanwhile. */
    public static boolean isLogining = false;
    public static final List<Map<String, Object>> orders = new ArrayList<>();
    public static final List<Map<String, Object>> roles = new ArrayList<>();
    /** The next payment's outcome: 4 unpaid; only a test sets 3 (paid) or 5 (cancelled). */
    public static int payResult = 4;
    public static boolean channelExit = false;

    public static void login(Activity activity) {
        if (isLogining) return;
        isLogining = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            isLogining = false;
            loginData.put("uid", GUEST_UID);
            loginData.put("token", UUID.randomUUID().toString());
            ChannelSdkContext.report(0, "guest login");
        });
    }

    public static HashMap<String, Object> getLoginData() {
        return loginData;
    }

    public static void logout() {
        loginData.clear();
        ChannelSdkContext.report(7, "logout");
    }

    public static void pay(HashMap<String, Object> order) {
        orders.add(order);
        ChannelSdkContext.report(payResult, "pay");
        payResult = 4;
    }

    public static void uploadRole(Map<String, Object> report) {
        roles.add(report);
    }

    public static boolean isChannelExit() {
        return channelExit;
    }

    public static void exit(ExitListener listener) {
        new AlertDialog.Builder(ChannelSdk.getInstance().mainActivity)
                .setMessage("Channel exit")
                .setPositiveButton("Exit", (dialog, which) -> listener.onConfirm())
                .setNegativeButton("Back", (dialog, which) -> listener.onCancel())
                .show();
    }
}
