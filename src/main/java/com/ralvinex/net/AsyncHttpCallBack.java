package com.ralvinex.net;

/**
 * 网络请求回调接口
 * 
 */

public  interface AsyncHttpCallBack<T> {
	/**
	 * 网络请求成功回调
	 * 
	 * @param action
	 *            动作
	 * @param t
	 *            返回数据
	 */
	 void onSuccess(NetWorkAction action, T t);
}
