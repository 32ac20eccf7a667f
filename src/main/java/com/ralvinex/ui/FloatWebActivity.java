/*
 * Fills the protocol layout with a WebView that loads the url extra with JavaScript on, shows the
 * page's title in titleTV and closes on the back button.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralvinex.utils.ResourceUtils;

/**
 * Web page opened from the user center (forum, customer service, welfare): loads extra "url";
 * extra "hasTitle" false hides the title bar.
 */
public class FloatWebActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "xy_activity_protocol"));
        // hasTitle defaults to true, so only an explicit false hides the title bar.
        if (!getIntent().getBooleanExtra("hasTitle", true)) {
            findViewById(ResourceUtils.getResourceId(this, "id", "xy_activity_help_title_ll")).setVisibility(View.GONE);
        }
        findViewById(ResourceUtils.getResourceId(this, "id", "xy_activity_help_back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView titleView = findViewById(ResourceUtils.getResourceId(this, "id", "titleTV"));
        WebView webView = findViewById(ResourceUtils.getResourceId(this, "id", "xy_activity_help_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Replaces the title text whenever the page reports a title.
                titleView.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
