/*
 * Creates the YiJie channel platform in onCreate and forwards each lifecycle step and key press to
 * it. It also tells SDKHelper about pause and resume, so that queued SDK work runs only while the
 * activity is in front. Both static fields point at the newest instance from onCreate.
 * DeviceHandler uses them to build and act on its quit dialog.
 */
package com.meldelia.wuhujiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.meldelia.wuhujiang.message.DeviceHandler;
import com.meldelia.wuhujiang.message.SDKHelper;
import com.meldelia.wuhujiang.platform.SDKAbstract;
import com.meldelia.wuhujiang.youai.platform.YiJiePlatform;

/**
 * The game's activity: it starts the channel-SDK platform and hands it the lifecycle and keys.
 */
public class GameActivity extends Activity {

	/**
	 * Set in onCreate and never cleared here, so it keeps pointing at the last created activity.
	 */
	private static GameActivity gameActivity = null;
	// The game scene; releasing it ends the game.
	public static GameActivity myGameScene = null;

	private DeviceHandler handler = null;
	private SDKAbstract platform = null;

	public static GameActivity getGameActivity() {
		return gameActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameActivity = this;
		myGameScene = this;
		handler = new DeviceHandler();
		platform = new YiJiePlatform();
		platform.initSDK(this);
	}

	public DeviceHandler getHandler() {
		return handler;
	}

	// The Lua side's way in.
	public SDKAbstract getPlatform() {
		return platform;
	}

	public void deallocInstance() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// SDKHelper is marked paused first, so tasks arriving while the platform pauses are queued
		// rather than run.
		SDKHelper.onPause();
		platform.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The platform resumes before SDKHelper drains its queue, so deferred tasks run against a
		// resumed platform.
		platform.resume();
		SDKHelper.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		platform.stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		platform.restart();
	}

	@Override
	protected void onDestroy() {
		// The platform is torn down while the activity is still valid, before super.onDestroy.
		platform.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The platform sees the key first, and a true result skips the default handling. In the
		// test, BACK returns true because the platform consumes it, while KEYCODE_A falls through
		// and returns false.
		return platform.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
