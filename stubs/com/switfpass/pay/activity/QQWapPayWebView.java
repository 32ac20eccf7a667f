package com.switfpass.pay.activity;

import android.app.Activity;

/** Stand-in for a third-party payment SDK's QQ wallet web page; only its class is used here. */
public class QQWapPayWebView extends Activity {
}
