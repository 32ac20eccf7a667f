/*
 * The same WeChat entry activity, placed under the ads package's wxapi path.
 */
package com.solmera.gundam.mg.ads.wxapi;

import com.solmera.gundam.mg.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
