/*
 * Runs MainActivity under Robolectric with SdkFunction, ChannelSdkContext and EgretNativeAndroid
 * classes that record calls instead of reaching a channel or a renderer. The tests play the game
 * page's calls through the interfaces the activity registers on the runtime, then check what comes
 * back to the game, what SdkFunction records and what the screen shows. Each test builds a fresh
 * activity in start(), which sets the GL ES version before building and first clears SdkFunction's
 * static lists. Answers reach the game only after the main looper runs what was posted, so page()
 * idles after every call.
 */
package com.quadavo.mxxy.outcenternative;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lqhybase.sdklib.SdkManager;
import com.shjuhe.sdk.ChannelSdk;
import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.ChannelSdkListener;
import com.shjuhe.sdk.SdkFunction;
import com.sum.wsdk.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Pay message with numeric roleId and serverId but a string price; the amount is expected back
     * as the number 6. aMissingOrBadFieldSendsNothing edits the exact substrings "roleId":42, and
     * "6". Changing them here turns those edits into no-ops, and that test then fails on the
     * recorded order.
     */
    private static final String PAY = "{\"serverId\":3,\"productName\":\"Gems\",\"productId\":\"gem60\",\"cpOrderId\":\"o-1\","
            + "\"productDesc\":\"60 gems\",\"productPrice\":\"6\",\"uid\":\"u\",\"extra\":\"x\",\"roleName\":\"Li\","
            + "\"roleId\":42,\"roleLevel\":\"17\",\"serverName\":\"S3\"}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Read from MainActivity's static nativeAndroid field, which every newly built MainActivity
     * overwrites; withoutGlEs2OnlyToasts reads it again for its second activity.
     */
    private EgretNativeAndroid runtime;

    @Before
    public void start() {
        // Must come before buildActivity, because checkGlEsVersion compares reqGlEsVersion against
        // 0x20000 during setup and this value passes.
        setGlEsVersion(0x20000);
        // orders and roles are static, so without this an earlier test's entries would still be
        // there.
        SdkFunction.orders.clear();
        SdkFunction.roles.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        runtime = ReflectionHelpers.getStaticField(MainActivity.class, "nativeAndroid");
        // Runs what setup posted, such as the code 15 result that ChannelSdkContext.init hands to
        // the listener.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void resetChannel() {
        // Only backKeyShowsTheExitDialogOrTheChannels sets this; if it stayed true, a later back
        // key would open SdkFunction's exit dialog. payResult needs no reset, because pay puts it
        // back to 4 itself.
        SdkFunction.channelExit = false;
    }

    private static void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        Context context = RuntimeEnvironment.getApplication();
        // EgretNativeAndroid.checkGlEsVersion reads this configuration info from the shadow
        // ActivityManager.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Plays the page's call, then lets the main thread run what it posted. */
    private void page(String name, String message) {
        // callFromGame looks the name up among the interfaces MainActivity registered; a name that
        // was never registered throws NullPointerException here.
        runtime.callFromGame(name, message);
        shadowOf(getMainLooper()).idle();
    }

    /** The messages sent to the game under name, in order. */
    private List<String> sent(String name) {
        List<String> messages = new ArrayList<>();
        for (String[] m : runtime.sentToGame) if (m[0].equals(name)) messages.add(m[1]);
        return messages;
    }

    /**
     * Role JSON with every field filled. roleCreateTime is in seconds, and roleLevel is a number
     * here, while PAY carries it as the string "17".
     */
    private static String role(String funcName) {
        return "{\"funcName\":\"" + funcName + "\",\"roleCreateTime\":1700000000,\"roleId\":42,\"roleLevel\":17,"
                + "\"roleName\":\"Li\",\"serverId\":3,\"serverName\":\"S3\",\"guildID\":8,\"vipLevel\":2,"
                + "\"guildName\":\"Wolves\",\"gameRolePower\":900,\"professionId\":1,\"profession\":\"Mage\","
                + "\"roleSex\":\"f\",\"zsLevel\":1}";
    }

    private ViewGroup root() {
        return runtime.getRootFrameLayout();
    }

    @Test
    public void startsTheGame() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertSame(RuntimeEnvironment.getApplication(), ChannelSdk.getInstance().application);
        assertSame(activity, ChannelSdk.getInstance().mainActivity);
        assertSame(activity, SdkManager.GetSdk().GetActivity());
        assertTrue(SdkManager.GetSdk() instanceof DevSdk);
        // Only the prefix up to v= is fixed; the version value after it is not checked.
        assertTrue(runtime.url.startsWith("https://cdn.game.example/client/normal_sj/index_zf5.html?v="));
        assertSame(root(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        ImageView splash = (ImageView) root().getChildAt(0);
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        assertEquals(R.drawable.splash_background, shadowOf(splash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutGlEs2OnlyToasts() {
        // Cleared first, so the assertNull below proves the new activity made no sdk, instead of
        // finding the one start() set.
        SdkManager.SetSdk(null);
        // Lowered only after start() built its activity, so only noGl meets the failed check.
        setGlEsVersion(0x10000);
        ActivityController<MainActivity> noGl = Robolectric.buildActivity(MainActivity.class).setup();
        EgretNativeAndroid noGlRuntime = ReflectionHelpers.getStaticField(MainActivity.class, "nativeAndroid");
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // url stays null, so initialize was never called for this runtime.
        assertNull(noGlRuntime.url);
        assertNull(SdkManager.GetSdk());
        // The back key and a full teardown with no current sdk must not throw; Sdk's forwarders
        // skip every call while SdkManager holds null.
        noGl.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        noGl.pause().stop().destroy();
    }

    @Test
    public void loadingViewCreepsThenGoesWhenRunning() throws Exception {
        // Three seconds of looper time end the splash; the same first child then gets the loading
        // drawable.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        ImageView loading = (ImageView) root().getChildAt(0);
        // The drawable is awaited in real time, not looper time. The loop sleeps 50 ms and idles,
        // for up to 100 tries (about 5 s), after which the assert below fails.
        for (int i = 0; i < 100 && loading.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(R.drawable.load_background, shadowOf(loading.getDrawable()).getCreatedFromResId());
        ProgressBar bar = (ProgressBar) ((ViewGroup) root().getChildAt(1)).getChildAt(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After 20 more seconds the bar has crept near full but stopped short of 100, at 98 or 99.
        assertTrue(bar.getProgress() == 98 || bar.getProgress() == 99);

        // Neither text that is not JSON nor a state other than running may remove the loading
        // view.
        page("@onState", "not json");
        page("@onState", "{\"state\":\"starting\"}");
        assertSame(loading, root().getChildAt(0));

        // Lowered to 50 so the jump to 99 is seen to come from the running state.
        bar.setProgress(50);
        page("@onState", "{\"state\":\"running\"}");
        assertEquals(99, bar.getProgress());
        // 200 ms later the bar is hidden and the root has one child left.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, root().getChildCount());
    }

    @Test
    public void runningBeforeTheSplashEndsSkipsTheLoadingView() {
        // Reported before the 3 s splash ends: afterwards the root is empty, so the splash is gone
        // and the loading view is never added.
        page("@onState", "{\"state\":\"running\"}");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, root().getChildCount());
    }

    @Test
    public void initAnswersInitSuccess() throws Exception {
        page("SDKInit", "");
        JSONObject init = new JSONObject(sent("onInitializeComplete").get(0));
        assertEquals("SDKInit", init.getString("type"));
        assertEquals("InitSuccess", init.getString("message"));
        assertEquals(0, init.getInt("code"));
    }

    @Test
    public void infoAnswersDeviceAndSettings() throws Exception {
        // GetDeviceId reads this ANDROID_ID value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        page("SDKInfo", "{}");
        JSONObject info = new JSONObject(sent("onSdkInfoComplete").get(0));
        assertEquals("android", info.getString("SYSTEM_TYPE"));
        assertEquals("robolectric", info.getString("DEVICE_MODEL"));
        assertEquals("a1b2", info.getString("DEVICE_ID"));
        // Empty because READ_PHONE_STATE is not yet granted, so GetImsi returns before asking
        // TelephonyManager.
        assertEquals("", info.getString("DEVICE_IMSI"));
        // Only presence is checked; the value is whatever Robolectric's WifiInfo reports.
        assertTrue(info.has("MAC_ADDRESS"));
        assertEquals("Game Shell", info.getString("APP_NAME"));
        assertEquals("com.sum.wsdk", info.getString("PACKAGE_NAME"));
        assertEquals("1001", info.getString("DEV_APP_ID"));
        assertEquals("ChannelSdk", info.getString("DEV_SDK_NAME"));

        // Granting the permission and setting a subscriber id takes GetImsi's second branch;
        // get(1) is the second onSdkInfoComplete answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("460001");
        page("SDKInfo", "{}");
        assertEquals("460001", new JSONObject(sent("onSdkInfoComplete").get(1)).getString("DEVICE_IMSI"));
    }

    @Test
    public void loginAnswersTheGuestAndDropsCallsWithinThreeSeconds() throws Exception {
        page("SDKLogin", "");
        JSONObject login = new JSONObject(sent("onLoginComplet").get(0));
        assertEquals(0, login.getInt("code"));
        assertEquals("LoginSuccess", login.getString("message"));
        // userId and uid both carry SdkFunction's guest uid, and token carries that login's token.
        assertEquals(SdkFunction.getLoginData().get("uid"), login.getString("userId"));
        assertEquals(login.getString("userId"), login.getString("uid"));
        assertEquals(SdkFunction.getLoginData().get("token"), login.getString("token"));

        // This call is dropped even though SdkFunction.isLogining was already cleared when page()
        // idled. The three-second window is therefore kept above SdkFunction and measured in real
        // time, which is why the test sleeps 3001 ms, just past it.
        page("SDKLogin", "");
        assertEquals(1, sent("onLoginComplet").size());
        Thread.sleep(3001);
        page("SDKLogin", "");
        assertEquals(2, sent("onLoginComplet").size());
    }

    @Test
    public void logoutAnswersAndSkipsTheNextLevelUpOnce() {
        page("SDKLogout", "");
        assertEquals(List.of(""), sent("onLogoutComplete"));
        // The first levelUp after a logout records no role; the next one is reported as upgrade,
        // so the skip happens once.
        page("SDKUploadRoleInfo", role("levelUp"));
        assertTrue(SdkFunction.roles.isEmpty());
        page("SDKUploadRoleInfo", role("levelUp"));
        assertEquals("upgrade", SdkFunction.roles.get(0).get("type"));
    }

    @Test
    public void listenerReportsALogoutForCodes7To10() {
        ChannelSdkListener listener = ReflectionHelpers.getStaticField(ChannelSdkContext.class, "listener");
        // Codes 7, 9 and 10 each yield one empty onLogoutComplete message and code 8 yields none,
        // so three arrive in all.
        for (int code : new int[] {7, 9, 10}) listener.onResult(code, "", new HashMap<>());
        listener.onResult(8, "", new HashMap<>());
        assertEquals(List.of("", "", ""), sent("onLogoutComplete"));
    }

    @Test
    public void payPlacesTheOrderAndReportsTheOutcome() {
        page("SDKPay", PAY);
        // The whole order map must match: amount is turned from the string "6" into the number 6,
        // level stays the string "17", extend comes from extra, and notify_url is fixed.
        Map<String, Object> order = SdkFunction.orders.get(0);
        assertEquals(Map.ofEntries(Map.entry("role_id", 42), Map.entry("server_id", 3), Map.entry("order", "o-1"),
                Map.entry("amount", 6), Map.entry("product_id", "gem60"), Map.entry("role_name", "Li"),
                Map.entry("server_name", "S3"), Map.entry("product_name", "Gems"), Map.entry("extend", "x"),
                Map.entry("level", "17"),
                Map.entry("notify_url", "http://game-server.example/sdkapi/sheng_he.SH/payNotify")), order);
        // Paying also sends a role report of type pay.
        assertEquals("pay", SdkFunction.roles.get(0).get("type"));
        // pay resets payResult to 4 after each call. The first pay above therefore reported 4 and
        // these report 3, then 5, and the three messages arrive in that order.
        SdkFunction.payResult = 3;
        page("SDKPay", PAY);
        SdkFunction.payResult = 5;
        page("SDKPay", PAY);
        assertEquals(List.of("支付失败", "成功", "支付取消"), sent("onPayComplete"));
    }

    @Test
    public void roleReportsByFuncName() {
        page("SDKUploadRoleInfo", role("create"));
        // guide records nothing, so four calls leave three reports.
        page("SDKUploadRoleInfo", role("guide"));
        page("SDKUploadRoleInfo", role("levelUp"));
        page("SDKUploadRoleInfo", role("login"));
        // create_time is roleCreateTime times 1000: 1700000000 s gives 1700000000000 ms. level is
        // the number 17 here, unlike the string in the order.
        assertEquals(Map.ofEntries(Map.entry("server_id", 3), Map.entry("server_name", "S3"), Map.entry("role_id", 42),
                Map.entry("role_name", "Li"), Map.entry("level", 17), Map.entry("vip", 2),
                Map.entry("create_time", 1700000000000L), Map.entry("power", 900), Map.entry("gender", "f"),
                Map.entry("professionid", 1), Map.entry("profession", "Mage"), Map.entry("turn_level", 1),
                Map.entry("partyid", 8), Map.entry("partyname", "Wolves"), Map.entry("type", "create")),
                SdkFunction.roles.get(0));
        assertEquals("upgrade", SdkFunction.roles.get(1).get("type"));
        assertEquals("start", SdkFunction.roles.get(2).get("type"));
        assertEquals(3, SdkFunction.roles.size());
    }

    @Test
    public void aMissingOrBadFieldSendsNothing() {
        // Each call is malformed in one way: roleId missing, a price with decimals, and zsLevel
        // renamed. None may place an order, record a role or answer the game.
        page("SDKPay", PAY.replace("\"roleId\":42,", ""));
        page("SDKPay", PAY.replace("\"6\"", "\"6.00\""));
        page("SDKUploadRoleInfo", role("create").replace("\"zsLevel\":1", "\"x\":1"));
        assertTrue(SdkFunction.orders.isEmpty());
        assertTrue(SdkFunction.roles.isEmpty());
        assertTrue(sent("onPayComplete").isEmpty());
    }

    @Test
    public void commonHandleCopyAndUrl() {
        page("SDKCommonHandle", "{\"op\":1}");
        // DevSdk logs the handled message under its tag, with the JSON at the end.
        assertTrue(ShadowLog.getLogsForTag("DevSdk").stream().anyMatch(l -> l.msg.endsWith("{\"op\":1}")));
        // @onCopy copies its message to the clipboard and confirms with a toast.
        page("@onCopy", "code-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        page("sendToUrl", "https://www.game.example/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.game.example/news", view.getDataString());
    }

    @Test
    public void backKeyShowsTheExitDialogOrTheChannels() {
        // With channelExit false, the back key shows the activity's own exit dialog, and its
        // negative button only dismisses it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // With channelExit true, SdkFunction.exit's dialog appears instead; its Back button calls
        // onCancel, and the activity again stays open.
        SdkFunction.channelExit = true;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog channel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Channel exit", shadowOf(channel).getMessage().toString());
        channel.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheChannelAndPausesTheEngine() {
        controller.pause();
        assertTrue(runtime.paused);
        controller.stop().restart().resume();
        assertFalse(runtime.paused);
        controller.newIntent(new Intent());
        activity.onActivityResult(1, 0, null);
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        controller.windowFocusChanged(true);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onBackPressed();
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<>();
        // ChannelSdkContext logs each call as its name, a space and the activity's class name, so
        // the first word is the call.
        ShadowLog.getLogsForTag("ChannelSdkContext").forEach(l -> calls.add(l.msg.split(" ")[0]));
        // containsAll ignores order and repeats; onCreate is not listed because ChannelSdkContext
        // has no such method.
        assertTrue(calls.containsAll(List.of("onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy",
                "onNewIntent", "onActivityResult", "onRequestPermissionsResult", "onConfigurationChanged",
                "onWindowFocusChanged", "dispatchTouchEvent", "onBackPressed")));
    }

    @Test
    public void anSdkScreenLeavesTheEngineRunningOnce() {
        // After a pay call the next pause leaves the runtime running, and the pause after that
        // pauses it again, so the exemption is used once.
        page("SDKPay", PAY);
        controller.pause();
        assertFalse(runtime.paused);
        controller.resume().pause();
        assertTrue(runtime.paused);
    }

    @Test
    public void restartStartsTheLauncherAndKillsTheProcess() {
        DevSdk sdk = (DevSdk) SdkManager.GetSdk();
        // restartAppIfActivityNull starts MainActivity from the application, not the activity, and
        // kills the process. ShadowProcess only records the kill, so the test goes on.
        sdk.restartAppIfActivityNull();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masked so the launch may carry other flags too, as long as NEW_TASK and CLEAR_TOP are
        // set.
        assertEquals(flags, launch.getFlags() & flags);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // DevSdk's start hooks reach the activity with the same Intent object and keep request
        // code 7.
        sdk.startActivity(intent);
        assertSame(intent, shadowOf(activity).getNextStartedActivity());
        sdk.startActivityForResult(intent, 7);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
