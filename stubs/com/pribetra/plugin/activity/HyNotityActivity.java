package com.pribetra.plugin.activity;

import android.app.Activity;

/** Stand-in for a third-party payment plugin's result page; only its class is used here. */
public class HyNotityActivity extends Activity {
}
