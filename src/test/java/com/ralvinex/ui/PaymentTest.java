/*
 * Runs the game's MainActivity, starts payments as Unity calls, and follows them through
 * PayCenterActivity to the result codes, the messages Unity receives and the order PayEndpoints
 * keeps. Every test begins logged in by quick registration. payAndOpenPayCenter builds the pay
 * center from the game's started intent and wraps the static pay callback to record codes, and
 * backFromPaymentPage plays the return from the payment page. Payments stopped early are checked
 * through Unity log lines or toasts, followed by assertNoPayCenter.
 */
package com.ralvinex.ui;

import static com.ralvinex.ui.StandInSdk.startGame;
import static com.ralvinex.ui.StandInSdk.quickRegister;
import static com.ralvinex.ui.StandInSdk.received;
import static com.ralvinex.ui.StandInSdk.shown;
import static com.ralvinex.ui.StandInSdk.tap;
import static com.ralvinex.ui.StandInSdk.unity;
import static com.ralvinex.ui.StandInSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvolin.ui.PayCenterActivity;
import com.dalvolin.utils.DalvoLinAnchor;
import com.dalvolin.utils.PreferenceUtils;
import com.solmera.gundam.mg.MainActivity;
import com.solmera.sdk.SdkManager;
import com.solmera.stub.server.PayEndpoints;
import com.xy.xypay.bean.PayArgsCheckResult;
import com.xy.xypay.inters.XYPayCallback;
import com.xy.xypay.utils.XYPaySDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game pays as Unity calls SdkManager.payment, through the pay center, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private MainActivity game;
    /**
     * Makes "mg" plus the nanosecond count, and the first test reuses this id for both of its
     * rounds.
     */
    private final String order = "mg" + System.nanoTime();
    private final List<Integer> results = new ArrayList<>();

    /** The game starts, initialises the SDK and logs a new account in by quick registration. */
    @Before
    public void startTheGameAndLogIn() throws Exception {
        StandInSdk.server();
        game = startGame().get();
        unity("init", "{}");
        quickRegister(game);
        // Payments begin only once Unity has been told of the login.
        waitFor("OnLoginSucc", () -> received("OnLoginSucc"));
    }

    @Test
    public void aPaymentEndsUnpaidUntilItsPaymentArrives() throws Exception {
        ActivityController<PayCenterActivity> center = payAndOpenPayCenter();
        assertTrue(shown(center.get(), "xy_pay_alipay"));
        assertTrue(shown(center.get(), "xy_pay_weixin"));
        assertFalse(shown(center.get(), "xy_pay_qq"));
        tap(center.get(), "xy_pay_weixin");
        // The order isn't marked paid, so returning gives the failure code and finishes the pay
        // center.
        backFromPaymentPage(center);
        waitFor("the result", () -> !results.isEmpty());
        assertEquals(XYPaySDK.XYPay_RESULT_CODE_FAILURE, (int) results.get(0));
        assertTrue(center.get().isFinishing());
        // The server's order keeps the amount as the string "6" that payment() sent.
        assertEquals("6", PayEndpoints.order(order).get("amount"));

        results.clear();
        center = payAndOpenPayCenter();
        tap(center.get(), "xy_pay_alipay");
        // Marking the same order paid before the return turns the result into success.
        PayEndpoints.markPaid(order);
        backFromPaymentPage(center);
        waitFor("the result", () -> !results.isEmpty());
        assertEquals(XYPaySDK.XYPay_RESULT_CODE_SUCCESS, (int) results.get(0));
        assertTrue(received("OnPaymentSucc"));
    }

    @Test
    public void aPaymentWithoutOrderIdGetsItsCheckCodeAndNoPayCenter() throws Exception {
        unity("payment", payment("", "6"));
        assertTrue(logged("订单号无效"));
        assertNoPayCenter();
    }

    /** The checks before the pay center: a zero amount (1002) and a lost resource id (1012). */
    @Test
    public void checksStopAZeroAmountAndAMissingResourceId() throws Exception {
        unity("payment", payment(order, "0"));
        assertTrue(logged("金额无效"));
        assertNoPayCenter();

        PreferenceUtils.setResourceId(game, "-1");
        unity("payment", payment(order, "6"));
        assertTrue(logged("未登录或APP_KEY无效"));
        assertNoPayCenter();
    }

    /** Closing the pay center cancels; a session the server no longer knows gets its message and no pay center. */
    @Test
    public void closingCancelsAndAnExpiredSessionGetsNoPayCenter() throws Exception {
        ActivityController<PayCenterActivity> center = payAndOpenPayCenter();
        tap(center.get(), "xy_pay_close");
        // Read without waiting, because the close tap delivers the cancel code before this line.
        assertEquals(XYPaySDK.XYPay_RESULT_CODE_CANCEL, (int) results.get(0));
        assertTrue(received("OnPaymentCancel"));

        // With a token the server doesn't know, the refusal arrives as a toast carrying the
        // server's message.
        PreferenceUtils.setToken(game, "stale");
        unity("payment", payment(order, "6"));
        waitFor("the server's message", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNoPayCenter();
    }

    private ActivityController<PayCenterActivity> payAndOpenPayCenter() throws Exception {
        unity("payment", payment(order, "6"));
        // getNextStartedActivity takes the intent off the queue, so each pay center is built once
        // from its own intent.
        waitFor("the pay center", () -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityController<PayCenterActivity> center =
                Robolectric.buildActivity(PayCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Records the codes the game's callback receives, and hands them on to it.
        XYPayCallback gameCallback = DalvoLinAnchor.payCallback;
        // Installed after the pay center is set up, and wraps whatever the field held, so that
        // callback still gets every code.
        DalvoLinAnchor.payCallback = new XYPayCallback() {
            @Override
            public void onStart(PayArgsCheckResult result) {
                gameCallback.onStart(result);
            }

            @Override
            public void onPayFinished(int resultCode) {
                results.add(resultCode);
                gameCallback.onPayFinished(resultCode);
            }
        };
        return center;
    }

    /** The channel's order opens the payment page; the player comes back to the pay center. */
    private static void backFromPaymentPage(ActivityController<PayCenterActivity> center) throws Exception {
        waitFor("the payment page", () -> shadowOf(center.get()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(center.get()).getNextStartedActivity().getAction());
        // Pausing and resuming the pay center plays the player's return from the payment page, and
        // the result follows it.
        center.pause().resume();
    }

    private void assertNoPayCenter() throws Exception {
        // Gives background work 300 ms and then runs the main looper, so a late pay center would
        // still be caught.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private static String payment(String orderId, String amount) throws Exception {
        // object is a JSON string inside the JSON, not a nested object, and an empty orderId
        // yields "order_id":"".
        return new JSONObject().put("roleId", "r1").put("roleName", "Amuro").put("itemId", "gem60")
                .put("itemName", "60 gems").put("amount", amount).put("serverId", "s1")
                .put("object", new JSONObject().put("order_id", orderId).put("url", "http://game.example/notify").toString())
                .toString();
    }

    private static boolean logged(String message) {
        // Matches only whole messages under tag Unity, made of "[SdkDebug]" and the text.
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(item -> item.msg.equals("[SdkDebug]" + message));
    }
}
