/*
 * Hosts a WebView that loads the games URL from AccountApi and gives the page a JavaScript bridge
 * named JS. onCreateView looks up the views, then initUI configures the WebView, registers the
 * bridge and client, starts loading and shows a spinning loading image. WebViewClientXY records
 * each page URL as it starts loading and hides the spinner when a page finishes. The bridge's
 * downLoad reads that recorded URL and queues an APK download to the public Downloads folder only
 * while the current page is on the games host. onDestroy releases the WebView.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.download.DownloadManager2;
import com.ralvinex.download.DownloadTask;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ToastUtils;
import com.ralvinex.utils.ResourceUtils;

import java.io.File;

public class GameCenterFragment extends BaseFragment {
    
    /**
     * Request code passed to startActivityForResult when the page asks for a file, so the result
     * can be recognised by the value 101.
     */
    private int FILECHOOSER_RESULTCODE = 101;

    private WebView mWebView;
    private ImageView mImageLoading;
    
    /**
     * Holds the callback from the page's latest file request; each new request replaces it.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * URL of the page that most recently started loading. onPageStarted writes it on the UI
     * thread, and the bridge's downLoad reads it on the WebView's background thread, so volatile
     * makes the latest write visible there.
     */
    private volatile String mPageUrl;

    /**
     * Returns true only when url's host equals the games URL's host, ignoring letter case. A null
     * url, a null games URL or a games URL without a host gives false. Paths are not compared, so
     * any page on the games host passes, and hosts that differ only in letter case still match.
     */
    private boolean isGamesPage(String url) {
        if (url == null) {
            return false;
        }
        String gamesUrl = AccountApi.getInstance().getGamesUrl();
        if (gamesUrl == null) {
            return false;
        }
        String gamesHost = Uri.parse(gamesUrl).getHost();
        return gamesHost != null && gamesHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }
    
    /**
     * Spinner animation created by showLoadingView; it stays null until the first show.
     */
    private RotateAnimation ratateAnim;
    
    /**
     * Stops the spinner and hides its image. The null checks let it run even if the animation or
     * view was never set up, and repeated calls simply hide it again.
     */
    private void dismissLoadingView() {
        if (ratateAnim != null) {
            ratateAnim.cancel();
        }
        if (mImageLoading != null) {
            mImageLoading.setVisibility(View.INVISIBLE);
        }
        
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {

        // All settings are applied before loadUrl, so the first page loads with JavaScript,
        // cookies and the cache mode already in place.
        WebSettings wSet = mWebView.getSettings();
        
        // Enable JS land interaction
        wSet.setJavaScriptEnabled(true);
        // No local file access for the pages
        wSet.setAllowFileAccess(false);
        // Allow zoom
        wSet.setBuiltInZoomControls(false);
        wSet.setSupportZoom(true);
 
        CookieManager.getInstance().setAcceptCookie(true);
 
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSet.setDefaultTextEncodingName("utf-8"); // set default encoding
        wSet.setAppCacheEnabled(true); // set application cache
 
        // default cache mode
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
    
        // The bridge must be registered before loadUrl for the first page to see it as window.JS;
        // script can call only the methods marked @JavascriptInterface.
        mWebView.addJavascriptInterface(new JSInterface(), "JS");
        mWebView.setWebViewClient(new WebViewClientXY());
        // Loading starts here and the spinner is shown right after; onPageFinished in
        // WebViewClientXY hides it again.
        mWebView.loadUrl(AccountApi.getInstance().getGamesUrl());
        showLoadingView();
    }
    
    /**
     * Turns the image a full circle about its centre every 1500 ms. The rotation repeats without
     * end at constant speed because of the linear interpolator, until dismissLoadingView cancels
     * it.
     */
    private void showLoadingView(){
        mImageLoading.setImageDrawable(getActivity()
                    .getResources()
                    .getDrawable(ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
            mImageLoading.setBackgroundDrawable(null);
            ratateAnim = new RotateAnimation(0,360, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            ratateAnim.setRepeatCount(Animation.INFINITE);
            ratateAnim.setDuration(1500);
            ratateAnim.setInterpolator(new LinearInterpolator());

            mImageLoading.startAnimation(ratateAnim);
            mImageLoading.setVisibility(View.VISIBLE);
    }
    
    /**
     * Tracks page loads for two purposes: hiding the spinner and supplying the URL for the
     * downLoad host check.
     */
    private class WebViewClientXY extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
            // Runs for every finished page, so the spinner disappears after the first load and
            // stays hidden for later navigations.
            dismissLoadingView();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded on every navigation so that isGamesPage judges the page that is currently
            // loading.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the base class answer, which is false and lets the WebView load the URL
            // itself. If that call throws, true is returned and the WebView does not load the URL.
            boolean ret = true;
            try{
                ret = super.shouldOverrideUrlLoading(view, url);
            } catch (Exception e){
                ret = true;
            }
            
            return ret;
            
        }
    }
    
    private class WebViewChromeClientXY extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMessage) {
            openFileChooser(uploadMessage, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        /**
         * Drops capture and delegates to the two-argument form; the one-argument form likewise
         * delegates with an empty accept type.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }
    
    /**
     * Object given to page script under the name JS. WebView runs its annotated methods on a
     * background thread, not on the UI thread.
     */
    class JSInterface {

        @JavascriptInterface
        public void close() {

        }

        @JavascriptInterface
        public void downLoad(final String url,
                String realName,
                String title,
                String description,
                String fileName) {
            // Ignores the request unless the most recently started page is on the games host, so
            // pages on other hosts cannot queue downloads through the bridge.
            if (!isGamesPage(mPageUrl)) {
                return;
            }
            // Files go to the shared Downloads directory, which is created first if it is missing.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!path.exists() || !path.isDirectory()) {
                path.mkdirs();   //创建文件夹
            }
            // Appends .apk only when the name has no .apk anywhere in it: game becomes game.apk,
            // while game.apk or game.apk.bak stay as given.
            if (!fileName.contains(".apk")) {
                fileName += ".apk";
            }
            
            DownloadTask task = new DownloadTask.Builder().setContext(getActivity())
                                    .setDirectory(path).setUrl(url)
                                    .setTitle(title)
                                    .setDescription(description)
                                    .setFileName(fileName).build();
            // Queues the built task on the DownloadManager2 singleton, passing the application
            // context rather than the activity.
            DownloadManager2.getInstance().enqueue(task, getActivity().getApplicationContext());
            
            
        }

        @JavascriptInterface
        public void log(String msg) {
            // Shows the script's message as a long toast.
            ToastUtils.showLongToast(getActivity(), msg);
        }
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Layout and view IDs are resolved by name at runtime through ResourceUtils.
        View layout = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_activity_game"), container, false);
        mWebView = (WebView) layout.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "xy_activity_game_webview"));
        mImageLoading = (ImageView) layout.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageLoading"));
        
        // initUI uses both views found above, so it must stay after the lookups.
        initUI();
        return layout;
    }

    @Override
    public void onSuccess(NetWorkAction event, ResultBean result) {
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Destroying the WebView frees its page and native resources when the fragment goes
            // away.
            mWebView.destroy();
        }
    }
}
