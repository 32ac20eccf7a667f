package com.dalvolin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalvolin.utils.DalvoLinAnchor;
import com.dalvolin.utils.PreferenceUtils;
import com.ralvinex.ui.LoginActivity;
import com.solmera.gundam.mg.MainActivity;
import com.solmera.sdk.SdkManager;
import com.solmera.stub.server.PayEndpoints;
import com.solmera.stub.server.SdkServer;
import com.unity3d.player.UnityPlayer;
import com.xy.xypay.bean.PayArgsCheckResult;
import com.xy.xypay.inters.XYPayCallback;
import com.xy.xypay.utils.XYPaySDK;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J6: the game pays as Unity calls SdkManager.payment, through the pay center, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private MainActivity game;
    private final String order = "mg" + System.nanoTime();
    private final List<Integer> results = new ArrayList<>();

    /** The game starts, initialises the SDK and logs a new account in by quick registration. */
    @Before
    public void startAndLogIn() throws Exception {
        XYPaySDK.isHttps = false;
        SdkServer.start();
        // Games started by earlier tests in this JVM stay registered with SdkManager: only this one may answer.
        Field listeners = SdkManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).clear();
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        unity("init", "{}");
        waitFor("OnInitSucc", () -> SdkManager.isInited);
        unity("login", "{}");
        LoginActivity login = (LoginActivity) started(game).get();
        waitFor("the quick registration row", () -> login.findViewById(id("quick_login_ll")) != null
                && login.findViewById(id("quick_login_ll")).isShown());
        login.findViewById(id("quick_login_ll")).performClick();
        waitFor("OnLoginSucc", () -> unityGot("OnLoginSucc"));
    }

    @Test
    public void aPaymentEndsUnpaidUntilItsPaymentArrives() throws Exception {
        ActivityController<? extends Activity> center = payAndOpenPayCenter("6");
        assertTrue(shown(center, "xy_pay_alipay"));
        assertTrue(shown(center, "xy_pay_weixin"));
        assertFalse(shown(center, "xy_pay_qq"));
        tap(center, "xy_pay_weixin");
        backFromPaymentPage(center);
        waitFor("the result", () -> !results.isEmpty());
        assertEquals(XYPaySDK.XYPay_RESULT_CODE_FAILURE, (int) results.get(0));
        assertTrue(center.get().isFinishing());
        assertEquals("6", PayEndpoints.order(order).get("amount"));

        results.clear();
        center = payAndOpenPayCenter("6");
        tap(center, "xy_pay_alipay");
        PayEndpoints.markPaid(order);
        backFromPaymentPage(center);
        waitFor("the result", () -> !results.isEmpty());
        assertEquals(XYPaySDK.XYPay_RESULT_CODE_SUCCESS, (int) results.get(0));
        assertTrue(unityGot("OnPaymentSucc"));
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
        ActivityController<? extends Activity> center = payAndOpenPayCenter("6");
        tap(center, "xy_pay_close");
        assertEquals(XYPaySDK.XYPay_RESULT_CODE_CANCEL, (int) results.get(0));
        assertTrue(unityGot("OnPaymentCancel"));

        PreferenceUtils.setToken(game, "stale");
        unity("payment", payment(order, "6"));
        waitFor("the server's message", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNoPayCenter();
    }

    private ActivityController<? extends Activity> payAndOpenPayCenter(String amount) throws Exception {
        unity("payment", payment(order, amount));
        ActivityController<? extends Activity> center = started(game);
        assertTrue(center.get() instanceof PayCenterActivity);
        // Records the codes the game's callback receives, and hands them on to it.
        XYPayCallback gameCallback = DalvoLinAnchor.payCallback;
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
    private void backFromPaymentPage(ActivityController<? extends Activity> center) throws Exception {
        waitFor("the payment page", () -> shadowOf(center.get()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(center.get()).getNextStartedActivity().getAction());
        center.pause().resume();
    }

    private static String payment(String orderId, String amount) throws Exception {
        return new JSONObject().put("roleId", "r1").put("roleName", "Amuro").put("itemId", "gem60")
                .put("itemName", "60 gems").put("amount", amount).put("serverId", "s1")
                .put("object", new JSONObject().put("order_id", orderId).put("url", "http://game.example/notify").toString())
                .toString();
    }

    private static void unity(String method, String json) throws Exception {
        Method call = SdkManager.class.getDeclaredMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(null, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean unityGot(String method) {
        for (String message : UnityPlayer.messages) {
            if (message.startsWith("SdkManager." + method)) {
                return true;
            }
        }
        return false;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.equals("[SdkDebug]" + message)) {
                return true;
            }
        }
        return false;
    }

    private void assertNoPayCenter() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertNull(next == null ? null : next.getComponent().getClassName(), next);
    }

    private static ActivityController<? extends Activity> started(Activity from) throws Exception {
        waitFor("an activity", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static boolean shown(ActivityController<? extends Activity> screen, String name) {
        View view = screen.get().findViewById(id(name));
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static void tap(ActivityController<? extends Activity> screen, String name) {
        View view = screen.get().findViewById(id(name));
        assertNotNull(name, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
