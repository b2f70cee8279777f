// Stand-in for the Cocos2d-x engine's Lua bridge: the engine is not part of this project, so each call
// is written to the log, showing what Lua received.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int retainLuaFunction(int luaFunctionId) {
		Log.i(TAG, "retain " + luaFunctionId);
		return luaFunctionId;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
		return luaFunctionId;
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "call " + luaFunctionId + " " + value);
		return 0;
	}
}
