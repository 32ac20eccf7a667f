/*
 * Extends the success callback with a failure callback that receives a message text.
 */
package com.ralvinex.net;

public interface AsyncHttpCallBackImpl<T> extends AsyncHttpCallBack<T> {
	/**
	 * 操作失败回调
	 *
	 */
	public void onFail(NetWorkAction action,String  msg);
}
