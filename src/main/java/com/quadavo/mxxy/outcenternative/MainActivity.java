/*
 * Hosts an Egret native game page inside an Android activity and bridges it to a channel SDK.
 * onCreate configures the engine, registers the named callbacks the game script can invoke,
 * initializes both SDK layers and then calls initGame to load the remote page. A bundled splash
 * image shows for three seconds and is then replaced by a remotely fetched background with a
 * simulated progress bar, which is removed once the engine reports the running state. SDK results
 * are sent back to the game as named messages, and the activity lifecycle, result, permission and
 * touch callbacks are forwarded to the Sdk singleton.
 */
package com.quadavo.mxxy.outcenternative;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lqhybase.sdk.Sdk;
import com.lqhybase.sdklib.SdkManager;
import com.shjuhe.sdk.ChannelSdk;
import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.ChannelSdkListener;
import com.shjuhe.sdk.SdkFunction;
import com.shjuhe.xieyi.FirstActivityBase;
import com.sum.wsdk.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FirstActivityBase {

    private final String TAG = "MainActivity-hls";
    /**
     * Static so the static callLauncherSpecificInterface can reach it; it is only valid after
     * onCreate has assigned it.
     */
    private static EgretNativeAndroid nativeAndroid;

    /**
     * Set to true just before the game opens an SDK screen (login, logout, pay) so that onPause
     * leaves the engine running; onResume clears it again.
     */
    private boolean onFloat = false;
    private Activity activity = null;
    /**
     * Reused for two views in turn: the bundled splash image, then the full-screen background
     * behind the progress bar. It is null whenever neither is attached.
     */
    private ImageView launchScreenImageView = null;
    /**
     * Handshake flag between showLoadingView and hideLoadingView, whichever runs first sets it. If
     * the engine reports running before the three-second splash ends, hideLoadingView only sets
     * it, and showLoadingView then returns early, so the loading view is never built.
     */
    private boolean isLoadingClosed = false;
    String uid = "";
    FrameLayout rootFrameLayout;
    private ProgressBar progressBar;
    /**
     * Written from the download thread once a remote bitmap has been applied; loadSplashImageWith
     * skips a new download when it is true.
     */
    private boolean isImageLoaded = false;

    /**
     * Forwards a named event and payload string to the game script through the engine's external
     * interface.
     */
    private static void callLauncherSpecificInterface(String type, String param) {
        nativeAndroid.callExternalInterface(type, param);
    }

    @Override
    public void jumpMain() {
        Log.d(TAG, "jumpMain ======================================");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The engine is created before the OpenGL check because the check is a method of this
        // object.
        nativeAndroid = new EgretNativeAndroid(this);

        // On failure the method returns before any SDK setup or content view, so the activity
        // stays without the game.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        // These settings turn off the FPS overlay, clear the engine cache at start, disable the
        // loading timeout and run full-screen, including the display cutout area.
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = true;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        // Callbacks are registered before initGame, so they are in place before the page starts
        // loading.
        setExternalInterfaces();
        Sdk.initContext(this, DevSdk.class, null);
        Sdk.getInstance().onCreate();
        DevSdk.initNativeLauncher(nativeAndroid);
        // The listener maps channel result codes to messages for the game; codes not listed here
        // fall through the switch without effect.
        ChannelSdkContext.init(this, new ChannelSdkListener() {
            @Override
            public void onResult(int code, String msg, HashMap<String, Object> hashMap) {
                switch (code) {
                    case 15: // 初始化成功
                        Log.i(TAG, "----INIT_SUCCESS-------" + msg);
                        break;
                    case 0: // 登录成功
                        Log.i(TAG, "----登陆成功-------" + msg);
                        String loginJson = "";
                        // Kept in the uid field and also put into the JSON under both userId and
                        // uid, so the game can read either key.
                        uid = (String) SdkFunction.getLoginData().get("uid");
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", 0);
                            jsonObject.put("message", "LoginSuccess");
                            jsonObject.put("userId", uid);
                            jsonObject.put("uid", uid);
                            jsonObject.put("token", SdkFunction.getLoginData().get("token"));
                            loginJson = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        DevSdk.callLauncherSpecificInterface("onLoginComplet", loginJson);
                        break;
                    case 1: // 登录失败
                        Log.i(TAG, "----登录失败-------" + msg);
                        break;
                    case 2: // 登录取消
                        Log.i(TAG, "----登录取消-------");
                        break;
                    case 3: // 支付成功
                        Log.i(TAG, "----支付成功-------");
                        DevSdk.callLauncherSpecificInterface("onPayComplete", "成功");
                        break;
                    case 4: // 支付失败
                        Log.i(TAG, "----支付失败-------");
                        DevSdk.callLauncherSpecificInterface("onPayComplete", "支付失败");
                        break;
                    case 5: // 支付取消
                        Log.i(TAG, "----支付取消-------");
                        DevSdk.callLauncherSpecificInterface("onPayComplete", "支付取消");
                        break;
                    case 7: // 登出成功
                        Log.i(TAG, "----登出成功-------");
                        DevSdk.callLauncherSpecificInterface("onLogoutComplete", "");
                        break;
                    // Handled like the two logout cases around it, but without a log line.
                    case 9:
                        DevSdk.callLauncherSpecificInterface("onLogoutComplete", "");
                        break;
                    case 10: // 登出切换成功
                        Log.i(TAG, "----登出切换成功-------");
                        DevSdk.callLauncherSpecificInterface("onLogoutComplete", "");
                        break;
                    case 999: // 账号已注销
                        Log.i(TAG, "----账号已注销！-------");
                        break;
                    case 998: // 注销取消
                        Log.i(TAG, "----未满15天登录，本次注销取消！-------");
                        break;

                }
            }
        });
        ChannelSdk.getInstance().initMainActivity(this);
        initGame();

    }

    public void initGame() {
        Log.d(TAG, "InitGame ======================================");
        // The random query value gives each launch a different URL, which, together with
        // clearCache, makes the engine request the page again instead of reusing a cached copy.
        String url = "https://cdn.game.example/client/normal_sj/index_zf5.html?v=" + Math.random();
        // A failed initialize only shows a toast; the root layout is still set as the content view
        // below.
        if (!nativeAndroid.initialize(url)) {
            Log.e("hls", "Initialize native failed");
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
        }
        rootFrameLayout = nativeAndroid.getRootFrameLayout();
        setContentView(nativeAndroid.getRootFrameLayout());

        // The splash is added on top of the engine's root layout, so it covers the game while it
        // loads.
        showAdviceView();

        // After 3000 ms on the main thread the bundled splash is swapped for the loading view; the
        // two calls run in this order so the shared image view is released before it is recreated.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 隐藏 launchScreen
                hideAdviceView();
                // 显示 loading 头部
                showLoadingView();

            }
        }, 3000);

    }

    /**
     * Adds a full-screen image view holding the bundled splash drawable to the root layout and
     * keeps it in launchScreenImageView for hideAdviceView.
     */
    private void showAdviceView() {
        launchScreenImageView = new ImageView(this);
        Drawable drawable = getResources().getDrawable(R.drawable.splash_background);
        launchScreenImageView.setImageDrawable(drawable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        rootFrameLayout.addView(launchScreenImageView, layoutParams);
    }

    /**
     * Detaches the splash and clears the drawable's callback so the drawable no longer refers to
     * the removed view; safe to call twice because of the null check.
     */
    private void hideAdviceView() {
        if (launchScreenImageView == null) return;
        rootFrameLayout.removeView(launchScreenImageView);
        Drawable drawable = launchScreenImageView.getDrawable();
        if (drawable != null) {
            launchScreenImageView.setImageDrawable(null);
            drawable.setCallback(null);
        }
        launchScreenImageView = null;
    }

    /**
     * Builds the loading screen: a new full-screen image view whose picture is downloaded, plus a
     * horizontal progress bar pinned to the bottom, then starts the simulated progress.
     */
    private void showLoadingView() {
        if (isLoadingClosed) {
            return;
        }
        // Setting the flag here lets hideLoadingView tell that the loading screen exists and must
        // be torn down rather than skipped.
        isLoadingClosed = true;
        launchScreenImageView = new ImageView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        rootFrameLayout.addView(launchScreenImageView, layoutParams);

        String url = "https://api.game.example/gameapi/client/loadSplashImage?zfType=6";

        // The image view must be attached before this call, because the download is skipped while
        // launchScreenImageView is null.
        loadSplashImageWith(url);


        // 创建一个进度条
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100); // 最大值为 100
        progressBar.setProgress(0); // 初始值为 0
        progressBar.setVisibility(View.VISIBLE);
        // Tints the indeterminate drawable only; the determinate progress shown here keeps its
        // default colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

        // 设置进度条高度为 10 像素
        RelativeLayout progressRelative = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                10);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressRelative.addView(progressBar, params);
        rootFrameLayout.addView(progressRelative);
        // 模拟加载进度
        simulateLoading();
    }


    /**
     * Downloads a bitmap from imagePath on a new thread and posts it to launchScreenImageView; if
     * nothing was decoded, posts the bundled load_background instead.
     */
    private void loadSplashImageWith(String imagePath) {
        synchronized (this) {
            if (isImageLoaded || launchScreenImageView == null) {
                return;
            }
            // Resolved on the calling thread before the worker starts, so the fallback drawable is
            // ready when the download fails.
            Drawable drawable = getResources().getDrawable(R.drawable.load_background);
            new Thread(() -> {
                Bitmap bitmap = null;
                HttpURLConnection urlConnection = null;

                try {
                    urlConnection = (HttpURLConnection) new URL(imagePath).openConnection();
                    // Connect and read time limits of 1000 ms and 500 ms keep a slow server from
                    // leaving the screen blank; a timeout throws, is caught below and leads to the
                    // fallback drawable.
                    urlConnection.setConnectTimeout(1000);
                    urlConnection.setReadTimeout(500);
                    urlConnection.setDoInput(true);
                    // 开始查询
                    urlConnection.connect();

                    // 将返回的输入流转换成我们能看到的图片类型
                    try (InputStream in = urlConnection.getInputStream()) {
                        // decodeStream returns null when the response is not a decodable image,
                        // which also leads to the fallback branch.
                        bitmap = BitmapFactory.decodeStream(in);
                    }

                    if (bitmap != null && launchScreenImageView != null) {
                        Bitmap finalBitmap = bitmap;
                        runOnUiThread(() -> {
                            // Checked again on the UI thread because hideLoadingView or onDestroy
                            // may have cleared the view after the post.
                            if (launchScreenImageView != null) {
                                launchScreenImageView.setImageBitmap(finalBitmap);
                            }
                        });
                        isImageLoaded = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                // 如果什么都没有显示的话则显示默认背景
                if (bitmap == null && launchScreenImageView != null) {
                    runOnUiThread(() -> {
                        // The fallback is applied only when the view still shows nothing, so it
                        // never replaces an image that is already set.
                        if (launchScreenImageView != null && launchScreenImageView.getDrawable() == null) {
                            launchScreenImageView.setImageDrawable(drawable);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Advances the bar by 1 or 2 every 100 ms on the main thread and stops once the value reaches
     * 98 or more; the last step can land on 99, for example 97 + 2. That takes 49 to 98 ticks,
     * roughly 5 to 10 seconds.
     */
    private void simulateLoading() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            // Kept in the anonymous Runnable so the count survives between its reposts.
            int currentProgress = 0;

            @Override
            public void run() {
                if (currentProgress < 98) {
                    int increment = generateRandomIncrement(1, 2);
                    currentProgress += increment;
                    progressBar.setProgress(currentProgress);
                    handler.postDelayed(this, 100); // 延迟更新进度
                }
            }
        });
    }

    private int generateRandomIncrement(int min, int max) {
        // Math.random() * (max - min + 1) lies in [0, 2) for 1 and 2; the cast truncates to 0 or
        // 1, and adding min gives 1 or 2.
        return (int) (Math.random() * (max - min + 1)) + min;
    }

    private void hideLoadingView() {

        if (!isLoadingClosed) {
            // The loading screen has not been built yet; setting the flag makes the later
            // showLoadingView return early.
            isLoadingClosed = true;
        } else {
            // Jumps the bar to 99 and waits 200 ms so the near-complete state shows before the bar
            // is hidden and the background view is released.
            progressBar.setProgress(99);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        // 先让进度条隐藏
                        progressBar.setVisibility(View.GONE);
                    }
                    if (launchScreenImageView != null) {
                        rootFrameLayout.removeView(launchScreenImageView);
                        Drawable drawable = launchScreenImageView.getDrawable();
                        if (drawable != null) {
                            launchScreenImageView.setImageDrawable(null);
                            drawable.setCallback(null);
                        }
                        launchScreenImageView = null;
                    }
                }
            }, 200);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity are passed to the SDK as well.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key press and asks the SDK for its exit-game dialog instead of closing
        // the activity directly.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            Sdk.getInstance().SDKExitGameDlg();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each name registered here is a function the game script can call with one string; the
     * handlers run the matching Sdk call or local action.
     */
    private void setExternalInterfaces() {
        // 注册已监听event
        // 监听游戏当前状态，对应消息的data的格式为: { state: '<状态>' }
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                try {
                    JSONObject enterData = new JSONObject(message); // 解析JSON字符串
                    String state = enterData.getString("state");        // 获取”state“在Json中的值
                    // Only starting and running are handled; other states are just logged after
                    // the switch.
                    switch (state) {
                        case "starting":
                            Log.e(TAG, "Engine starting"); // 引擎开始启动
                            break;
                        case "running":
                            Log.e(TAG, "Engine is rendering");// 引擎已经在渲染
                            hideLoadingView();


                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                // Logged even when parsing failed, so the raw message still appears.
                Log.e(TAG, "Native get onState message: " + message);

            }
        });
        nativeAndroid.setExternalInterface("SDKInit", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "SDKInit"+message);
                // Unlike the other handlers, this reaches the SDK through SdkManager rather than
                // Sdk.getInstance() and ignores the message.
                SdkManager.GetSdk().SDKInit();
            }
        });
        nativeAndroid.setExternalInterface("SDKInfo", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "SDKInfo"+message);
                Sdk.getInstance().SDKInfo(message);
            }
        });
        nativeAndroid.setExternalInterface("SDKLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "SDKLogin"+message);
                // Set before the SDK call so the pause triggered by the login screen does not
                // pause the engine.
                onFloat = true;

                // The game's message is logged but not passed on; the SDK receives an empty
                // string.
                Sdk.getInstance().SDKLogin("");

            }
        });
        nativeAndroid.setExternalInterface("SDKLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "SDKLogout"+message);
                onFloat = true;
                Sdk.getInstance().SDKLogout("");
            }
        });

        nativeAndroid.setExternalInterface("SDKPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                onFloat = true;
                Log.d(TAG, "SDKPay"+message);

                // The message is passed on unchanged as the payment payload; the outcome comes
                // back through the listener cases that send onPayComplete.
                Sdk.getInstance().SDKPay(message);
            }
        });
        nativeAndroid.setExternalInterface("SDKUploadRoleInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Sdk.getInstance().SDKUploadRoleInfo(message);
            }
        });

        nativeAndroid.setExternalInterface("SDKCommonHandle", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "SDKCommonHandle"+message);
                Sdk.getInstance().SDKCommonHandle(message);
            }
        });
        nativeAndroid.setExternalInterface("SDKAppClose", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "SDKAppClose"+message);
                // finish starts normal teardown, and System.exit(0) then ends the whole process.
                activity.finish();
                System.exit(0);
            }
        });
        nativeAndroid.setExternalInterface("sendToUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "sendToUrl"+message);
                // The whole message is used as the URI. If no app can handle it, nothing opens.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        nativeAndroid.setExternalInterface("@onCopy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onCopy: " + message);

                // 将复制的文本放到剪贴板
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", message);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so that any later pause, not started by an SDK screen, pauses the engine
        // again.
        onFloat = false;
        //回到游戏
        nativeAndroid.resume();
        Sdk.getInstance().onResume();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "game Activity  onPause");
        // 调起 SDK 界面（登录、登出、支付）时不暂停游戏
        if(!onFloat){
            nativeAndroid.pause();
        }
        Sdk.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {

        // The SDK is notified before super in the stop, pause and destroy callbacks, but after
        // super in the start, restart and resume callbacks.
        Sdk.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases whichever launch view is still attached, using the same detach-and-clear steps
        // as hideAdviceView.
        if (launchScreenImageView != null) {
            rootFrameLayout.removeView(launchScreenImageView);
            Drawable drawable = launchScreenImageView.getDrawable();
            if (drawable != null) {
                launchScreenImageView.setImageDrawable(null);
                drawable.setCallback(null);
            }
            launchScreenImageView = null;
        }
        Sdk.getInstance().onDestroy();
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        Sdk.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Sdk.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Sdk.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The SDK sees every touch event first; its result is ignored, and normal dispatch still
        // decides the return value.
        Sdk.getInstance().dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
