package com.meldelia.wuhujiang.youai.platform;

import com.meldelia.wuhujiang.GameActivity;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

class SDKExitRunnable implements Runnable {
  final SFOnlineExitListener outer;

  SDKExitRunnable(final SFOnlineExitListener outer) {
    this.outer = outer;
  }

  @Override
  public void run() {
    	// The confirmed-exit teardown: release the game scene, then destroy the SDK.
    	GameActivity.myGameScene.deallocInstance();
    	SFOnlineHelper.onDestroy(GameActivity.getGameActivity());
  }
}
