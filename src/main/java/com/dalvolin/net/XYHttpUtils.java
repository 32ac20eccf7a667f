/*
 * Sends one HTTP request per call on a new background thread: a GET through HttpURLConnection or a
 * form POST through Apache HttpClient, to the caller's base URL plus the bound ApiEvent path. The
 * worker posts a Message to the handler, which runs on the Looper of the thread that built this
 * instance, so construction belongs on a Looper thread such as the main thread. YpfUtils shows
 * progress before the thread starts and dismisses it after the handler processes a message.
 * Success bodies go to the listener with the bound ApiEvent; failures only produce a long toast.
 */
package com.dalvolin.net;

import android.os.Handler;
import android.os.Message;

import com.dalvolin.utils.Logger;
import com.dalvolin.utils.DalvoLinAnchor;
import com.dalvolin.utils.StringUtils;
import com.dalvolin.utils.ToastUtils;
import com.dalvolin.utils.YpfUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class XYHttpUtils<T> {

	public final static int SUCCESS_POST_MSG = 0x1;

	public final static int SUCCESS_GET_MSG = 0x2;

	public final static int FAILED_MSG = 0x3;

	/** 链接超时 */
	public final static int CONNECT_TIME_OUT = 10000;
	/** 读取超时 */
	public final static int READ_TIME_OUT = 10000;

	/**
	 * Set once per instance, so one instance serves one listener and one endpoint for every
	 * request it runs.
	 */
	private ResultListener<T> mListener = null;

	private ApiEvent action = null;

	public XYHttpUtils(ResultListener<T> listener, ApiEvent action) {
		this.action = action;
		this.mListener = listener;
	}

	/**
	 * 发送get请求
	 * 
	 * @param url
	 * @param params
	 */
	public void doGetRequest(String url, HashMap<String, String> params) {

		// An empty url or no parameters returns at once, with no progress, request or callback.
		if (StringUtils.isEmpty(url) || params == null || params.size() == 0) {
			return;
		} else {
			StringBuffer urlBuilder = new StringBuffer();
			urlBuilder.append(url).append(action.path);
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			urlBuilder.append("&");
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				try {
					// Only values are URL-encoded, and a null value becomes empty; keys go in as
					// given.
					urlBuilder
							.append(entry.getKey())
							.append("=")
							.append(URLEncoder
									.encode(entry.getValue() == null ? ""
											: entry.getValue(), "UTF-8"))
							.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (urlBuilder.lastIndexOf("&") == urlBuilder.length() - 1) {
				urlBuilder.deleteCharAt(urlBuilder.length() - 1);
			}
			YpfUtils.showProgress(action);
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection conn = null;
					try {
						URL actionUrl = new URL(urlBuilder.toString());
						conn = (HttpURLConnection) actionUrl.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(CONNECT_TIME_OUT);
						conn.setReadTimeout(READ_TIME_OUT);
						conn.setDoOutput(false);
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();// 用来存放获取到的数据
						// Only status 200 counts as success; any other code becomes a failure
						// message that carries that code.
						int code = conn.getResponseCode();
						Logger.d("url:"+urlBuilder.toString()+" ,responseCode="+code);
						final Message message = new Message();
						if (code == HttpURLConnection.HTTP_OK) {
							InputStream is = conn.getInputStream();
							int nextByte = -1;
							while ((nextByte = is.read()) != -1) {
								outputStream.write(nextByte);
							}
							outputStream.flush();
							byte[] result = outputStream.toByteArray();
							// Decodes with the platform default charset, while the POST path reads
							// UTF-8.
							String retMsg = new String(result, 0,result.length);//编码方式可以另外指定 
							message.what = SUCCESS_GET_MSG;
							message.obj = retMsg;
						} else {
							message.what = FAILED_MSG;
							message.obj = "http connet failed:" + code;
						}
						handler.sendMessage(message);
					} catch (Exception e) {
						// Malformed URLs, timeouts and I/O errors all end here and show as a toast
						// with the exception text.
						final Message message = new Message();
						message.what = FAILED_MSG;
						message.obj = "http connet failed:" + e.getMessage();
						handler.sendMessage(message);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 发送post请求到服务器
	 * 
	 * @param url
	 * @param params
	 */
	public void doPostRequest(final String url, final Map<String, String> params) {
		YpfUtils.showProgress(action);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If url is empty or params is null, no request is made and no message is
					// posted.
					if (!StringUtils.isEmpty(url) && (params != null)) {
						Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
						List<BasicNameValuePair> list = new ArrayList<>();
						while (it.hasNext()) {
							Map.Entry<String, String> entry = it
									.next();
							list.add(new BasicNameValuePair(entry.getKey(),
									entry.getValue()));
						}
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT,
								CONNECT_TIME_OUT);
						httpClient
								.getParams()
								.setParameter(CoreConnectionPNames.SO_TIMEOUT,
										READ_TIME_OUT);
						HttpPost httpPost = new HttpPost(url + action.path);

						if (!list.isEmpty()) {
							httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
						}
						HttpResponse httpResponse = httpClient
								.execute(httpPost);
						final Message message = new Message();
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity entity = httpResponse.getEntity();
							if (entity == null) {
								return;
							}
							InputStream is = entity.getContent();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(is, "UTF-8"));
							StringBuilder sb = new StringBuilder();
							String line = null;
							// readLine drops line breaks, so a multi-line body arrives joined into
							// one line and is then trimmed.
							while ((line = reader.readLine()) != null) {
								sb.append(line);
							}
							String retMsg = sb.toString().trim();
							message.what = SUCCESS_POST_MSG;
							message.obj = retMsg;
							
						} else {
							Logger.e("xy", "code:"
									+ httpResponse.getStatusLine()
											.getStatusCode() + ","
									+ httpResponse);
							message.what = FAILED_MSG;
							message.obj = "http connet failed:"
									+ httpResponse.getStatusLine()
											.getStatusCode();
						}
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					final Message message = new Message();
					message.what = FAILED_MSG;
					message.obj = "http connet failed:" + e.getMessage();
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message this class posts carries a String, so the cast holds for its own
			// messages.
			String retMsg = (String) msg.obj;
			switch (msg.what) {
			case SUCCESS_POST_MSG:
				// Unchecked cast: the body is always a String, so T must accept a String, or the
				// listener's code fails with ClassCastException when it uses the value.
				mListener.onSuccess(action, (T) retMsg);
				break;
			case SUCCESS_GET_MSG:
				mListener.onSuccess(action, (T) retMsg);
				break;
			case FAILED_MSG:
				ToastUtils.showLongToast(DalvoLinAnchor.sAppContext, StringUtils.isEmpty(retMsg)?"网络连接超时...":retMsg);
				break;
			default:
				break;
			}
			// Runs for every message, the default branch included, so each posted message hides
			// the progress indicator.
			YpfUtils.dismissProgress();
		}
	};
	
}
