/*
 * Shows the account's payment log as a web page inside a fragment. onCreateView inflates the
 * layout and looks up views by resource name, wires the back button, then calls initViews.
 * initViews configures the WebView, installs WebViewClientXY and loads the URL that AccountApi
 * supplies. WebViewClientXY shows a small translucent dialog with a spinning image while each page
 * loads, and keeps followed links inside the same WebView. Tapping back pops the fragment back
 * stack.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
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
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ResourceUtils;

public class PayHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView before initViews runs, because initViews dereferences it straight
     * away.
     */
    WebView mWebView;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code that openFileChooser passes to startActivityForResult; onActivityResult matches
     * it to tell a file-picker result apart from other results.
     */
    private int FILECHOOSER_RESULTCODE = 101;
    /**
     * Created once in the WebViewClientXY constructor and restarted on every onPageStarted, so one
     * animation and image serve every page load.
     */
    RotateAnimation ratateAnim;
    ImageView spaceShipImage;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through ResourceUtils rather than generated R
        // constants, so the names must match the packaged resources exactly.
        View view = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout",
                "xy_fragment_pay_history"), container, false);
        mWebView = (WebView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "fragment_payhistory_webview"));
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "mImageTitleBack")).setOnClickListener(this);
        // Must come after mWebView is assigned above, or initViews would throw a
        // NullPointerException.
        initViews();
        return view;
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {
    }

    @Override
    public void onEvent(Event event) {
        ResultBean result = (ResultBean) event.params.get("bean");
    }

    void initViews() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        // CookieManager is a process-wide singleton, so this setting applies to every WebView in
        // the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.addJavascriptInterface(this, "java2js");

        // The client's constructor calls getActivity(), which works here because initViews runs
        // from onCreateView while the fragment is attached.
        mWebView.setWebViewClient(new WebViewClientXY());

        String url = AccountApi.getInstance().getPayLogUrl();
        mWebView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with any other request code fall through untouched.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // A cancelled pick or a result with no Intent delivers null, so the page's pending
            // callback is still answered. For example, resultCode RESULT_CANCELED gives null even
            // if an Intent is present.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared after one delivery, so a later result with no pending callback returns early
            // at the null check.
            mUploadMessage = null;
        }
    }

    private class WebViewChromeClientXY extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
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

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }


    private class WebViewClientXY extends WebViewClient {

        private Dialog progressDialog;

        public WebViewClientXY(){
            // Translucent, title-less theme so that only the spinning image shows over the page.
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            spaceShipImage = new ImageView(getActivity());
            spaceShipImage.setImageDrawable(getActivity().getResources().getDrawable(
                    ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
            spaceShipImage.setBackgroundDrawable(null);

            // Pivots at half the width and height, relative to the image, so it spins about its
            // centre. One full 0 to 360 turn takes 1500 ms, repeats forever and runs at a constant
            // speed because of the linear interpolator.
            ratateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            ratateAnim.setRepeatCount(Animation.INFINITE);
            ratateAnim.setDuration(1500);
            ratateAnim.setInterpolator(new LinearInterpolator());
            spaceShipImage.startAnimation(ratateAnim);
            progressDialog.setContentView(spaceShipImage);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // Closes the loading dialog once the page finishes; onPageStarted shows it again for
            // the next load.
            progressDialog.cancel();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            progressDialog.show();
            // Restarted on each start because the dialog, and with it the image, was cancelled at
            // the end of the last page.
            spaceShipImage.startAnimation(ratateAnim);
            WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
            // Raw pixels rather than dp, so the dialog's physical size varies with screen density.
            params.width = 40;
            params.height = 40;
            progressDialog.getWindow().setAttributes(params);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the URL in this same WebView and returns true, so the system does not pass the
            // link to an outside browser.
            view.loadUrl(url);
            return true;
        }
    }


    @Override
    public void onClick(View v) {

        // The clicked view's id is compared with the id looked up by name, since no R constant is
        // used.
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id",
                "mImageTitleBack")) {
            getFragmentManager().popBackStack();
        }
    }
}
