/*
 * Sends one HTTP request with HttpURLConnection and returns the response body as a string. get is
 * a shortcut for send with method GET and a null charset. send joins the parameter map into
 * key=value pairs separated by &. For GET it appends them to the URL as a query, and for POST it
 * writes them as the request body. It can also copy the same pairs into request headers, then
 * reads the whole response into memory. dumpURLConnect builds a multi-line text description of a
 * connection's URL parts, response status and request settings.
 */
package com.solmera.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * http请求工具
 */
public class HttpUtils {

    /**
     * Passing a null charset means the parameters go only into the query string and never into
     * request headers.
     */
    public static String get(String url, Map<String, String> mapParams) throws IOException {
        return send(url, "GET", mapParams, null);

	}
    /**
     * 发送http请求
     * @param vUrl http请求的url
     * @param TYPE http 的类型(GET || POST)
     * @param mapParams 请求的参数集合
     * @param vCharset 非空时参数集合同时作为请求头发送
     */
    public static String send(String vUrl, String TYPE, Map<String, String> mapParams, String vCharset) throws IOException {

        // Pairs are appended as given, in the map's iteration order, with no encoding step; for
        // example, {a=1, b=2} gives a=1&b=2.
        StringBuffer mSBRequestData = new StringBuffer();
        boolean bFirst = true;
        for(Map.Entry<String, String> pairs: mapParams.entrySet()) {
            // The flag skips the separator before the first pair, so no leading & appears; an
            // empty map yields an empty string.
            if(bFirst) {
                bFirst = false;
            } else {
                mSBRequestData.append("&");
            }
            mSBRequestData.append(pairs.getKey()).append("=").append(pairs.getValue());
        }

        // Method matching ignores case, so get or Post are accepted; any other method gets no
        // query string and sends no body.
        boolean bGetMethod = false;
        if(TYPE.equalsIgnoreCase("GET")) {
            bGetMethod = true;
        }

        boolean bPostMethod = false;
        if(TYPE.equalsIgnoreCase("POST")) {
            bPostMethod = true;
        }

        String mStrReturnData = null;
        String mStrRequestUrl = null;
        if(bGetMethod) {
            // For GET the query follows a ?, so a base URL u with a=1 becomes u?a=1; an empty map
            // leaves u followed by a bare ?.
            mStrRequestUrl = vUrl + "?" + mSBRequestData;
        } else {
            mStrRequestUrl = vUrl;
        }
        URL mURLRequest = new URL(mStrRequestUrl);
        // setRequestMethod expects upper-case method names, hence the conversion of TYPE.
        String mStrRequestMethod = TYPE.toUpperCase();
        HttpURLConnection mHttpURLConnection = (HttpURLConnection) mURLRequest.openConnection();
        mHttpURLConnection.setRequestMethod(mStrRequestMethod);
        mHttpURLConnection.setDoInput(true);
        // Output is enabled only for POST, the only method that writes a body here.
        mHttpURLConnection.setDoOutput(bPostMethod);
        mHttpURLConnection.setUseCaches(false);
        // Connecting and reading each time out after 10000 ms, raising an IOException from the
        // connect or read call.
        mHttpURLConnection.setConnectTimeout(10000);
        mHttpURLConnection.setReadTimeout(10000);
        // vCharset is only tested for null and not otherwise used; when it is non-null, each
        // parameter also becomes a request header.
        if(null != vCharset) {
            for(Map.Entry<String, String> pairs: mapParams.entrySet()) {
                mHttpURLConnection.addRequestProperty(pairs.getKey(), pairs.getValue());
            }
        }

        if(bPostMethod) {
            OutputStream out = mHttpURLConnection.getOutputStream();
            // getBytes() with no argument encodes with the platform default charset.
            byte[] bytesData = mSBRequestData.toString().getBytes();
            out.write(bytesData);
            out.flush();
            out.close();
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A non-2xx response makes getInputStream throw, so no body is returned; the connection
            // is still disconnected.
            InputStream inputStream = mHttpURLConnection.getInputStream();
            if(null != inputStream) {
                byte[] buffer = new byte[512];
                int length = 0;
                // Reads up to 512 bytes at a time until read returns -1 at end of stream.
                while(-1 != (length = inputStream.read(buffer, 0, buffer.length))) {
                    baos.write(buffer, 0, length);
                }
                baos.flush();
                inputStream.close();

                byte[] data = baos.toByteArray();
                // The bytes are decoded with the platform default charset.
                mStrReturnData = new String(data, 0, data.length);
            }
        } finally {
            // Runs whether reading succeeded or threw, so the connection is released in both
            // cases.
            mHttpURLConnection.disconnect();
        }

        // Null only when getInputStream returned null.
        return mStrReturnData;
    }

    /**
     * Reading the response code, message and content type requires a response, so calling this on
     * an unconnected connection makes it connect and send the request.
     */
    private static String dumpURLConnect(String vHead, HttpURLConnection vURLConnection) throws IOException {
        String mStrReturnData = null;
        mStrReturnData = vHead;

        mStrReturnData += "\n DefaultPort : " + vURLConnection.getURL().getDefaultPort();
        mStrReturnData += "\n Path : " + vURLConnection.getURL().getPath();
        mStrReturnData += "\n File : " + vURLConnection.getURL().getFile();
        mStrReturnData += "\n Host : " + vURLConnection.getURL().getHost();
        mStrReturnData += "\n Port : " + vURLConnection.getURL().getPort();
        mStrReturnData += "\n Protocol : " + vURLConnection.getURL().getProtocol();
        mStrReturnData += "\n Query : " + vURLConnection.getURL().getQuery();
        mStrReturnData += "\n Ref : " + vURLConnection.getURL().getRef();
        mStrReturnData += "\n UserInfo : " + vURLConnection.getURL().getUserInfo();

        mStrReturnData += "\n ContentEncoding : " + vURLConnection.getContentEncoding();
        mStrReturnData += "\n ResponseCode : " + vURLConnection.getResponseCode();
        mStrReturnData += "\n ResponseMessage : " + vURLConnection.getResponseMessage();
        mStrReturnData += "\n ContentType : " + vURLConnection.getContentType();
        mStrReturnData += "\n RequestMethod : " + vURLConnection.getRequestMethod();
        mStrReturnData += "\n ConnectTimeout : " + vURLConnection.getConnectTimeout();
        mStrReturnData += "\n ReadTimeout : " + vURLConnection.getReadTimeout();

        mStrReturnData += "\n RequestProperties : " + vURLConnection.getRequestProperties().toString();

        return mStrReturnData;
    }
}
