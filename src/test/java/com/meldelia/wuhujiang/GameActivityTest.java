/*
 * Drives GameActivity under Robolectric and checks YiJiePlatform through the log lines written by
 * the SFOnlineHelper and Cocos2dxLuaJavaBridge classes. These cover Lua payloads, data reported to
 * the channel, toasts, dialogs and lifecycle calls. Each test gets a fresh StatsServer and a fully
 * set-up activity. The sfonline.user property chooses which user the SDK signs in.
 */
package com.meldelia.wuhujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.meldelia.wuhujiang.youai.platform.YiJiePlatform;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private HttpServer stats;
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private YiJiePlatform platform;

	@Before
	public void setUp() throws Exception {
		startStats();
		// setup() runs create, start and resume, so initSDK has run and SDKHelper is resumed
		// before each test body.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		platform = (YiJiePlatform) activity.getPlatform();
	}

	@After
	public void tearDown() {
		stats.stop(0);
		// Cleared so that a user chosen in one test doesn't carry into the next; without it,
		// sign-in defaults to guest.
		System.clearProperty("sfonline.user");
	}

	// The code's fixed stats URL reaches the stand-in through the JVM's proxy setting.
	private void startStats() throws Exception {
		stats = StatsServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + stats.getAddress().getPort());
	}

	/**
	 * Takes key/value pairs. Integer values are stored with putInt and everything else is cast to
	 * String. For example, args("luaCallbackFunction", 7) gives an int 7 under that key.
	 */
	private static Bundle args(Object... keysAndValues) {
		Bundle args = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] instanceof Integer) {
				args.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
			} else {
				args.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
			}
		}
		return args;
	}

	/**
	 * Returns, in log order, the rest of each message for the tag that starts with prefix. For
	 * example, "call 7 {…}" with prefix "call 7 " gives "{…}". An empty prefix matches every
	 * message.
	 */
	private static List<String> logs(String tag, String prefix) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg.substring(prefix.length()));
			}
		}
		return found;
	}

	/**
	 * Reads the openid of the call-th payload (counting from 0) sent to that Lua function.
	 */
	private static String luaUser(int luaFunction, int call) throws Exception {
		return new JSONObject(logs("Cocos2dxLuaJavaBridge", "call " + luaFunction + " ").get(call)).getString("openid");
	}

	/**
	 * Parses the most recent value reported under key as JSON.
	 */
	private static JSONObject lastData(String key) throws Exception {
		List<String> sent = logs("SFOnlineHelper", "setData " + key + " ");
		return new JSONObject(sent.get(sent.size() - 1));
	}

	private void login() {
		platform.showLoginScene(args("luaCallbackFunction", 7));
	}

	private void enterServer(String serverTime) {
		platform.loginServer(args("serverId", "s1", "roleName", "hero", "roleId", "r1", "serverName", "One",
				"roleLevel", "3", "serverTime", serverTime));
	}

	@Test
	public void startInitsSdkAndLoginSendsUserToLua() throws Exception {
		login();
		// The "other" field carries the user's channel id, "stub".
		JSONObject user = new JSONObject(logs("Cocos2dxLuaJavaBridge", "call 7 ").get(0));
		assertEquals("317", user.getString("sdktype"));
		assertEquals("guest", user.getString("openid"));
		assertEquals("token-guest", user.getString("token"));
		assertEquals("stub", user.getString("other"));

		// A known user is sent again without a new SDK login; nothing happens before init.
		System.setProperty("sfonline.user", "other");
		login();
		assertEquals("guest", luaUser(7, 1));
		new YiJiePlatform().showLoginScene(args("luaCallbackFunction", 8));
		assertEquals(2, logs("Cocos2dxLuaJavaBridge", "call ").size());
	}

	@Test
	public void switchAccountLogsInAgain() throws Exception {
		login();
		login();
		System.setProperty("sfonline.user", "other");
		// The second login() reused guest, but switchAccount signs in afresh. The third payload to
		// function 7 (index 2) therefore carries "other".
		platform.switchAccount(args("luaCallbackFunction", 7));
		assertEquals("other", luaUser(7, 2));
	}

	@Test
	public void sdkSideChangesReachSwitchCallbackOnceResumedOrReopenLogin() throws Exception {
		login();
		platform.setSwitchCallback(args("luaCallbackFunction", 9));
		// While paused, both SDK login callbacks are held: the first for the same user, the second
		// for a different one. Nothing reaches function 9 until resume.
		controller.pause();
		SFOnlineHelper.loginListener.onLoginSuccess(new SFOnlineUser("stub", "guest", "t"), null);
		SFOnlineHelper.loginListener.onLoginSuccess(new SFOnlineUser("stub", "other", "t"), null);
		assertTrue(logs("Cocos2dxLuaJavaBridge", "call 9 ").isEmpty());
		controller.resume();
		// On resume, function 9 receives exactly one empty JSON object.
		assertEquals(List.of("{}"), logs("Cocos2dxLuaJavaBridge", "call 9 "));

		// With the switch callback cleared, a logout and then a failed login lead to login being
		// shown again. With no sfonline.user set, that login signs guest in on function 7.
		platform.setSwitchCallback(new Bundle());
		SFOnlineHelper.loginListener.onLogout(null);
		SFOnlineHelper.loginListener.onLoginFailed("no network", null);
		assertEquals("guest", luaUser(7, 2));
	}

	@Test
	public void enterServerSendsRoleWithServerClockAndCreateTime() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// serverTime is 1000 s ahead of the local clock. roleLevelMTime follows it to within 2 s,
		// while roleCTime comes from StatsServer and is at least now.
		enterServer("" + (now + 1000));
		// Fields are in setRoleData order: roleId, roleName, roleLevel, zoneId, zoneName.
		assertEquals(List.of("r1 hero 3 s1 One"), logs("SFOnlineHelper", "setRoleData "));
		JSONObject role = lastData("enterServer");
		assertEquals("r1", role.getString("roleId"));
		assertTrue(role.getLong("roleCTime") >= now);
		assertTrue(Math.abs(role.getLong("roleLevelMTime") - now - 1000) <= 2);

		// A serverTime of "0" makes roleLevelMTime fall back to the local clock.
		enterServer("0");
		assertTrue(Math.abs(lastData("enterServer").getLong("roleLevelMTime") - now) <= 2);
	}

	@Test
	public void createRoleSendsOnlyForCreateRoleType() throws Exception {
		platform.onRoleCreate(args("type", "createRole", "serverId", "s2", "roleName", "new", "roleId", "r2"));
		assertEquals("r2", lastData("createrole").getString("roleId"));
		platform.onRoleCreate(args("type", "other", "roleId", "r3"));
		// The "other" type reports nothing, so only the earlier createrole setData remains.
		assertEquals(1, logs("SFOnlineHelper", "setData ").size());
	}

	@Test
	public void levelUpSendsNewLevel() throws Exception {
		enterServer("0");
		platform.onRoleLevelUp(5);
		assertEquals("5", lastData("levelup").getString("roleLevel"));
	}

	@Test
	public void createTimeIsCachedUntilLoginServerAndFailureIsFetchedAgain() throws Exception {
		// The first query reaches StatsServer. Once the server stops, the same value still comes
		// back, so it was cached.
		int first = platform.getCreateTime("r1", "s1");
		assertTrue(first > 0);
		stats.stop(0);
		assertEquals(first, platform.getCreateTime("r1", "s1"));

		// loginServer clears the cache, so with the server down the fetch fails and gives 0.
		enterServer("0");
		assertEquals(0, platform.getCreateTime("r1", "s1"));
		startStats();
		// An empty role id gives 0. The next query for r1 succeeds, showing the failure was not
		// cached.
		assertEquals(0, platform.getCreateTime("", "s1"));
		assertTrue(platform.getCreateTime("r1", "s1") > 0);
	}

	@Test
	public void payAsksSdkAndShowsUnpaidAnswer() {
		login();
		enterServer("0");
		platform.showPayScene(args("serverId", "s1", "amount", "6", "payId", "p1"));
		// Amount "6" becomes unit price 600 with item 钻石 and count 1. The callback info is
		// serverId_roleId_openid_payId. The SDK's failure message is shown as the toast.
		assertEquals("unpaid: 600 钻石 x1 s1_r1_guest_p1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitShowsGameDialogOrTearsDownSdkExitOnceResumed() {
		// BACK is consumed. With no SDK exit dialog, the game's own dialog appears once the main
		// looper runs the queued message.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// onSDKExit(false) does nothing. onSDKExit(true) while paused waits for resume, and only
		// then finishes the activity and logs the SDK onDestroy once.
		SFOnlineHelper.exitListener.onSDKExit(false);
		controller.pause();
		SFOnlineHelper.exitListener.onSDKExit(true);
		assertFalse(activity.isFinishing());
		controller.resume();
		assertTrue(activity.isFinishing());
		assertEquals(1, logs("SFOnlineHelper", "onDestroy").size());
	}

	@Test
	public void confirmingGameExitDialogEndsGame() {
		// MENU opens the same dialog. Its positive button goes through deallocInstance to
		// finish().
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesSdk() {
		controller.pause().stop().restart().start().resume().pause().stop().destroy();
		// The first onResume comes from setup(). start() has no SDK counterpart, so nothing is
		// logged for it.
		assertEquals(List.of("onResume", "onPause", "onStop", "onRestart", "onResume", "onPause", "onStop", "onDestroy"),
				logs("SFOnlineHelper", ""));
	}
}
