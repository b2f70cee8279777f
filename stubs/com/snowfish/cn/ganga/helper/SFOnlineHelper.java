// Stand-in for the channel's sign-in and billing SDK, which can't be had here: init succeeds, login signs
// in the user named by the system property sfonline.user (default guest), pay always answers unpaid, and
// there is no exit dialog of its own. What the channel server would receive is written to the log.
package com.snowfish.cn.ganga.helper;

import android.content.Context;
import android.util.Log;

public class SFOnlineHelper {

	private static final String TAG = "SFOnlineHelper";

	// Kept so that a test can play the SDK's later calls.
	public static SFOnlineLoginListener loginListener;
	public static SFOnlineExitListener exitListener;

	public static void onCreate(Context context, SFOnlineInitListener listener) {
		listener.onResponse("success", "");
	}

	public static void setLoginListener(Context context, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Context context, Object customParams) {
		String userId = System.getProperty("sfonline.user", "guest");
		loginListener.onLoginSuccess(new SFOnlineUser("stub", userId, "token-" + userId), customParams);
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public static void setData(Context context, String key, String value) {
		Log.i(TAG, "setData " + key + " " + value);
	}

	public static void pay(Context context, int unitPrice, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		listener.onFailed("unpaid: " + unitPrice + " " + itemName + " x" + count + " " + callBackInfo);
	}

	public static void exit(Context context, SFOnlineExitListener listener) {
		exitListener = listener;
		listener.onNoExiterProvide();
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onStop(Context context) {
		Log.i(TAG, "onStop");
	}

	public static void onRestart(Context context) {
		Log.i(TAG, "onRestart");
	}

	public static void onDestroy(Context context) {
		Log.i(TAG, "onDestroy");
	}
}
