package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;

/** Stand-in for the ByteDance conversion SDK (its backend is not here); reports go to ConvertReportHelper. */
public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    public void init(Context context, BDConvertConfig config, Activity activity) {
        ConvertReportHelper.reports.add("init log=" + config.enableLog);
    }

    public void init(Context context, Activity activity) {
        ConvertReportHelper.reports.add("init");
    }
}
