/*
 * Declares the calls that Lua makes into a channel platform: login, server entry, role events,
 * payment and keys. It also gives empty lifecycle hooks that GameActivity forwards. Results go
 * back to Lua through sendDataToLua, which turns a string map into a JSON object string and calls
 * the Lua function on the UI thread.
 */
package com.meldelia.wuhujiang.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * Base of the channel-SDK platforms that the game's Lua scripts call.
 */
public abstract class SDKAbstract {

	public abstract int getSDKType();

	public abstract void initSDK(Context context);

	public abstract void loginGame(Bundle args);

	public abstract void loginServer(Bundle args);

	/**
	 * Returns true when the platform consumed the key. GameActivity then skips the default key
	 * handling.
	 */
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract void onRoleCreate(Bundle data);

	public abstract void onRoleLevelUp(int level);

	public abstract void setSwitchCallback(Bundle args);

	public abstract void showLoginScene(Bundle args);

	public abstract void showPayScene(Bundle args);

	public void pause() {
	}

	public void resume() {
	}

	public void stop() {
	}

	public void restart() {
	}

	public void destroy() {
	}

	// Opens login again.
	public void switchAccount(Bundle args) {
		// Uses the same Bundle, so args must carry whatever showLoginScene reads, such as
		// luaCallbackFunction.
		showLoginScene(args);
	}

	// Hands the map as a JSON object string to the Lua function on the UI thread, then releases it.
	public void sendDataToLua(Context context, final int luaFunction, HashMap<String, String> data) {
		// The JSON text is built here on the caller's thread, so changes made to data afterwards
		// don't reach Lua.
		final String json = new JSONObject(data).toString();
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, json);
				// Releasing right after the single call means each sendDataToLua uses up its Lua
				// function handle.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunction);
			}
		});
	}
}
