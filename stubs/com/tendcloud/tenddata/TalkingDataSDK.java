/*
 * Each method here only stores its name and arguments as one string and sends nothing, unlike the
 * TalkingData SDK, which reports these events to its service.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the TalkingData analytics SDK (its backend is not here): records each call in {@link #calls}. */
public class TalkingDataSDK {
    public static final List<String> calls = new ArrayList<>();

    private static void record(String name, Object... args) {
        calls.add(name + " " + Arrays.toString(args));
    }

    public static void initSDK(Activity activity, String appId, String channelId, String custom) {
        record("initSDK", appId, channelId, custom);
    }

    public static void startA(Context context) {
        record("startA");
    }

    public static void onRegister(String profileId, String profileType, String name, String invitationCode) {
        record("onRegister", profileId, profileType, name, invitationCode);
    }

    public static void onLogin(String profileId, String profileType, String name) {
        record("onLogin", profileId, profileType, name);
    }

    public static void onPay(String profileId, String orderId, int amount, String currencyType, String paymentType, String itemId, int itemCount) {
        record("onPay", profileId, orderId, amount, currencyType, paymentType, itemId, itemCount);
    }

    public static void onCreateRole(String name) {
        record("onCreateRole", name);
    }
}
