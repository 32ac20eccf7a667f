/*
 * Starts the game with the server's real-name switches set and covers the real-name gate before a
 * payment, the id-card dialog at login, and the anti-addiction message an under-age player gets
 * later. The server settings status and real_name_pay are written before the game starts and reset
 * after each test, and some steps override the gate through the real-name preference. The gate and
 * pay center are read as activities from the game's started intents, and dialogs are found among
 * Robolectric's shown dialogs by a view id they hold. Outcomes come from the messages Unity
 * receives, server reports and the pay callback.
 */
package com.ralvinex.ui;

import static com.ralvinex.ui.StandInSdk.quickRegister;
import static com.ralvinex.ui.StandInSdk.received;
import static com.ralvinex.ui.StandInSdk.tap;
import static com.ralvinex.ui.StandInSdk.type;
import static com.ralvinex.ui.StandInSdk.unity;
import static com.ralvinex.ui.StandInSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalvolin.ui.PayCenterActivity;
import com.ralvinex.dialog.AntiIndulgenceDialog;
import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.solmera.gundam.mg.normal.R;
import com.solmera.gundam.mg.MainActivity;
import com.solmera.stub.server.SdkServer;
import com.xy.xypay.bean.PayArgsCheckResult;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.inters.XYPayCallback;
import com.xy.xypay.utils.XYPaySDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** From the game's start: the real-name pay gate, the id-card dialog at login and the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /**
     * A payment with order o1, whose object field is a JSON string with escaped quotes inside the
     * outer JSON.
     */
    private static final String PAYMENT = "{\"roleId\":\"r1\",\"roleName\":\"Amuro\",\"itemId\":\"gem60\",\"itemName\":\"60 gems\","
            + "\"amount\":\"6\",\"serverId\":\"s1\",\"object\":\"{\\\"order_id\\\":\\\"o1\\\",\\\"url\\\":\\\"http://game/notify\\\"}\"}";
    private SdkServer server;
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        server = StandInSdk.server();
        // Set before startGame and init, so the game starts with these switches.
        server.state().settings.put("status", "0");
        server.state().settings.put("real_name_pay", "1");
        game = StandInSdk.startGame().get();
        unity("init", "{}");
    }

    @After
    public void restoreTheServersSwitches() {
        // Leaves status at 0 and real_name_pay at 2 after every test.
        server.state().settings.put("status", "0");
        server.state().settings.put("real_name_pay", "2");
    }

    private ActivityController<SelectAutonymDialog> payThroughTheGate() throws Exception {
        waitFor("the game's login", () -> received("OnLoginSucc"));
        unity("payment", PAYMENT);
        // There's no wait, so the gate intent must already be started when the payment call
        // returns, and reading it here removes it from the queue.
        Intent gate = shadowOf(game).getNextStartedActivity();
        assertEquals(SelectAutonymDialog.class.getName(), gate.getComponent().getClassName());
        return Robolectric.buildActivity(SelectAutonymDialog.class, gate).setup();
    }

    private boolean payCenterStarted() {
        // peek leaves the intent queued, so waitFor can repeat the check.
        Intent next = shadowOf(game).peekNextStartedActivity();
        return next != null && PayCenterActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, the first one holding the id is returned, and the
            // result is null when none holds it.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String idOfAge(int age) {
        // Places the current year minus age after the six-character prefix, so age 30 gives 18
        // characters for a four-digit year.
        return "110101" + (Calendar.getInstance().get(Calendar.YEAR) - age) + "01011234";
    }

    @Test
    public void realNameAtTheGateLetsThePaymentGoOn() throws Exception {
        quickRegister(game);
        SelectAutonymDialog gate = payThroughTheGate().get();
        tap(gate, "mTextRealName");
        type(gate, "mEditRealName", "张三");
        tap(gate, "mLayoutConfirm");
        // A name without an id number is refused on the spot with a toast.
        assertEquals("请输入姓名和身份证号", StandInSdk.lastToast());
        type(gate, "mEditCardNum", idOfAge(30));
        tap(gate, "mLayoutConfirm");
        waitFor("the payment", this::payCenterStarted);
        assertTrue(gate.isFinishing());
        // After an adult id, XYPaySDK.isAdult reports "1".
        assertEquals("1", XYPaySDK.isAdult());
    }

    @Test
    public void realNamePaySwitchDecidesTheGateAndWhetherClosingItStopsThePayment() throws Exception {
        quickRegister(game);
        ActivityController<SelectAutonymDialog> gate = payThroughTheGate();
        tap(gate.get(), "mImageClosed");
        // Runs the gate's teardown after the close tap, as leaving the activity would.
        gate.pause().stop().destroy();
        waitFor("the close report", () -> server.state().reports.stream()
                .anyMatch(report -> "/dana/realNameClose".equals(report.get("path"))));
        // Two more simulated seconds give a following pay center time to start, and none does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(game).getNextStartedActivity());

        // Setting the preference after login changes the next payment: at 0 the gate still shows
        // but closing it lets the payment go on, and at 2 no gate appears.
        PreferenceUtils.setRealNamePayOpen(game, 0);
        gate = payThroughTheGate();
        tap(gate.get(), "mImageClosed");
        gate.pause().stop().destroy();
        waitFor("the payment", this::payCenterStarted);

        // Takes the earlier pay center intent off the queue, so the next wait sees only the new
        // one.
        shadowOf(game).getNextStartedActivity();
        PreferenceUtils.setRealNamePayOpen(game, 2);
        unity("payment", PAYMENT);
        waitFor("the payment without the gate", this::payCenterStarted);
    }

    @Test
    public void closingTheGateWhenRealNameIsRequiredTellsThePayCallbackThePaymentFailed() throws Exception {
        quickRegister(game);
        waitFor("the game's login", () -> received("OnLoginSucc"));
        List<Integer> results = new ArrayList<>();
        XYPaySDK.pay(game, new XPayArg(), new XYPayCallback() {
            @Override
            public void onStart(PayArgsCheckResult result) {
            }

            @Override
            public void onPayFinished(int resultCode) {
                results.add(resultCode);
            }
        });
        ActivityController<SelectAutonymDialog> gate =
                Robolectric.buildActivity(SelectAutonymDialog.class, shadowOf(game).getNextStartedActivity()).setup();
        tap(gate.get(), "mImageClosed");
        gate.pause().stop().destroy();
        // Closing the gate gives exactly one callback, the failure code, for a payment with an
        // empty XPayArg.
        assertEquals(Arrays.asList(XYPaySDK.XYPay_RESULT_CODE_FAILURE), results);
    }

    @Test
    public void closingTheIdCardDialogFailsTheLoginOnlyWhenRealNameIsForced() throws Exception {
        // With status 1, cancelling the id-card dialog ends the login: Unity gets OnLoginFailed
        // and the login screen finishes.
        server.state().settings.put("status", "1");
        LoginActivity screen = quickRegister(game);
        waitFor("the id-card dialog", () -> dialogWith(R.id.anti_addiction_cancel_btn) != null);
        dialogWith(R.id.anti_addiction_cancel_btn).findViewById(R.id.anti_addiction_cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received("OnLoginFailed"));
        assertFalse(received("OnLoginSucc"));
        assertTrue(screen.isFinishing());

        // With status 2 the same cancel lets a fresh login, started from Unity, succeed.
        server.state().settings.put("status", "2");
        unity("login", "{}");
        StandInSdk.next(game, LoginActivity.class);
        waitFor("the id-card dialog", () -> dialogWith(R.id.anti_addiction_cancel_btn) != null);
        dialogWith(R.id.anti_addiction_cancel_btn).findViewById(R.id.anti_addiction_cancel_btn).performClick();
        waitFor("the game's login", () -> received("OnLoginSucc"));
    }

    @Test
    public void underAgePlayerIsStoppedByTheAntiAddictionMessageWhileInTheForeground() throws Exception {
        server.state().settings.put("status", "1");
        quickRegister(game);
        waitFor("the id-card dialog", () -> dialogWith(R.id.anti_addiction_ok_btn) != null);
        Dialog idCard = dialogWith(R.id.anti_addiction_ok_btn);
        ((TextView) idCard.findViewById(R.id.anti_addiction_name_edit)).setText("张三");
        idCard.findViewById(R.id.anti_addiction_ok_btn).performClick();
        // A name without an id is refused with the verify-failed text from the game's resources.
        assertEquals(game.getString(R.string.anti_addiction_verify_failed_tip), StandInSdk.lastToast());
        ((TextView) idCard.findViewById(R.id.anti_addiction_id_edit)).setText(idOfAge(12));
        // An id of age 12 is accepted and the login goes on.
        idCard.findViewById(R.id.anti_addiction_ok_btn).performClick();
        waitFor("the game's login", () -> received("OnLoginSucc"));
        String uid = PreferenceUtils.getUid(game);

        // 120 simulated seconds in the background, then 60 in the foreground, with exactly one
        // /fcm report for this uid across both and the message shown in the foreground.
        BaseAnchorImpl.isForeground = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        BaseAnchorImpl.isForeground = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("the anti-addiction message", () -> dialogWith(R.id.confirm_btn) instanceof AntiIndulgenceDialog);
        assertEquals(1, server.state().reports.stream()
                .filter(report -> "/fcm".equals(report.get("path")) && uid.equals(report.get("uid"))).count());
        Dialog message = dialogWith(R.id.confirm_btn);
        assertEquals("根据防沉迷规定，未成年用户无法继续游戏",
                ((TextView) message.findViewById(R.id.msg_tv)).getText().toString());
        // Confirming logs the player out: Unity gets OnLogoutSucc and the static login flag is
        // false.
        message.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received("OnLogoutSucc"));
        assertFalse(BaseAnchorImpl.sIsLoginSuccess);
    }
}
