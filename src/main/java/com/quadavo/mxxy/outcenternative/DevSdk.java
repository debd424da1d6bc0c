/*
 * Connects an Egret native game to a channel SDK. The SDK* overrides parse JSON strings from the
 * game, call SdkFunction for login, logout, payment and role reports, and send results back to
 * JavaScript through the static launcher. initNativeLauncher must run before SDKInit or SDKInfo,
 * because both use the launcher without a null check. Activity lifecycle, result, permission and
 * start-activity calls are passed to ChannelSdkContext with the current activity. The isSwitch
 * flag links SDKLogout to SDKUploadRoleInfo, so the first level-up report after a logout is
 * skipped.
 */
package com.quadavo.mxxy.outcenternative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.lqhybase.sdklib.BaseSdk;
import com.lqhybase.sdklib.PlatformUtil;
import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.SdkFunction;
import com.shjuhe.sdk.callback.ExitListener;
import com.sum.wsdk.R;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public class DevSdk extends BaseSdk{

	private static final String TAG = "DevSdk";
	/**
	 * Static, so every instance shares it; it is set through initNativeLauncher and read by both
	 * call helpers.
	 */
	private static EgretNativeAndroid launcher;

	String uid = "";
    // 登出后置为false，跳过下一次升级上报
    private boolean isSwitch = true;
    public DevSdk(Activity activity) 
	{
		super(activity, R.string.app_name);
	}
    
	public static void initNativeLauncher(EgretNativeAndroid launcher) 
	{
		DevSdk.launcher = launcher;
	}
	/**
	 * 调用JS开放的外部接口 "callJS"，实现由Native调用JS。
	 */
	private static void callLauncherExternalInterface(String messageJson) 
	{
		launcher.callExternalInterface("callJS", messageJson);
	}

	/**
	 * Sends messageJson to the JS function named funName; SDKInit and SDKInfo use their own
	 * callback names here instead of callJS.
	 */
	static void callLauncherSpecificInterface(String funName, String messageJson)
	{
		launcher.callExternalInterface(funName, messageJson);
	}
	
	@Override
	public void SDKInit()
	{
		Log.i(TAG, "----SDKInit-------");
		
		// Success with code 0 is reported at once; no channel SDK call happens in this method.
		JSONObject JO = new JSONObject();
		try {
			JO.put("type", "SDKInit");
			JO.put("message", "InitSuccess");
			JO.put("code", 0);
	    } catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, nothing is sent, so the game never receives
			// onInitializeComplete.
			return ;
		}
	    // 返回信息到游戏中
	    callLauncherSpecificInterface("onInitializeComplete", JO.toString());
	}
	
	@Override
	public void SDKInfo(String json)
	{
		Log.i(TAG, "----SDKInfo-------" + json);

		// The incoming json is only logged; the reply is built from device values from
		// PlatformUtil and from configured values read with GetPropertieStr.
		JSONObject JO = new JSONObject();
		try {
			JO.put("type", "SDKInfo");
			JO.put("code", 0);
			
			JO.put("SYSTEM_TYPE", "android");
			JO.put("DEVICE_MODEL", Build.MODEL);
			JO.put("DEVICE_ID", PlatformUtil.GetDeviceId());
			JO.put("DEVICE_IMSI", PlatformUtil.GetImsi());
			JO.put("MAC_ADDRESS", PlatformUtil.GetMacAddress());
			JO.put("APP_VERSION", GetPropertieStr("APP_VERSION"));
			JO.put("APP_NAME", GetPropertieStr("APP_NAME"));
			JO.put("PACKAGE_NAME", GetPropertieStr("PACKAGE_NAME"));
			
			JO.put("DEV_APP_ID", GetPropertieStr("DEV_APP_ID"));
			JO.put("DEV_APP_KEY", GetPropertieStr("DEV_APP_KEY"));
			JO.put("DEV_CHANNEL_ID", GetPropertieStr("DEV_CHANNEL_ID"));
			JO.put("DEV_SDK_VERSION", GetPropertieStr("DEV_SDK_VERSION"));
			JO.put("DEV_SDK_TYPE", GetPropertieStr("DEV_SDK_TYPE"));
			JO.put("DEV_SDK_NAME", GetPropertieStr("DEV_SDK_NAME"));
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error nothing is sent, so onSdkInfoComplete never reaches the game.
			return ;
		}
		// 返回信息到游戏中
	    callLauncherSpecificInterface("onSdkInfoComplete", JO.toString());
	}
	
	/**
	 * Time of the last accepted login in epoch milliseconds, with 0 meaning no login yet; being
	 * static, the throttle is shared across instances.
	 */
	private static long time_old = 0;
	
	// 首次直接登录；之后两次登录间隔需超过3秒
	private void timeCount(){
		if(time_old == 0){
			time_old = System.currentTimeMillis();
			SdkFunction.login(GetActivity());
		}else{
			long current = System.currentTimeMillis();
			// The gap must be strictly greater than 3000 ms: a call 3000 ms after the last
			// accepted login is ignored, one at 3001 ms goes through. Ignored calls leave time_old
			// unchanged, so the window counts from the last accepted login.
			if(current - time_old > 3000){
				time_old = current;
				// isLogining is cleared only on repeat logins; the first login leaves it as it is.
				SdkFunction.isLogining = false;
				SdkFunction.login(GetActivity());
			}
		}
	}

	@Override
	public void SDKLogin(String params)
	{
		Log.i(TAG, "----SDKLogin-------" + params);
		timeCount();

	}
	
	@Override
	public void SDKLogout(String params)
	{
		// Makes the next levelUp report in SDKUploadRoleInfo be skipped; that report then sets the
		// flag back to true.
		isSwitch = false;
		SdkFunction.logout();
	}

	@Override
	public void SDKPay(String params) {
		Log.i(TAG, "----DevSdk.SDKPay-------" + params);
		 
		 int payMoney;
		 int serverId;
		 int roleId;
		 String serverName;
		 String roleName;
		 String gameOrderId;
		 String productName;
		 String productId;
		 String callBackInfo;
		 String roleLevel;

		try {
			// Each field read with get* is required: a missing key throws JSONException and the
			// payment is dropped without any reply to the game. productDesc and uid are read only
			// so that their absence stops the payment.
			JSONObject JO = new JSONObject(params);
			serverId       = JO.getInt("serverId");
			productName     = JO.getString("productName");
			productId     = JO.getString("productId");
			gameOrderId     = JO.getString("cpOrderId");
			JO.getString("productDesc");
			// The price arrives as a string. A value that is not a plain integer cancels the
			// payment like a missing field.
			payMoney     = Integer.parseInt(JO.getString("productPrice"));
			JO.getString("uid");
			callBackInfo = JO.getString("extra");
			roleName = JO.getString("roleName");
			roleId = JO.getInt("roleId");
			roleLevel = JO.getString("roleLevel");
			serverName = JO.getString("serverName");
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			return ;
		}
		
		// Maps the parsed values to the keys SdkFunction.pay takes; amount is the integer from
		// productPrice, so "600" becomes 600.
		HashMap<String, Object> payParam = new HashMap<String, Object>();
		payParam.put("role_id", roleId);                 //游戏内的角色id
		payParam.put("server_id", serverId);                 //游戏内当前角色所在的服务器id
		payParam.put("order", gameOrderId);                //cp订单号

		payParam.put("amount", payMoney);                 //支付金额
		payParam.put("product_id", productId);               //游戏内商品id
		payParam.put("role_name", roleName);            //游戏内的角色名称
		payParam.put("server_name", serverName);              //游戏内当前角色所在的服务器名字
		payParam.put("product_name", productName);            //商品名称
		payParam.put("extend", callBackInfo);                 //透传字段

		payParam.put("level", roleLevel);                    //游戏内玩家等级
		// The notify address is fixed here and not taken from params.
		payParam.put("notify_url", "http://game-server.example/sdkapi/sheng_he.SH/payNotify");  //支付通知地址
		SdkFunction.pay(payParam);
		
		// After the payment starts, the role is also reported with type pay, using the same parsed
		// values.
		Map<String, Object> roleInfoParam = new HashMap<String, Object>();
		roleInfoParam.put("server_id", serverId);  //游戏内当前角色所在的服务器id
		roleInfoParam.put("server_name", serverName);//游戏内当前角色所在的服务器名字
		roleInfoParam.put("role_id", roleId);//游戏内的角色id
		roleInfoParam.put("role_name", roleName);//游戏内的角色名称
		roleInfoParam.put("level", roleLevel);//游戏内玩家等级
		roleInfoParam.put("type", "pay");   //角色上报类型
		SdkFunction.uploadRole(roleInfoParam);
	}

	@Override
	public void SDKUploadRoleInfo(String params) {
		Log.i(TAG, "----SDKUploadRoleInfo-------" + params);
		
		long gameRoleCTime;
		int gameRoleId;
		int gameRoleLevel;
		String gameRoleName;
		int gameServerId;
		String gameServerName;
		int vipLevel;
		int gameRolePartyId;
		String gameRolePartyName;
		int gameRolePower;
		int professionId;
		String  profession;
		String  roleSex;
		int zsLevel;
		String funcName;
		
		JSONObject JO;
		try {
			// All fields are required except gameRolePower, which is 0 when absent; any other
			// missing field or wrong type ends the method with no report.
			JO = new JSONObject(params);
			
			funcName = JO.getString("funcName");
			gameRoleCTime = JO.getInt("roleCreateTime");
			gameRoleId = JO.getInt("roleId");
			gameRoleLevel = JO.getInt("roleLevel");
			gameRoleName = JO.getString("roleName");
			gameServerId = JO.getInt("serverId");
			gameServerName = JO.getString("serverName");
			gameRolePartyId = JO.getInt("guildID");
			vipLevel = JO.getInt("vipLevel");
			gameRolePartyName = JO.getString("guildName");
			gameRolePower = JO.optInt("gameRolePower",0);
			professionId = JO.getInt("professionId");
			profession = JO.getString("profession");
			roleSex = JO.getString("roleSex");
			zsLevel = JO.getInt("zsLevel");
		} catch (JSONException e) {
			e.printStackTrace();
			return ;
		}
		
		Map<String, Object> roleInfoParam = new HashMap<String, Object>();
		roleInfoParam.put("server_id", gameServerId);  //游戏内当前角色所在的服务器id
		roleInfoParam.put("server_name", gameServerName);//游戏内当前角色所在的服务器名字
		roleInfoParam.put("role_id", gameRoleId);//游戏内的角色id
		roleInfoParam.put("role_name", gameRoleName);//游戏内的角色名称
		roleInfoParam.put("level", gameRoleLevel);//游戏内玩家等级
		roleInfoParam.put("vip", vipLevel);//游戏内玩家vip
		// roleCreateTime is in seconds; multiplying by 1000L keeps the product in long, so 86400
		// becomes 86400000 ms without int overflow.
		roleInfoParam.put("create_time", gameRoleCTime * 1000L);//角色创建时间(毫秒)
		roleInfoParam.put("power", gameRolePower);//游戏内玩家战力点
		roleInfoParam.put("gender", roleSex);//角色性别
		roleInfoParam.put("professionid", professionId);//游戏内职业ID
		roleInfoParam.put("profession", profession);//游戏内职业名称
		roleInfoParam.put("turn_level", zsLevel);//转生等级

		roleInfoParam.put("partyid", gameRolePartyId);//帮派id
		roleInfoParam.put("partyname", gameRolePartyName);//帮派名称

		// funcName picks the report type; guide and unknown names build the map but send nothing,
		// and a missing funcName has already ended the method.
		switch (funcName){
			case "create":{
				//创建角色上报
				roleInfoParam.put("type", "create");
				SdkFunction.uploadRole(roleInfoParam);
			}break;
			case "levelUp":{
				//升级角色上报
				if(isSwitch) {
					roleInfoParam.put("type", "upgrade");
					SdkFunction.uploadRole(roleInfoParam);
				}
				isSwitch = true;
			}break;
			case "login":{
				//进入游戏时上报
				roleInfoParam.put("type", "start");
				SdkFunction.uploadRole(roleInfoParam);
			}break;
			case "guide":{
				//新手引导
			}break;
			default:{
			}
		}
		
	}

	@Override
	public void SDKCommonHandle(String params) {
		Log.i(TAG, "----SDKCommonHandle-------" + params);
	}

	@Override
	public void SDKExitGameDlg() {
		Log.i(TAG, "----SDKExitGameDlg-------");
		// When the channel has its own exit screen it is used; otherwise a local confirm dialog is
		// shown. Both confirm paths finish the activity and then end the process, and cancel does
		// nothing.
		if(SdkFunction.isChannelExit()){
			//使用渠道的退出界面
		SdkFunction.exit(new ExitListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				GetActivity().finish();
				System.exit(0);
			}
		});
		}else{
			new AlertDialog.Builder(GetActivity())
			.setTitle("退出")
			.setMessage( "是否退出游戏?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GetActivity().finish();
					System.exit(0);
				}
			}).setNegativeButton("取消", null).show();
		}
		
	}
	
	public void restartAppIfActivityNull() {
	    Context context = GetActivity().getApplicationContext();
	    PackageManager packageManager = context.getPackageManager();
	    // The launch intent may be null; the process is killed either way, so with no intent the
	    // app just ends.
	    Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
	    if (intent != null) {
	        // CLEAR_TOP with NEW_TASK starts the launch activity in a fresh task from the
	        // application context before the old process is killed.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);
	    }
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG, "----DevSdk.onCreate-------");
		super.onCreate();
	}

	@Override
	public void onStart() {
		Log.i(TAG, "----DevSdk.onStart-------");
		super.onStart();

		// Each lifecycle override calls the base class first and then forwards to
		// ChannelSdkContext with the current activity.
		ChannelSdkContext.onStart(GetActivity());
	}

	@Override
	public void onStop() {
		Log.i(TAG, "----DevSdk.onStop-------");
		super.onStop();
		
		ChannelSdkContext.onStop(GetActivity());
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "----DevSdk.onDestroy-------");
		super.onDestroy();
		
		ChannelSdkContext.onDestroy(GetActivity());
	}
	
	@Override
	public void onRestart() {
		Log.i(TAG, "----DevSdk.onRestart-------");
		super.onRestart();

		ChannelSdkContext.onRestart(GetActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Here the channel is notified before the log line, but still after the base call.
		ChannelSdkContext.onResume(GetActivity());
		Log.i(TAG, "----DevSdk.onResume-------");
	}

	@Override
	public void onPause() {
		Log.i(TAG, "----DevSdk.onPause-------");
		super.onPause();
		
		ChannelSdkContext.onPause(GetActivity());
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		Log.i(TAG, "----DevSdk.onNewIntent-------");
		super.onNewIntent(intent);
		ChannelSdkContext.onNewIntent(GetActivity(),intent);
	}

	/**
	 * 将onActivityResult的结果转发给渠道代码
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data Intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "----DevSdk.onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The base class sees the result first, then the channel receives the same codes and data.
		ChannelSdkContext.onActivityResult(GetActivity(),requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ChannelSdkContext.onBackPressed(GetActivity());
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ChannelSdkContext.onRequestPermissionsResult(GetActivity(),requestCode, permissions, grantResults);
	}
    /**
     * Starting activities is handed fully to ChannelSdkContext; the base implementation is not
     * called for these overrides.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options){
    	ChannelSdkContext.startActivityForResult(GetActivity(),intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode){
    	ChannelSdkContext.startActivityForResult(GetActivity(),intent, requestCode);
    }
    
    @Override
    public void startActivity (Intent intent){
    	ChannelSdkContext.startActivity(GetActivity(),intent);
    }
    
    @Override
    public void startActivity(Intent intent, Bundle options){
    	ChannelSdkContext.startActivity(GetActivity(),intent,options);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Only the channel is told of the change; the base class is not called.
    	ChannelSdkContext.onConfigurationChanged(GetActivity(),newConfig);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Only the channel is told of focus changes; the base class is not called.
    	ChannelSdkContext.onWindowFocusChanged(GetActivity(),hasFocus);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	ChannelSdkContext.dispatchTouchEvent(GetActivity(),ev);
    	// Returns false after forwarding, whatever the channel does with the event.
    	return false;
    }
}
