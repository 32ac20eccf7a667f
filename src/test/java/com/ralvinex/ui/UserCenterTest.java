package com.ralvinex.ui;

import static com.ralvinex.ui.StandInSdk.startGame;
import static com.ralvinex.ui.StandInSdk.lastToast;
import static com.ralvinex.ui.StandInSdk.next;
import static com.ralvinex.ui.StandInSdk.shown;
import static com.ralvinex.ui.StandInSdk.tap;
import static com.ralvinex.ui.StandInSdk.type;
import static com.ralvinex.ui.StandInSdk.unity;
import static com.ralvinex.ui.StandInSdk.view;
import static com.ralvinex.ui.StandInSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.service.FloatWindowService;
import com.ralvinex.utils.AccountMaskUtils;
import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.FloatWindowManager;
import com.ralvinex.utils.PreferenceUtils;
import com.solmera.sdk.SdkManager;
import com.solmera.stub.server.SdkServer;
import com.solmera.stub.server.ServerState;
import com.unity3d.player.UnityPlayer;
import com.xy.xypay.bean.BindPhoneResult;
import com.xy.xypay.utils.XYPaySDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.sign.AccountApi;

/** The float ball and the user center of a player who started the game and logged in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private SdkServer server;
    private Activity game;
    /**
     * The server's record of the logged-in player; the server updates its fields (nick, password,
     * phone, idCard) as requests arrive, and the tests poll them with waitFor.
     */
    private ServerState.Account account;
    /**
     * Set only by showFloatBall, so a test must show the ball before it can destroy this service.
     */
    private ServiceController<FloatWindowService> floatService;
    /**
     * nextInt(900000) gives 0 to 899999, so the suffix is always six digits, 100000 to 999999;
     * e.g. 123456 gives the username judau123456 and the phone 13512345608, keeping names and
     * phones of separate runs apart.
     */
    private final String suffix = String.valueOf(100000 + new Random().nextInt(900000));

    @Before
    public void startTheGameAndLogIn() throws Exception {
        server = StandInSdk.server();
        // Password zz1 is what the password-change test expects pre-filled on its screen.
        account = server.state().register("judau" + suffix, "zz1");
        game = startGame().get();
        unity("init", "{}");
        unity("login", "{}");
        LoginActivity login = next(game, LoginActivity.class);
        // On a fresh device no account is saved yet, so the login types row is the screen expected
        // here.
        waitFor("the login types", () -> shown(login, "mg_login_ll"));
        logInWithPassword(login, account);
    }

    /** The player signs in as the given account with its password, and the game hears of it. */
    private void logInWithPassword(LoginActivity login, ServerState.Account as) throws Exception {
        StandInSdk.logInWithPassword(login, as.username, as.password);
        // Matching the uid as well as the message name keeps an earlier account's OnLoginSucc,
        // still in UnityPlayer.messages after a switch, from satisfying the wait.
        waitFor("the login", () -> UnityPlayer.messages.stream().anyMatch(
                message -> message.startsWith("SdkManager.OnLoginSucc ") && message.contains(as.uid)));
    }

    /** Switch account in the user center and confirm; the game's next login opens the saved-account screen. */
    private LoginActivity switchAccountInTheUserCenter() throws Exception {
        UserCenterActivity center = openUserCenter();
        tap(center, "change_account_ll");
        // The tap opens a confirm dialog, taken here as the latest dialog shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The button with this id is the one that goes through with the switch, as the finishing
        // user center and empty token below show.
        confirm.findViewById(center.getResources().getIdentifier("confirm_dialog_no", "id", center.getPackageName()))
                .performClick();
        assertTrue(center.isFinishing());
        // An empty token shows the old session was dropped locally before the next login.
        assertEquals("", PreferenceUtils.getToken(center));
        unity("login", "{}");
        LoginActivity login = next(game, LoginActivity.class);
        waitFor("the saved-account screen", () -> shown(login, "login_holder_login_btn"));
        return login;
    }

    private UserCenterActivity openUserCenter() throws Exception {
        // Opens the user center from the game activity; next then turns the intent the game
        // started into the screen.
        XYPaySDK.userInfo(game);
        UserCenterActivity center = next(game, UserCenterActivity.class);
        // The nickname label is empty until the account info is filled in, so a non-empty label
        // marks that the info arrived.
        waitFor("the account info", () -> ((TextView) view(center, "mg_user_nick_name_tv")).length() > 0);
        return center;
    }

    private static AccountSecurityActivity openAccountSecurity(UserCenterActivity center) {
        tap(center, "account_security_ll");
        return next(center, AccountSecurityActivity.class);
    }

    /** Brings up the float ball service the SDK started last, as Android would, and returns the ball's view. */
    private View showFloatBall() {
        Intent started = null;
        // Each getNextStartedService call removes one intent, so the loop drains the queue and
        // keeps the last start, and a later call sees only newer starts.
        for (Intent next; (next = shadowOf(game.getApplication()).getNextStartedService()) != null; ) {
            started = next;
        }
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        // The start must carry operation 100; tapping the ball later leads to a start with 101.
        assertEquals(100, started.getIntExtra("operation", 0));
        // The running-task list is set to one task with the game on top before the service starts,
        // so the service finds the game in front if it asks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(game, game.getClass());
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // Created, then handed the started intent with flags 0 and start id 1, as Android would
        // deliver it.
        floatService = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
        WindowManager windowManager = (WindowManager) game.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View ball = null;
        // Of all windows added through the window manager, the overlay one holds the ball as its
        // first child; if several match, the last wins.
        for (View window : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                ball = ((ViewGroup) window).getChildAt(0);
            }
        }
        assertNotNull("the float ball's window", ball);
        return ball;
    }

    @Test
    public void floatBallShowsAfterLoginAndItsTapOpensTheUserCenter() throws Exception {
        showFloatBall().performClick();
        // The ball starts the user center from the application, so the intent is read from the
        // application's shadow, not the game's.
        Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, opened).setup().get();
        // The account label shows the masked username after its prefix.
        assertEquals("账号:" + AccountMaskUtils.maskAccount(account.username),
                ((TextView) view(center, "mg_user_account_tv")).getText().toString());
        // The tap also starts the service again, this time with operation 101.
        assertEquals(101, shadowOf(game.getApplication()).getNextStartedService().getIntExtra("operation", 0));
    }

    /** The ball's service stopped from outside and the in-app ball taken away leave no window and no idle loop. */
    @Test
    public void floatBallGoneLeavesNoWindowAndItsIdleLoopsEnd() throws Exception {
        // Threads alive before the balls are shown are excluded, so only loops this test starts
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        showFloatBall();
        FloatWindowManager.getInstance().showFloatView(game);
        List<Thread> loops = new ArrayList<Thread>();
        waitFor("the idle loops", () -> {
            // Each poll rescans from scratch, so the list holds the threads of the latest scan
            // when the wait ends.
            loops.clear();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && Arrays.toString(thread.getStackTrace()).contains("$Idle")) {
                    loops.add(thread);
                }
            }
            // Exactly two new threads whose stacks mention an $Idle class must appear.
            return loops.size() == 2;
        });
        FloatWindowManager.getInstance().hideFloatView(game);
        floatService.destroy();
        // Three seconds of main-looper time let delayed window removals run before the windows are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WindowManager windowManager = (WindowManager) game.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            assertFalse(((WindowManager.LayoutParams) window.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        for (Thread loop : loops) {
            loop.interrupt(); // cuts the first 10 s wait short
            // Waits up to 20 seconds per thread; a failure message carries the thread's stack.
            loop.join(20000);
            assertFalse(Arrays.toString(loop.getStackTrace()), loop.isAlive());
        }
    }

    @Test
    public void floatBallComesBackAfterSwitchingAccountInTheUserCenter() throws Exception {
        LoginActivity login = switchAccountInTheUserCenter();
        // The same account logs in again, so its earlier OnLoginSucc is cleared; otherwise the uid
        // check below would pass at once.
        UnityPlayer.messages.clear();
        tap(login, "onekeyregin_holder_check_xieyi_iv");
        tap(login, "login_holder_login_btn");
        waitFor("the login", () -> UnityPlayer.messages.stream().anyMatch(
                message -> message.startsWith("SdkManager.OnLoginSucc ") && message.contains(account.uid)));
        // The ball must be started anew after the second login.
        showFloatBall();
    }

    @Test
    public void nicknameChangedOnTheServerIsShown() throws Exception {
        UserCenterActivity center = openUserCenter();
        // The label shown while the account has no nickname.
        assertEquals("未设置昵称", ((TextView) view(center, "mg_user_nick_name_tv")).getText().toString());
        tap(center, "edit_nick_iv");
        type(center, "edit_nick_name_et", "Gundam ZZ");
        tap(center, "confirm_nick_name_tv");
        // The server's record, then the label, then the saved preference must all show the new
        // nickname.
        waitFor("the nickname", () -> "Gundam ZZ".equals(account.nick));
        waitFor("the label", () -> "Gundam ZZ".equals(((TextView) view(center, "mg_user_nick_name_tv")).getText().toString()));
        assertEquals("Gundam ZZ", PreferenceUtils.getNick(center));
    }

    @Test
    public void changedPasswordLeavesTheOldOneRefused() throws Exception {
        AccountSecurityActivity security = openAccountSecurity(openUserCenter());
        tap(security, "modify_pwd_ll");
        ModifyPwdActivity modify = next(security, ModifyPwdActivity.class);
        // The old-password field comes filled with zz1, the password registered in the setup.
        assertEquals("zz1", ((TextView) view(modify, "xy_activity_modify_pwd_old_pwd")).getText().toString());
        tap(modify, "xy_activity_modify_pwd_ok");
        // Tapping OK with the new password empty gives this toast.
        assertEquals("密码不能为空", lastToast());
        type(modify, "xy_activity_modify_pwd_new_pwd", "zz2");
        tap(modify, "xy_activity_modify_pwd_ok");
        // The server's record changing to zz2 shows the request was applied; the screen then
        // closes.
        waitFor("the new password", () -> "zz2".equals(account.password));
        waitFor("the screen to close", modify::isFinishing);

        List<ResultBean> answers = new ArrayList<ResultBean>();
        // A direct login with the old password through AccountApi, outside the screens; the
        // callback stores the server's answer.
        AccountApi.getInstance().loginByAccount((NetWorkAction action, ResultBean result) -> answers.add(result),
                account.username, "zz1");
        waitFor("the old password's answer", () -> !answers.isEmpty());
        // The server's answer refuses the old password.
        assertEquals("密码错误", answers.get(0).getMsg());
    }

    @Test
    public void phoneBoundBySmsCode() throws Exception {
        // 135, six digits, then 08: eleven digits, unique per run.
        String phone = "135" + suffix + "08";
        AccountSecurityActivity security = openAccountSecurity(openUserCenter());
        tap(security, "bind_phone_ll");
        BindPhoneActivity bind = next(security, BindPhoneActivity.class);
        tap(bind, "xy_activity_bind_phone_btn");
        assertEquals("请输入手机号和验证码", lastToast());
        type(bind, "xy_activity_bind_phone_et", phone);
        tap(bind, "xy_activity_bind_phone_getcode");
        // The server records the SMS code per phone; it stays null until the get-code request is
        // handled, and the test then types that code.
        waitFor("the SMS", () -> server.state().lastSms(phone) != null);
        type(bind, "xy_activity_bind_phone_code_et", server.state().lastSms(phone));
        tap(bind, "xy_activity_bind_phone_btn");
        waitFor("the bound phone", () -> phone.equals(account.phone));
        waitFor("the screen to close", bind::isFinishing);
        assertEquals(phone, PreferenceUtils.getPhone(bind));

        List<BindPhoneResult> results = new ArrayList<BindPhoneResult>();
        // The game's own query reports the phone as bound, with the logged-in account's uid.
        XYPaySDK.getBindPhone(game, results::add);
        waitFor("the bind-phone result", () -> !results.isEmpty());
        assertTrue(results.get(0).isBindSuccess());
        assertEquals(account.uid, results.get(0).getOpenUid());

        // A second account without a phone; after switching to it, the same query must report no
        // binding.
        ServerState.Account unbound = server.state().register("roux" + suffix, "zz3");
        LoginActivity login = switchAccountInTheUserCenter();
        logInWithPassword(login, unbound);
        // Cleared so the wait below sees only the new account's answer.
        results.clear();
        XYPaySDK.getBindPhone(game, results::add);
        waitFor("the new account's bind-phone result", () -> !results.isEmpty());
        assertFalse(results.get(0).isBindSuccess());
    }

    @Test
    public void giftClaimedFromTheGiftsPageCountsDownByOne() throws Exception {
        unity("roleInfo", "{\"levelUp\":false,\"zoneId\":\"s1\",\"roleId\":\"r" + suffix
                + "\",\"roleName\":\"Judau\",\"roleLevel\":\"1\"}");
        // Opens the user center, which starts the detail page itself, so the two next calls are
        // chained.
        ActionHelper.openUserCenter(game, 2);
        UserCenterActivity center = next(game, UserCenterActivity.class);
        AccountDetailActivity page = next(center, AccountDetailActivity.class);
        ListView list = (ListView) view(page, "listView");
        // Rows arrive from a request, so the list is polled until it has children.
        waitFor("the gifts", () -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        TextView left = row.findViewById(page.getResources().getIdentifier("gift_left_tv", "id", page.getPackageName()));
        TextView claim = row.findViewById(page.getResources().getIdentifier("ling_gift_tv", "id", page.getPackageName()));
        // The remaining count is read by stripping the prefix, e.g. 剩余：10 gives 10, so 剩余：9 is
        // expected after one claim.
        int before = Integer.parseInt(left.getText().toString().replace("剩余：", ""));
        assertEquals("领取", claim.getText().toString());
        claim.performClick();
        waitFor("the claim", () -> "已领取".equals(claim.getText().toString()));
        assertEquals("剩余：" + (before - 1), left.getText().toString());

        // Tapping the row shows the gift's detail in the same page, which must read claimed and
        // give a period holding a dash.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已领取", ((TextView) view(page, "gift_get_tv")).getText().toString());
        assertTrue(((TextView) view(page, "gift_period_tv")).getText().toString().contains("—"));
    }

    @Test
    public void showBindPhoneBindsAndHandsTheGameTheResult() throws Exception {
        String phone = "136" + suffix + "09";
        List<BindPhoneResult> results = new ArrayList<BindPhoneResult>();
        // The game asks for binding directly; the detail page opens from the game and the result
        // goes to the callback.
        XYPaySDK.showBindPhone(game, results::add);
        AccountDetailActivity page = next(game, AccountDetailActivity.class);
        tap(page, "fragment_bindphone_bind_btn");
        assertEquals("手机号码和验证码不能为空", lastToast());
        type(page, "fragment_bindphone_phone_ed", phone);
        tap(page, "fragment_bindphone_get_security_code_tv");
        waitFor("the SMS", () -> server.state().lastSms(phone) != null);
        type(page, "fragment_bindphone_security_code_ed", server.state().lastSms(phone));
        tap(page, "fragment_bindphone_bind_btn");
        waitFor("the bind-phone result", () -> !results.isEmpty());
        assertTrue(results.get(0).isBindSuccess());
        assertEquals(account.uid, results.get(0).getOpenUid());
        assertEquals(phone, account.phone);
    }

    @Test
    public void realNameNeedsBothFieldsAndIsStoredOnTheServer() throws Exception {
        AccountSecurityActivity security = openAccountSecurity(openUserCenter());
        tap(security, "real_name_ll");
        RealNameActivity realName = next(security, RealNameActivity.class);
        type(realName, "input_real_name_et", "Judau Ashta");
        tap(realName, "real_name_confirm_tv");
        // A name without an id card number gives this toast.
        assertEquals("请输入姓名和身份证号", lastToast());
        type(realName, "input_idcard_et", "110101199001011234");
        tap(realName, "real_name_confirm_tv");
        waitFor("the id card", () -> "110101199001011234".equals(account.idCard));
        waitFor("the screen to close", realName::isFinishing);
        // After the server stores the id card, the preferences hold 1 as an int for the id card
        // and "1" as a string for the adult flag.
        assertEquals(1, PreferenceUtils.getIdCard(realName));
        assertEquals("1", PreferenceUtils.getAdult(realName));
    }

    @Test
    public void cancellingTheAccountNeedsThePhraseAndSignsOut() throws Exception {
        UserCenterActivity center = openUserCenter();
        AccountSecurityActivity security = openAccountSecurity(center);
        tap(security, "logout_account_ll");
        Dialog dialog = ShadowDialog.getLatestDialog();
        int input = security.getResources().getIdentifier("et_input", "id", security.getPackageName());
        int confirm = security.getResources().getIdentifier("bt_confirm", "id", security.getPackageName());
        ((TextView) dialog.findViewById(input)).setText("注销");
        dialog.findViewById(confirm).performClick();
        // Typing only part of the phrase is refused with this toast; the full phrase follows.
        assertEquals("请手动输入确认注销", lastToast());
        ((TextView) dialog.findViewById(input)).setText("确认注销");
        dialog.findViewById(confirm).performClick();
        // The server dropping the record and the token emptying show both sides signed out; both
        // the user center and the security screen then finish.
        waitFor("the account to go", () -> server.state().findByName(account.username) == null);
        waitFor("the local sign-out", () -> PreferenceUtils.getToken(security).isEmpty());
        assertTrue(center.isFinishing());
        assertTrue(security.isFinishing());
    }

    /** The support and forum pages hand their scripts the java2js bridge, but no local files. */
    @Test
    public void supportAndForumPagesKeepLocalFilesFromTheirScripts() throws Exception {
        ActionHelper.openHelp(game);
        HelpActivity help = next(game, HelpActivity.class);
        assertFalse(((WebView) view(help, "fragment_forum_webview")).getSettings().getAllowFileAccess());

        ActionHelper.openUserCenter(game, 1);
        // The user center opened by openUserCenter starts the forum page itself, hence the nested
        // next calls.
        AccountDetailActivity forum = next(next(game, UserCenterActivity.class), AccountDetailActivity.class);
        assertFalse(((WebView) view(forum, "fragment_forum_webview")).getSettings().getAllowFileAccess());
    }

    @Test
    public void forumCustomerServicePrivacyAndHelpPagesLoadTheirLinks() throws Exception {
        UserCenterActivity center = openUserCenter();
        tap(center, "user_form_ll");
        // The forum page starts later, so the test peeks without consuming until a
        // FloatWebActivity start appears, then next takes it.
        waitFor("the forum page", () -> shadowOf(center).peekNextStartedActivity() != null
                && shadowOf(center).peekNextStartedActivity().getComponent().getClassName().equals(FloatWebActivity.class.getName()));
        FloatWebActivity forum = next(center, FloatWebActivity.class);
        // The forum link carries the player's uid, and the page hides its back button.
        assertEquals("http://adapi.sdk.example/float/forumPage?uid=" + account.uid,
                shadowOf((WebView) view(forum, "xy_activity_help_webview")).getLastLoadedUrl());
        assertTrue(!shown(forum, "xy_activity_help_back_btn"));

        tap(center, "user_custom_ll");
        waitFor("the customer-service page", () -> shadowOf(center).peekNextStartedActivity() != null);
        FloatWebActivity service = next(center, FloatWebActivity.class);
        // The customer-service link must carry a numeric time directly followed by the uid, with
        // more parameters after the uid.
        assertTrue(shadowOf((WebView) view(service, "xy_activity_help_webview")).getLastLoadedUrl()
                .matches(".*[?&]time=\\d+&uid=" + account.uid + "&.*"));

        AccountSecurityActivity security = openAccountSecurity(center);
        tap(security, "yszc_ll");
        ProtocolActivity privacy = next(security, ProtocolActivity.class);
        // The privacy page loads AccountApi's privacy link, and the help page its float-service
        // link.
        assertEquals(AccountApi.getInstance().getPrivacyUrl(),
                shadowOf((WebView) view(privacy, "xy_activity_help_webview")).getLastLoadedUrl());

        ActionHelper.openHelp(game);
        HelpActivity help = next(game, HelpActivity.class);
        assertEquals(AccountApi.getInstance().getFloatServiceUrl(),
                shadowOf((WebView) view(help, "fragment_forum_webview")).getLastLoadedUrl());
    }
}
