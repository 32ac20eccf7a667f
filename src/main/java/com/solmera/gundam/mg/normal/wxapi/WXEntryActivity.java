/*
 * WeChat looks up <package>.wxapi.WXEntryActivity; this class matches the normal application id.
 */
package com.solmera.gundam.mg.normal.wxapi;

import com.solmera.gundam.mg.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
