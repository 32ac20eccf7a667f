/*
 * Shows the online customer service page in a WebView. onCreateView finds the views and calls
 * initViews, which configures the WebView, loads the address from AccountApi.getFloatServiceUrl
 * and starts a spinning loading image. The WebViewClient hides the spinner when a page finishes.
 * onSuccess is empty because no request is made through the network callback here.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ResourceUtils;

/**
 * 在线客服
 */
public class CustomerFragment extends BaseFragment {

    WebView mWebView;
    private ImageView mImageLoading;
    private RotateAnimation ratateAnim;

    /**
     * Cancels the rotation and hides the image. INVISIBLE keeps the image's layout space, so the
     * page does not shift.
     */
    private void dismissLoadingView() {
        if (ratateAnim != null) {
            ratateAnim.cancel();
        }
        if (mImageLoading != null) {
            mImageLoading.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoadingView() {
        mImageLoading.setImageDrawable(getActivity().getResources().getDrawable(ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
        mImageLoading.setBackgroundDrawable(null);
        // Turns the image one full circle around its own centre (0.5 of its width and height)
        // every 1.5 s, repeating forever at constant speed until dismissLoadingView cancels it.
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
        // Exposes this fragment object to page scripts under the name java2js.
        mWebView.addJavascriptInterface(this, "java2js");
        mWebView.setWebViewClient(new WebViewClientXY());
        mWebView.loadUrl(AccountApi.getInstance().getFloatServiceUrl());
        // Called after loadUrl is issued; the spinner is hidden again from onPageFinished.
        showLoadingView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_customer"), container, false);
        mWebView = (WebView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_forum_webview"));
        mImageLoading = (ImageView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageLoading"));
        initViews();
        return v;
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean resultBean) {
    }

    private class WebViewClientXY extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView, and returning true reports that the
            // navigation has been handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including later navigations. Calling dismiss again
            // only repeats the cancel and hide.
            CustomerFragment.this.dismissLoadingView();
        }
    }
}
