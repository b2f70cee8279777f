package com.meldelia.wuhujiang.youai.platform;

import com.meldelia.wuhujiang.GameActivity;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

class SDKExitRunnable implements Runnable {
  final SFOnlineExitListener outer;

  SDKExitRunnable(final SFOnlineExitListener param1) {
    super();
    this.outer = param1;
  }

  @Override
  public void run() {
    	// The confirmed-exit teardown: release the game scene, then destroy the SDK.
    	GameActivity.myGameScene.deallocInstance();
    	SFOnlineHelper.onDestroy(GameActivity.getGameActivity());
  }
}
