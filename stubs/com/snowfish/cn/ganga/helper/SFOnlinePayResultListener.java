// Stand-in for the channel SDK's payment callback.
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onFailed(String msg);

	void onSuccess(String msg);

	void onOderNo(String orderNo);
}
