/*
 * Handles messages on the main thread and reacts only to what == 3, by showing the game's own quit
 * dialog. Confirming calls deallocInstance on GameActivity.myGameScene, which finishes the
 * activity. Cancelling just closes the dialog, and other message codes are ignored.
 */
package com.meldelia.wuhujiang.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelia.wuhujiang.GameActivity;

/**
 * The game's handler on the main looper.
 */
public class DeviceHandler extends Handler {

	public DeviceHandler() {
		// Bound to the main looper, so a message sent from any thread is handled on the UI thread,
		// where the dialog can be built.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		// 3: the channel SDK has no exit dialog, so the game asks itself.
		if (msg.what == 3) {
			new AlertDialog.Builder(GameActivity.getGameActivity())
				.setTitle("退出游戏")
				.setMessage("确定要退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GameActivity.myGameScene.deallocInstance();
					}
				})
				.setNegativeButton("取消", null)
				.show();
		}
	}
}
