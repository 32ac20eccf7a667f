/*
 * Runs one HTTP request per call on a new background thread and hands the outcome back to an
 * AsyncHttpCallBack through an Android Handler. The address is the caller's base URL followed by
 * the bound action's path. doPostRequest sends a form-encoded POST with Apache HttpClient, while
 * doGetRequest builds a query string and uses HttpURLConnection. Each worker posts a Message
 * tagged with one of the result codes, and handleMessage turns it into a ResultBean, a raw string
 * or a failure. The progress indicator shown before a request is dismissed after every handled
 * message.
 */
package com.ralvinex.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.Logger;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.YpfUtils;
import com.ralvinex.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class XYHttpUtils<T> {
	/**
	 * Values of Message.what that the worker threads send and handleMessage switches on.
	 */
	public final static int SUCCESS_POST_MSG = 1;
	public final static int SUCCESS_GET_MSG = 2;
	public final static int FAILED_MSG = 3;
    public final static int FAILED_NOPEER_MSG = 4; //不安全的链接
	/**
	 * 连接超时（毫秒）
	 */
	public final static int CONNECT_TIME_OUT = 20000;

	/**
	 * 读取超时 设置从主机读取数据超时（单位:毫秒）
	 */
	public final static int READ_TIME_OUT = 20000;

	/**
	 * Must be constructed on a thread with a Looper: the handler field is created with new
	 * Handler() during construction, binds to that thread, and all callbacks run there.
	 */
	public XYHttpUtils(AsyncHttpCallBack<T> callBack, NetWorkAction action)
	{
		mCallBack = callBack;
		this.action = action;
	}

	/**
	 * Called without a null check for every success message, so it must be non-null; its T must be
	 * ResultBean for POST and String for GET because the casts in handleMessage are unchecked.
	 */
	private AsyncHttpCallBack<T> mCallBack = null;

	private NetWorkAction action = null;

	/**
	 * post链接请求
	 * 
	 * @param url
	 *            具体的url地址
	 * @param params
	 *            参数列表
	 */
	private void doPost(final String url, final Map<String, String> params) {
		new Thread(new Runnable() {
			public void run() {
				try {

					// Returns without posting a message, so no callback runs and a progress
					// indicator already shown by doPostRequest is not dismissed.
					if (StringUtils.isEmpty(url) || params == null) {
						return;
					}
					
					String uri = null;
					
					List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

					// Copies every map entry into name-value pairs for the form body.
					for (Iterator<Entry<String, String>> i = params.entrySet()
							.iterator(); i.hasNext();) {
						Entry<String, String> e = i.next();
						postParams.add(new BasicNameValuePair(e.getKey(), e
								.getValue()));

					}

					AbstractHttpClient httpClient = new DefaultHttpClient(); // 初始化httpclient
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
							CONNECT_TIME_OUT); // 设置连接超时
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							READ_TIME_OUT); // 设置请求超时
					
					uri = url + action.functionName;

					HttpPost httpPost = new HttpPost(uri);

					// Only the anti-addiction status request asks for a JSON response explicitly.
					if(TextUtils.equals(action.functionName,NetWorkAction.EVENT_BEAT_STATUS.functionName)){
						httpPost.setHeader("Accept", "application/json");
					}

					// An empty map sends a POST with no body.
					if (!postParams.isEmpty()) {
						httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
					}
					HttpResponse response = httpClient.execute(httpPost);
					// Logs the parameters in query form for reading only, since they travel in the
					// body, not the URL.
					Logger.e("xy","request url:" + httpPost.getURI() + "?"+toUriString(params));
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						if (entity == null) {
							return;
						}
						InputStream instream = entity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(instream, "UTF-8"));

						StringBuilder sz = new StringBuilder();
						String line = "";

						// readLine drops line terminators, so a multi-line body is joined into one
						// line before trimming.
						while ((line = reader.readLine()) != null) {
							sz.append(line);
						}
						reader.close();

						String data = sz.toString().trim();

						final Message msg = new Message();
						msg.what = SUCCESS_POST_MSG;
						msg.obj = data;
						// Sends the text to the handler's thread, where it is parsed into a
						// ResultBean.
						handler.sendMessage(msg);

					}  else {

                        // Any status other than 200, redirects included, is reported as a failure
                        // with the code in its text.
                        Logger.e("xy","code:" + response.getStatusLine().getStatusCode() + "," + response);

                        final Message msg = new Message();

						msg.what = FAILED_MSG;
						msg.obj = "http connet failed:" + response.getStatusLine().getStatusCode();
						handler.sendMessage(msg);
					}
					httpClient.getConnectionManager().shutdown();

				} catch (UnsupportedEncodingException e) {
					final Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed UnsupportedEncodingException:" + e.getMessage();
					handler.sendMessage(msg);

				} catch (IllegalStateException e) {
					final Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed IllegalStateException:" + e.getMessage();
					handler.sendMessage(msg);

				} catch (SSLPeerUnverifiedException e) {
                    //连接不安全
                    final Message msg = new Message();
                    // Must be caught before IOException, its superclass; it yields a failure with
                    // no text and no toast.
                    msg.what = FAILED_NOPEER_MSG;
                    handler.sendMessage(msg);

                }catch (IOException e) {
					final Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed IOException:" + e.getMessage();
					handler.sendMessage(msg);

				} catch (Exception e) {
					final Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed Exception:" + e.getMessage();
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	private String toUriString(Map<String, String> params) {
		StringBuilder s = new StringBuilder();

		for (String key : params.keySet()) {
			// Writes "&" before every pair after the first, e.g. {a=1, b=2} becomes "a=1&b=2" in
			// map iteration order; nothing is URL-encoded.
			if (s.length() > 1) {
				s.append("&");
			}
			s.append(key).append("=").append(params.get(key));
		}
		return s.toString();
	}

	/**
	 * get请求
	 * 
	 * @param url
	 * @param params
	 */
	public void doGetRequest(final String url, HashMap<String, String> params) {
        // Returns before showing progress, so nothing needs dismissing.
        if (StringUtils.isEmpty(url) || params == null) {
            return;
        }

        final StringBuffer sb = new StringBuffer();
        sb.append(url).append(action.functionName);

        // Without parameters no "?" is added; values are appended without URL encoding, unlike the
        // POST body.
        if (params.size() != 0) {
            sb.append("?");
            for (Iterator<Entry<String, String>> i = params.entrySet()
                    .iterator(); true;) {
                Entry<String, String> e = i.next();

                sb.append(e.getKey());
                sb.append("=");
                sb.append(e.getValue());
                sb.append("&");
                if (!i.hasNext())
                    break;
            }
            // The loop writes "&" after every pair, so this drops the one after the last; {t=1}
            // gives "...?t=1".
            if (sb.lastIndexOf("&") == sb.length() - 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        YpfUtils.showProgress(action);
        new Thread(new Runnable() {
            public void run() {
                try {

                    URL requestUrl = new URL(sb.toString());

                    Logger.d("get url:" + sb.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) requestUrl
                            .openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
                    urlConnection.setReadTimeout(READ_TIME_OUT);
                    urlConnection.setDoOutput(false);

                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                    // getResponseCode sends the request and waits for the status, within the
                    // connect and read timeouts.
                    int responseCode = urlConnection.getResponseCode();

                    Logger.d("url:" + sb.toString() + " ,responseCode="
                            + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        InputStream i = urlConnection.getInputStream();
                        int ch;
                        // Copies the body one byte at a time so it can be decoded in one piece.
                        while ((ch = i.read()) != -1) {
                            outStream.write(ch);
                        }
                        outStream.flush();
                        i.close();

                        byte[] data = outStream.toByteArray();
                        // Decodes with the platform default charset, while the POST path reads
                        // UTF-8 explicitly.
                        String msg = new String(data, 0, data.length);

                        final Message message = new Message();
                        message.what = SUCCESS_GET_MSG;
                        message.obj = msg;
                        handler.sendMessage(message);

                    } else {
                        final Message message = new Message();
                        message.what = FAILED_MSG;
                        message.obj = "http connet failed:" + responseCode;
                        handler.sendMessage(message);

                    }
                    urlConnection.disconnect();

                } catch (UnsupportedEncodingException e) {
                    final Message msg = new Message();
                    msg.what = FAILED_MSG;
                    msg.obj = "http connet failed UnsupportedEncodingException:" + e.getMessage();
                    handler.sendMessage(msg);

                } catch (IllegalStateException e) {
                    final Message msg = new Message();
                    msg.what = FAILED_MSG;
                    msg.obj = "http connet failed IllegalStateException:" + e.getMessage();
                    handler.sendMessage(msg);

                } catch (IOException e) {
                    // Also receives SSLPeerUnverifiedException, so on GET an unverified peer is an
                    // ordinary failure with a toast.
                    final Message msg = new Message();
                    msg.what = FAILED_MSG;
                    msg.obj = "http connet failed IOException:" + e.getMessage();
                    handler.sendMessage(msg);

                }
            }
        }).start();
	}

	/**
	 * Always shows progress, which handleMessage later dismisses.
	 */
	public void doPostRequest(String url, Map<String, String> params) {
		YpfUtils.showProgress(action);
		doPost(url, params);
	}

	/**
	 * Lets background requests skip the progress indicator; dismissProgress is still called when
	 * the result arrives.
	 */
	public void doPostRequest(String url, Map<String, String> params,
			boolean showProgress) {
		if (showProgress) {
			YpfUtils.showProgress(action);
		}
		doPost(url, params);
	}

	/**
	 * 将请求线程的结果分发给回调，并关闭进度框
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null for FAILED_NOPEER_MSG, which carries no text.
			String data = (String) msg.obj;
			switch (msg.what) {
			case SUCCESS_POST_MSG:

				Logger.d("xy","data:" + data);
				
				ResultBean resultBean = new ResultBean();
				try {
                    // Fields are copied only when present, so missing keys leave ResultBean
                    // defaults.
                    JSONObject res = new JSONObject(data);
					if(res.has("ret")){
						// If "ret" is not an integer the exception skips "msg" and "data"; a
						// non-JSON body is only printed, and the mostly empty bean is still passed
						// to onSuccess.
						resultBean.setRet(res.getInt("ret"));
					}
					if(res.has("msg")){
						resultBean.setMsg(res.get("msg").toString());
					}
					if(res.has("data")){
						resultBean.setData(res.get("data"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				mCallBack.onSuccess(action, (T) resultBean);
				break;
			case SUCCESS_GET_MSG:

				// GET results reach onSuccess as the raw response text, unparsed.
				mCallBack.onSuccess(action, (T) data);
				break;
			case FAILED_MSG:

				// When StringUtils.isEmpty reports the text empty, a fixed timeout message is
				// shown instead.
				ToastUtils.showLongToast(BaseAnchorImpl.sAppContext, StringUtils.isEmpty(data) ? "网络连接超时..."
						: msg.obj.toString());
				// Callbacks that implement only AsyncHttpCallBack get the toast but no failure
				// call.
				if(mCallBack instanceof AsyncHttpCallBackImpl){
					((AsyncHttpCallBackImpl) mCallBack).onFail(action, data);
				}
				break;
            case FAILED_NOPEER_MSG:
                // An unverified peer produces no toast, only onFail with an empty message.
                if(mCallBack instanceof AsyncHttpCallBackImpl){
                    ((AsyncHttpCallBackImpl) mCallBack).onFail(action,"");
                }
                break;
			default:
				break;
			}
			// Runs after every message, including failures and unknown codes.
			YpfUtils.dismissProgress();

		};
	};

}
