/*
 * Each method only appends text to reports; unlike the ByteDance SDK, it sends nothing.
 */
package com.bytedance.ads.convert.event;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the ByteDance conversion SDK's event reports: records each one in {@link #reports}. */
public class ConvertReportHelper {
    public static final List<String> reports = new ArrayList<>();

    public static void onEventRegister(String method, boolean success) {
        reports.add("register " + method + " " + success);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean success, int currencyAmount) {
        reports.add("purchase " + Arrays.asList(contentType, contentName, contentId, contentNumber, paymentChannel, currency, success, currencyAmount));
    }

    public static void onEventV3(String event, JSONObject properties) {
        reports.add(event + " " + properties);
    }
}
