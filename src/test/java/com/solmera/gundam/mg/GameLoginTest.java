/*
 * Drives the SDK the way the game does. Each test calls SdkManager through unity(...), works the
 * SDK's login screen or the server state from SdkServer, then checks the messages UnityPlayer
 * recorded, the reports the server received, or the calls recorded by the analytics classes.
 * startGame starts the game and sends init before every test, and endGame clears the static login
 * flags afterwards. loginSucc, report and hotActivations are read-only probes that waitFor polls;
 * report and hotActivations hold the reports list's lock while they scan it.
 */
package com.solmera.gundam.mg;

import static com.ralvinex.ui.StandInSdk.logInWithPassword;
import static com.ralvinex.ui.StandInSdk.next;
import static com.ralvinex.ui.StandInSdk.type;
import static com.ralvinex.ui.StandInSdk.unity;
import static com.ralvinex.ui.StandInSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.ui.StandInSdk;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.reyun.solar.engine.SolarEngineManager;
import com.solmera.sdk.SdkManager;
import com.solmera.stub.server.SdkServer;
import com.solmera.stub.server.ServerState;
import com.tendcloud.tenddata.TalkingDataSDK;
import com.unity3d.player.UnityPlayer;
import com.xy.xypay.utils.SdkTtClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** From the game's side: Unity calls SdkManager, the player taps the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class GameLoginTest {

    private SdkServer server;
    private MainActivity game;
    /**
     * A six-digit number from 100000 to 999999, appended to usernames and role ids so each test
     * works with its own accounts, and so report() can pick out this test's role reports by
     * role_id.
     */
    private final String suffix = String.valueOf(100000 + new Random().nextInt(900000));

    @Before
    public void startGame() throws Exception {
        server = StandInSdk.server();
        game = StandInSdk.startGame().get();
        // Cleared before init runs, so the recorded calls only hold what happened from this test's
        // init onwards.
        TalkingDataSDK.calls.clear();
        unity("init", "{}");
    }

    /** The next test starts like a new game process: logged out. */
    @After
    public void endGame() {
        // JUnit does not reset static fields between test methods, so these three are set back by
        // hand.
        SdkManager.isLogout = true;
        BaseAnchorImpl.sIsLoginSuccess = false;
        SdkTtClient.isTtChannel = false;
    }

    private LoginActivity loginScreen() {
        // The login screen that the password login steps act on after a login or logout request.
        return next(game, LoginActivity.class);
    }

    /** Unity got OnLoginSucc with the account's id and its current token. */
    private static boolean loginSucc(ServerState.Account account) {
        // Scans every recorded message rather than only the last, since other messages may follow
        // OnLoginSucc.
        for (String message : UnityPlayer.messages) {
            // Both the account id and the token must appear, so a success for another account, or
            // one with a token other than the one the server state holds now, does not count.
            if (message.startsWith("SdkManager.OnLoginSucc ") && message.contains("\"accountId\":\"" + account.uid + "\"")
                    && message.contains("\"token\":\"" + account.token + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginFromTheGameEndsWithOnLoginSucc() throws Exception {
        // Registered on the server first, so the password typed below is accepted.
        ServerState.Account account = server.state().register("judau" + suffix, "zz1");
        unity("login", "{}");
        logInWithPassword(loginScreen(), "judau" + suffix, "zz1");
        // Polled through waitFor instead of asserted once, since the result is not required to be
        // there when the login call returns.
        waitFor("OnLoginSucc", () -> loginSucc(account));
    }

    @Test
    public void switchAccountReportsLogoutThenTheNewAccountOnTheNextLogin() throws Exception {
        ServerState.Account first = server.state().register("fa" + suffix, "p1");
        ServerState.Account second = server.state().register("fb" + suffix, "p2");
        unity("login", "{}");
        logInWithPassword(loginScreen(), "fa" + suffix, "p1");
        waitFor("OnLoginSucc", () -> loginSucc(first));

        // Logging out opens the login screen again, where the second account logs in; the wait
        // then looks for OnLogoutSucc with an empty argument.
        unity("logout", "{}");
        logInWithPassword(loginScreen(), "fb" + suffix, "p2");
        waitFor("OnLogoutSucc", () -> UnityPlayer.messages.contains("SdkManager.OnLogoutSucc "));
        // The new account must be reported by this next login call, and it is asserted right away
        // without waiting.
        unity("login", "{}");
        assertTrue(loginSucc(second));
    }

    @Test
    public void backKeyAndConfirmExitsTheGame() throws Exception {
        // A back press on the game shows a confirm dialog, which ShadowDialog returns as the
        // latest one shown.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        // The button is looked up by its resource name at run time, and idling the main looper
        // lets the click's posted work send OnExitSucc.
        confirm.findViewById(game.getResources().getIdentifier("confirm_dialog_no", "id", game.getPackageName()))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.contains("SdkManager.OnExitSucc "));
    }

    @Test
    public void roleReportsReachTheServerUnderTheirOwnNames() throws Exception {
        // Both calls use the same role id, which is what report() matches on.
        unity("createRoleInfo", "{\"roleId\":\"r" + suffix + "\",\"zoneId\":\"z7\",\"roleName\":\"Hathaway\"}");
        unity("roleInfo", "{\"roleId\":\"r" + suffix + "\",\"zoneId\":\"z7\",\"roleName\":\"Hathaway\","
                + "\"roleLevel\":\"12\",\"levelUp\":false}");
        // Both report paths must arrive for this role before their fields are checked.
        waitFor("both reports", () -> report("/dana/create") != null && report("/dana/roleLogin") != null);
        for (String path : new String[] {"/dana/create", "/dana/roleLogin"}) {
            Map<String, String> report = report(path);
            assertEquals("r" + suffix, report.get("role_id"));
            assertEquals("z7", report.get("server_id"));
            assertEquals("Hathaway", report.get("role_name"));
        }
        // The roleLogin report carries roleLevel "12" in its balance field.
        assertEquals("12", report("/dana/roleLogin").get("balance"));
        assertTrue(SolarEngineManager.getInstance().tracked.toString().contains("\"roleId\":\"r" + suffix + "\""));
    }

    @Test
    public void registrationInTheSdkAndAccountInfoReachTheAnalytics() throws Exception {
        // CHANNEL_ID is changed in the package meta-data and init is called again, because the
        // init in startGame ran before the change.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL_ID", "mg_bytedance");
        unity("init", "{}");
        StandInSdk.quickRegister(game);
        waitFor("OnLoginSucc", () -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("SdkManager.OnLoginSucc")));
        String uid = PreferenceUtils.getUid(game);
        // The expected text is the call name with its arguments in brackets: the uid, then null,
        // an empty value and null.
        assertTrue(TalkingDataSDK.calls.contains("onRegister [" + uid + ", null, , null]"));
        assertTrue(ConvertReportHelper.reports.containsAll(Arrays.asList("init log=true", "register onekey true")));
        unity("accountInfo", "{\"accountId\":\"" + uid + "\",\"accountName\":\"newtype\"}");
        assertTrue(SolarEngineManager.getInstance().tracked.toString().contains("\"accountId\":\"" + uid + "\""));
    }

    @Test
    public void thePurchaseEventCarriesTheChargedItemAndPrice() throws Exception {
        List<String> purchases = new ArrayList<>();
        // The listener keeps each event argument as text; purchases.get(0) then requires the event
        // to have fired by the time onPurchase returns.
        SdkManager.registerEvent(SdkManager.Event.Purchase, (event, arg) -> purchases.add(arg.toString()));
        // Arguments in order: order id "o" plus suffix, item gem60, price 6, currency CNY, and
        // alipay.
        unity("onChargeRequest", "o" + suffix, "gem60", "6", "CNY", "alipay");
        unity("onPurchase");
        JSONObject purchase = new JSONObject(purchases.get(0));
        assertEquals("gem60", purchase.getString("itemId"));
        // itemNum is expected to be 1 even though no count was passed.
        assertEquals(1, purchase.getInt("itemNum"));
        assertEquals("6", purchase.getString("price"));
    }

    @Test
    public void updateCheckMarkersReachTheServer() throws Exception {
        // Taking the count first lets the wait require two reports added after this point.
        int before = server.state().reports.size();
        unity("beginCheckUpdate");
        unity("endCheckUpdate");
        waitFor("both markers", () -> server.state().reports.size() >= before + 2
                && hotActivations().contains("hotStart") && hotActivations().contains("hotEnd"));
    }

    private String hotActivations() {
        // Types are joined with spaces, for example "hotStart hotEnd ", and the caller tests the
        // result with contains.
        StringBuilder types = new StringBuilder();
        // Locks the reports list while walking it, as report() does, because waitFor calls this
        // repeatedly while reports may still be arriving.
        synchronized (server.state().reports) {
            for (Map<String, String> report : server.state().reports) {
                if ("/dana/hotActivation".equals(report.get("path"))) {
                    types.append(report.get("type")).append(' ');
                }
            }
        }
        return types.toString();
    }

    private Map<String, String> report(String path) {
        synchronized (server.state().reports) {
            for (Map<String, String> report : server.state().reports) {
                // Returns the first report with this path and this test's role id, or null, which
                // the wait in the role test treats as not yet arrived.
                if (path.equals(report.get("path")) && ("r" + suffix).equals(report.get("role_id"))) {
                    return report;
                }
            }
        }
        return null;
    }
}
