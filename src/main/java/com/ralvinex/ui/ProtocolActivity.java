/*
 * Shows the page whose address arrives in the "url" intent extra, which the static start helper
 * sets, inside a portrait, full-screen WebView. initWebView wires the back button, the web
 * settings and two client classes, then loads the URL. The inner WebViewClient owns a translucent
 * dialog with a rotating image. It shows that dialog when each page starts and cancels it when
 * each page finishes. The inner WebChromeClient copies page titles into the title view, and links
 * followed in the page load in the same WebView.
 */
package com.ralvinex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinex.utils.LoadingDialogUtils;
import com.ralvinex.utils.ResourceUtils;

public class ProtocolActivity extends BaseFragmentActivity {
    private WebView webView;
    private Button backButton;
    private TextView titleView;
    /**
     * Shown only while initWebView runs its setup; onPageStarted later reuses this dialog's window
     * attributes to size the page dialog.
     */
    protected Dialog loadingDialog;
    ImageView loadingImage;
    RotateAnimation loadingAnimation;
    private ProtocolWebViewClient webViewClient;

    private void initWebView() {
        String url = getIntent().getStringExtra("url");
        // This dialog is dismissed before loadUrl, so it covers setup only; the client's own page
        // dialog covers page loading.
        if(loadingDialog == null) {
            loadingDialog = LoadingDialogUtils.createLoadingDialog(this,"");
            loadingDialog.show();
        }
        this.webView = (WebView)this.findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_help_webview"));
        this.backButton = (Button)this.findViewById(ResourceUtils.getResourceId(this,"id","xy_activity_help_back_btn"));
        this.titleView = (TextView)this.findViewById(ResourceUtils.getResourceId(this,"id","titleTV"));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.this.finish();
            }
        });
        // JavaScript on, file access off, pinch zoom without on-screen controls, and cookies
        // accepted through the process-wide CookieManager.
        WebSettings setting = this.webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(false);
        setting.setBuiltInZoomControls(false);
        setting.setSupportZoom(true);
        CookieManager.getInstance().setAcceptCookie(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setDefaultTextEncodingName("utf-8");
        setting.setAppCacheEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webView.addJavascriptInterface(this, "java2js");
        // Kept in a field so onDestroy can reach its page dialog.
        this.webViewClient = new ProtocolActivity.ProtocolWebViewClient();
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(new ProtocolActivity.ProtocolWebChromeClient());
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        this.webView.loadUrl(url);
    }

    /**
     * Callers pass the address that initWebView later reads back from the "url" extra.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Dismisses the client's page dialog when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webViewClient != null) {
            this.webViewClient.pageDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(ResourceUtils.getResourceId(this,"layout","xy_activity_protocol"));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.initWebView();
    }

    /**
     * Only onReceivedTitle adds behaviour; onProgressChanged does nothing and the JavaScript
     * dialog hooks defer to the defaults.
     */
    private class ProtocolWebChromeClient extends WebChromeClient {
        private ProtocolWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Replaces the title view's text with each title the page reports.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(ProtocolActivity.this.titleView != null) {
                ProtocolActivity.this.titleView.setText(title);
            }

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * The constructor builds the spinner in the activity's loadingImage and loadingAnimation
     * fields, so the activity and this client share one spinner. It makes one full turn about its
     * centre every 1500 ms, at a linear rate, repeated without end.
     */
    private class ProtocolWebViewClient extends WebViewClient {
        private Dialog pageDialog;

        public ProtocolWebViewClient() {
            pageDialog = new Dialog(ProtocolActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

            ProtocolActivity.this.loadingImage = new ImageView(ProtocolActivity.this);
            ProtocolActivity.this.loadingImage.setImageDrawable(ProtocolActivity.this.getResources().getDrawable(ResourceUtils.getResourceId(ProtocolActivity.this,"drawable","com_xy_xysdk_iv_bg")));
            ProtocolActivity.this.loadingImage.setBackgroundDrawable(null);
            ProtocolActivity.this.loadingAnimation = new RotateAnimation(0.0F, 360.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
            ProtocolActivity.this.loadingAnimation.setRepeatCount(RotateAnimation.INFINITE);
            ProtocolActivity.this.loadingAnimation.setDuration(1500L);
            ProtocolActivity.this.loadingAnimation.setInterpolator(new LinearInterpolator());
            ProtocolActivity.this.loadingImage.startAnimation(ProtocolActivity.this.loadingAnimation);
            this.pageDialog.setContentView(ProtocolActivity.this.loadingImage);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            this.pageDialog.cancel();
        }

        /**
         * Shows the dialog and restarts the spin. It then applies the loading dialog's window
         * attributes with width and height set to 40, so the page dialog window is 40 by 40
         * pixels.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            this.pageDialog.show();
            ProtocolActivity.this.loadingImage.startAnimation(ProtocolActivity.this.loadingAnimation);
            WindowManager.LayoutParams loadingParams = ProtocolActivity.this.loadingDialog.getWindow().getAttributes();
            loadingParams.width = 40;
            loadingParams.height = 40;
            this.pageDialog.getWindow().setAttributes(loadingParams);
        }

        /**
         * Every navigation is loaded in this same WebView and reported as handled.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
