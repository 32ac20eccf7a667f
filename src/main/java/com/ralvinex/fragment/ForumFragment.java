/*
 * Hosts a forum in a WebView whose address comes from the server. When a network is available,
 * initViews configures the WebView and calls AccountApi.getForumUrl, and onSuccess loads the URL
 * from the reply. The back button walks the WebView history and closes the activity when no
 * history is left. For image uploads, the chrome client stores the page's ValueCallback in one of
 * two fields and opens a system image chooser. onActivityResult then hands the chosen URIs to
 * whichever callback is pending and clears that field.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.luy.event.Event;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * 论坛
 */
public class ForumFragment extends BaseFragment implements View.OnClickListener {
    private WebView mWebView;
    private ImageView mImageLoading;
    private RotateAnimation ratateAnim;
    /**
     * Pending callback from the openFileChooser overloads, which takes a single Uri.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uri; onActivityResult
     * checks it before mUploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code shared by the chooser launch and both result handlers.
     */
    private int FILECHOOSER_RESULTCODE = 101;

    private void openImageChooserActivity() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a
        // stream, limited here to any image type.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || uploadMessageAboveL == null)
            return;
        // Stays null on cancel or when no data is returned. Null is then passed on, which tells
        // the WebView that nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData, one Uri per item; for example, three
                // picked images give a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a single data URI is present, it replaces any ClipData array, so the result
                // becomes a one-element array holding that URI.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }

        }
        if (results != null) {
            uploadMessageAboveL.onReceiveValue(results);
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        // Cleared so that a later result cannot reach a callback that has already been answered.
        uploadMessageAboveL = null;
    }

    private void dismissLoadingView() {
        if (ratateAnim != null) {
            ratateAnim.cancel();
        }
        if (mImageLoading != null) {
            mImageLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Steps back one page in the WebView history, and closes the host activity when the WebView is
     * null or has no history left.
     */
    public void backWebview() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }

    private void showLoadingView() {
        mImageLoading.setImageDrawable(getActivity().getResources().getDrawable(ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
        mImageLoading.setBackgroundDrawable(null);
        ratateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ratateAnim.setRepeatCount(Animation.INFINITE);
        ratateAnim.setDuration(1500L);
        ratateAnim.setInterpolator(new LinearInterpolator());
        mImageLoading.startAnimation(ratateAnim);
        mImageLoading.setVisibility(View.VISIBLE);
    }

    void initViews() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true); // 设置运行JS
        settings.setAllowFileAccess(false); // 页面不可访问本地文件
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.addJavascriptInterface(this, "java2js");
        mWebView.setWebViewClient(new WebViewClientXY());
        mWebView.setWebChromeClient(new WebViewChromeClientXY());
        // Without a network, no URL is requested and no spinner is shown, so the WebView stays
        // empty.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showLongToast(getActivity(), "请先连接网络");
        } else {
            AccountApi.getInstance().getForumUrl(this);
            showLoadingView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Results that arrive with neither callback pending are ignored.
            if (null == this.mUploadMessage && null == uploadMessageAboveL)
                return;
            // Single-Uri result for the older callback: null on cancel or missing data, otherwise
            // the intent's data URI.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_forum_back_btn")) {
            backWebview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_forum"), container, false);
        mWebView = (WebView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_forum_webview"));
        mImageLoading = (ImageView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageLoading"));
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_forum_back_btn")).setOnClickListener(this);
        initViews();
        return v;
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean resultBean) {
        // Every action with ret 0 and non-null data is treated as the forum URL reply, and the
        // "url" key is read from the data JSON.
        if (resultBean != null && resultBean.getRet() == 0) {
            if (resultBean.getData() != null) {
                String url = JsonHelper.getJSONValueByKey(resultBean.getData().toString(), "url");
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    public void onEvent(Event event) {
    }

    private class WebViewClientXY extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Returns the default decision, so the WebView loads the URL itself. If that call
                // throws, returning true reports the URL as handled, and nothing loads.
                return super.shouldOverrideUrlLoading(view, url);
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner after each finished page, including pages reached by later
            // navigation.
            ForumFragment.this.dismissLoadingView();
        }
    }

    private class WebViewChromeClientXY extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        //实现网页中的上传文件功能
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Stored before the chooser opens so that onActivityResult can answer it. Returning
            // true tells the WebView that this request will be answered.
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }


        //以下3个方法实现旧版WebView中的上传文件功能
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            // Each overload stores the single-Uri callback in mUploadMessage and opens the same
            // image chooser; acceptType and capture are not used.
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }
    }
}
