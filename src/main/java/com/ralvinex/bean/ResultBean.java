/*
 * Serializable response envelope with an int result code, a message and an untyped data payload.
 * IdCardDialog treats ret 0 as success and parses data.toString() as JSON.
 */
package com.ralvinex.bean;

import java.io.Serializable;

public class ResultBean implements Serializable {

	/**响应码*/
	protected int ret;

	/**返回信息*/
	protected String msg;

	/**回调数据*/
	private Object data;

	public Object getData() {
		return data;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public int getRet() {
		return ret;
	}

	@Override
	public String toString() {
		return "Bean [ret=" + ret + ", msg=" + msg + ", data=" + data + "]";
	}

}
