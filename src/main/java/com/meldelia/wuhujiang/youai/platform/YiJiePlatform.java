/*
 * Adapts the game's platform layer to the SFOnlineHelper channel SDK by forwarding activity
 * lifecycle calls and driving login, role reporting, payment and exit. initSDK must run first: its
 * success callback installs the login listener and sets isInited, and until then showLoginScene
 * does nothing. Login results reach Lua through sendDataToLua, using the callback ids stored by
 * showLoginScene and setSwitchCallback. loginServer records the role, stores a server clock offset
 * and clears the cached creation time, which sendRoleData then reports with the adjusted current
 * time.
 */
package com.meldelia.wuhujiang.youai.platform;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.meldelia.wuhujiang.GameActivity;
import com.meldelia.wuhujiang.message.DeviceHandler;
import com.meldelia.wuhujiang.message.SDKHelper;
import com.meldelia.wuhujiang.platform.SDKAbstract;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class YiJiePlatform extends SDKAbstract {
	
	/**
	 * Role fields are filled by loginServer and onRoleCreate and read by sendRoleData and
	 * showPayScene; they stay empty until then.
	 */
	private String serverName = "";
	private String playerId= "";
	private String playerName = "";
	private String serverId = "";
	private String playerLevel = "";
    /**
     * Lua function ids, where 0 means no callback is registered.
     */
    private int loginInfoHanderLuaFunction = 0;
    private int switchHanderLuaFunction = 0;
    /**
     * isInited turns true only after a successful init; isLogin is true while an SDK login is
     * pending, which blocks a second login call.
     */
    private boolean isInited = false;
    private boolean isLogin = false;
    /**
     * Current channel account; it is null after a logout, a failed login or switchAccount.
     */
    private SFOnlineUser channelUser = null;
    /**
     * A timeInSeconds of 0 means the creation time has not been fetched; diffSecond is server
     * seconds minus device seconds at login.
     */
    private int timeInSeconds = 0;
    private int diffSecond = 0;
    
    /**
     * A registered switch callback receives an empty map once the activity has resumed; without
     * one the login flow is reopened.
     */
    private void ChangeAccountOrGotoSDKLogin(){
    	if (switchHanderLuaFunction != 0) {
            SDKHelper.runAfterResume(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> response = new HashMap<String, String>();
                    sendDataToLua(GameActivity.getGameActivity(),switchHanderLuaFunction, response);
                }
            });
        } else {
        	showLoginScene(null);
        }
    }
    
	/**
	 * If the user confirms the SDK's exit dialog, teardown runs after resume; if the channel
	 * supplies no exit UI, a message with what 3 and arg1 1 goes to the activity's handler
	 * instead.
	 */
	private void SDKExit() {
		
		SFOnlineHelper.exit(GameActivity.getGameActivity(),new SFOnlineExitListener() {
			
			@Override
			public void onSDKExit(boolean isExit) {
				if(isExit){
					SDKHelper.runAfterResume(new SDKExitRunnable(this));		
				}
			}
			
			@Override
			public void onNoExiterProvide() {
		        System.out.println("onNoExiterProvide===================");
				DeviceHandler deviceHandler = GameActivity.getGameActivity().getHandler();
			    Message msg = new Message();
			    msg.what = 3;
			    msg.arg1 = 1;      
			    deviceHandler.sendMessage(msg);
			}
		});
		
	}

	@Override
	public void destroy() {
		SFOnlineHelper.onDestroy(GameActivity.getGameActivity());
		super.destroy();
	}

	// Role creation time in seconds, queried once from the server and cached until the next loginServer
	public int getCreateTime(String playerId, String serverId)
	{
		// Any nonzero cached value is returned without a request, so a stored creation time of 0
		// would be fetched again on every call.
		if (timeInSeconds != 0) {
			System.out.println("timeInSeconds="+timeInSeconds);
			 return timeInSeconds;
		}
		
		HttpURLConnection connection = null;
		try {
			 // A blocking GET on the caller's thread with a 5 second connect timeout.
			 connection = (HttpURLConnection) new URL("http://stats.example/paycheck/queryCreateRoleTime?player_id="+playerId+"&server_id="+serverId).openConnection();
	         connection.setRequestMethod("GET");
	         connection.setConnectTimeout(5000);
	         connection.connect();
	         
	         BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	         // Only the first line of the body is read, and it must be a decimal integer;
	         // otherwise the catch returns 0 and leaves the cache unset, so the next call retries.
	         String result = reader.readLine();
	         reader.close();
	         System.out.println("result="+result);
			  	 
	         timeInSeconds = Integer.parseInt(result);
	         
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			// The connection is released on both the success and the error path.
			if (connection != null) connection.disconnect();
		}
		
         System.out.println("timeInSeconds="+timeInSeconds);
	     return timeInSeconds;
	}
	
	public int getCurrentTime(){
		// Device epoch seconds shifted by the login offset: if the device read 1000 when the
		// server reported 1060, diffSecond is 60 and the result tracks server time.
		int currentTimeSeconds = (int)(System.currentTimeMillis() / 1000);
		return currentTimeSeconds+diffSecond;
	}

	@Override
	public int getSDKType() {
		return 317;
	}
	
	@Override
	public void initSDK(Context context) {
        // isInited is set only on success, so a failed init can be retried, while a successful one
        // is never registered twice.
        if (!isInited) {
			SFOnlineHelper.onCreate(GameActivity.getGameActivity(),new SFOnlineInitListener() {

					@Override
					public void onResponse(String state, String msg) {
						// States other than success or fail, compared case-insensitively, are
						// ignored.
						if (state.equalsIgnoreCase("success")) {
							SFOnlineHelper.setLoginListener(GameActivity.getGameActivity(), new SFOnlineLoginListener() {
									
									@Override
									public void onLoginSuccess(SFOnlineUser user, Object customParams) {
										// The first login sends user info to Lua; a later success
										// with a different channel user id replaces the user and
										// takes the switch path, and the same id changes nothing.
										if (channelUser == null) {
											channelUser = user;
									        setUserInfo();
										}else if(channelUser != null){
											if(!TextUtils.equals(channelUser.getChannelUserId(), user.getChannelUserId())){
												channelUser = user;
												ChangeAccountOrGotoSDKLogin();
											}
										}
										
								        // The pending flag is cleared on every success branch so
								        // showLoginScene can act again.
								        isLogin = false;
									}
									
									@Override
									public void onLoginFailed(String reason, Object customParams) {
								        // A failed login reopens login through
								        // showLoginScene(null), which keeps the previously stored
								        // Lua callback.
								        channelUser = null;
									    isLogin = false;
										showLoginScene(null);
								        Log.e("loginInfo", "loginFailed!!!");
									}
									
									@Override
									public void onLogout(Object customParams) {
								        channelUser = null;
									    isLogin = false;
									    ChangeAccountOrGotoSDKLogin(); 
									}
							});
						    // Set after the listener is installed, so no SDK login can start
						    // without one.
						    isInited = true;
						} else if (state.equalsIgnoreCase("fail")) {
							channelUser = null;
							isLogin = false;
							showLoginScene(null);
					        Log.e("loginInfo", "loginFailed!!!");
						}
					}
				});
		}
	}

	@Override
	public void loginGame(Bundle args) {
		
	}

	@Override
	public void loginServer(Bundle args) {
		System.out.println("----------------- loginServer");
		serverId = args.getString("serverId");
		playerName = args.getString("roleName");
		playerId = args.getString("roleId");
		serverName = args.getString("serverName");
		playerLevel = args.getString("roleLevel");
		
		// serverTime must be an integer string; 0 means no server time, so the device clock is
		// used and diffSecond becomes 0.
		int serverTime = Integer.parseInt(args.getString("serverTime"));
		System.out.println("loginServer serverTime: "+serverTime);
		if (serverTime == 0) {
			serverTime = (int) (System.currentTimeMillis()/1000);
		}
		// Clears the cache so the new role's creation time is fetched on the next report.
		timeInSeconds = 0;
		diffSecond = serverTime - (int) (System.currentTimeMillis()/1000);
		
		// The SDK gets the role data before the enterServer report is sent.
		SFOnlineHelper.setRoleData(GameActivity.getGameActivity(), playerId, playerName, playerLevel, serverId, serverName);
		sendRoleData("enterServer"); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu both open the exit flow and are consumed; other keys return false for
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            SDKExit();
			return true;
		}
		return false;
	}

	@Override
	public void onRoleCreate(Bundle data) {
		
		String type = data.getString("type");
		// Only the createRole type records the role and reports it; the level is left as it was.
		if (type.equals("createRole")) {
			serverId = data.getString("serverId");
			playerName = data.getString("roleName");
			playerId = data.getString("roleId");
			serverName = data.getString("serverName");
			sendRoleData("createrole"); 
		}
	}

	@Override
	public void onRoleLevelUp(int level) {
	    // Stored as a string to match the other role fields sent in the report.
	    playerLevel = ""+level;
		sendRoleData("levelup"); 
	}

	@Override
	public void pause() {
		SFOnlineHelper.onPause(GameActivity.getGameActivity());
		super.pause();
	}

	@Override
	public void restart() {
		SFOnlineHelper.onRestart(GameActivity.getGameActivity());
		super.restart();
	}

	@Override
	public void resume() {
		SFOnlineHelper.onResume(GameActivity.getGameActivity());
		super.resume();
	}
	
	/**
	 * getCreateTime may make a network request here, and a failed lookup is reported as roleCTime
	 * 0; balance, vip and partyName are fixed values.
	 */
	public void sendRoleData(String type) {
		try {
			JSONObject roleData = new JSONObject();
			roleData.put("roleId", playerId);
			roleData.put("roleName", playerName);
			roleData.put("roleLevel", playerLevel);
			roleData.put("zoneId", serverId);
			roleData.put("zoneName", serverName);
			roleData.put("balance", "0");
			roleData.put("vip", "1");
			roleData.put("partyName", "无帮派");
			roleData.put("roleCTime", getCreateTime(playerId, serverId));
			roleData.put("roleLevelMTime", getCurrentTime());
			SFOnlineHelper.setData(GameActivity.getGameActivity(), type, roleData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	@Override
	public void setSwitchCallback(Bundle args) {
		// Falls back to 0 when the key is absent, which makes account changes reopen the login
		// scene.
		switchHanderLuaFunction = args.getInt("luaCallbackFunction", 0);
	}
	
	public void setUserInfo() {
		HashMap<String, String> response = new HashMap<String, String>();
		  response.put("sdktype", String.valueOf(getSDKType()));
		  response.put("token", channelUser.getToken());
		  response.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
		  response.put("other", channelUser.getChannelId());
		  response.put("openid", channelUser.getChannelUserId());
		  // The Lua function is retained through the bridge before the login data is sent to it.
		  Cocos2dxLuaJavaBridge.retainLuaFunction(loginInfoHanderLuaFunction);
		  sendDataToLua(GameActivity.getGameActivity() ,loginInfoHanderLuaFunction, response);
	}

	@Override
	public void showLoginScene(Bundle args) {
	    // Null args keep the earlier callback id, which lets internal calls reuse it.
	    if (args != null) {
	        loginInfoHanderLuaFunction = args.getInt("luaCallbackFunction", 0);
	    }
        // A cached user is sent again without a new SDK login.
        if (isInited && !isLogin) {
          if (channelUser == null) {
        	  isLogin = true;
        	  SFOnlineHelper.login(GameActivity.getGameActivity(), "Login");
          }else{
        	  setUserInfo();
          }
        	   
        }	
	}

	@Override
	public void showPayScene(Bundle args) {
		String serverId = args.getString("serverId");
		String price = args.getString("amount");
		String orderNo = args.getString("payId");
		// Joins server id, role id, channel user id and order number with underscores, for example
		// s1_r9_u7_o42; channelUser must be set, so payment must follow a login.
		String extension = serverId + "_" + playerId + "_" + channelUser.getChannelUserId() + "_" + orderNo;
		// amount must be a whole-number string and is multiplied by 100, so "6" becomes 600.
		int pmoney = Integer.parseInt(price)*100;
		SFOnlineHelper.pay(GameActivity.getGameActivity(), pmoney, "钻石", 1, extension,"http://billing.example/paycheck/confirm/QuanQuan", new SFOnlinePayResultListener(){
 
			@Override
			public void onFailed(String msg) {
				// Both outcomes only show the SDK's message; Lua is not notified.
				Toast.makeText(GameActivity.getGameActivity(), msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String msg) {
			    Toast.makeText(GameActivity.getGameActivity(), msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onOderNo(String orderNo) {
				
			}
			
		});
	}

	@Override
	public void stop() {
		SFOnlineHelper.onStop(GameActivity.getGameActivity());
		super.stop();
	}

	@Override
	public void switchAccount(Bundle args) {
          // Clearing the user first makes the next login success count as a first login, sent
          // through setUserInfo.
          channelUser = null;
		super.switchAccount(args);
	}

	

}
