/*
 * Opens the SDK's login screen through XYPaySDK.login on a bare activity and drives each way in as
 * taps and typing, against the server returned by StandInSdk.server(). Tests register accounts in
 * that server's state before opening the screen, and read SMS codes and account records back from
 * it. Each successful flow ends in assertLoggedIn, which compares the last LoginResult, the stored
 * preferences, the account list and a per-account file on external storage with the server's
 * record.
 */
package com.ralvinex.ui;

import static com.ralvinex.ui.StandInSdk.next;
import static com.ralvinex.ui.StandInSdk.shown;
import static com.ralvinex.ui.StandInSdk.tap;
import static com.ralvinex.ui.StandInSdk.type;
import static com.ralvinex.ui.StandInSdk.view;
import static com.ralvinex.ui.StandInSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.solmera.stub.server.SdkServer;
import com.solmera.stub.server.ServerState;
import com.xy.xypay.bean.LoginResult;
import com.xy.xypay.utils.XYPaySDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.sign.AccountApi;

/** Each login flow of the SDK's login screen, tapped as a player would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {

    private SdkServer server;
    private Activity game;
    private final List<LoginResult> results = new ArrayList<LoginResult>();
    /**
     * 100000 plus a value in 0..899999 gives 100000..999999, always six digits, so account names
     * differ between runs and phone numbers keep a fixed length.
     */
    private final String suffix = String.valueOf(100000 + new Random().nextInt(900000));

    @Before
    public void setUp() throws Exception {
        server = StandInSdk.server();
        // Storage is marked mounted because assertLoggedIn expects a file per account under
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        XYPaySDK.init(game.getApplication(), game, new BaseAnchorImpl(), null, game.getFragmentManager());
    }

    @After
    public void logOut() {
        // A successful login sets this static flag, and clearing it here means each test's check
        // of it reflects a login made in that test.
        BaseAnchorImpl.sIsLoginSuccess = false;
    }

    private LoginActivity openLogin() throws Exception {
        XYPaySDK.login(game, results::add);
        return next(game, LoginActivity.class);
    }

    /** Types the account and password, accepts the agreement and submits: the account is then logged in. */
    private void submitAndAssertLoggedIn(LoginActivity screen, String account, String password) throws Exception {
        type(screen, "xy_reg_account_et", account);
        type(screen, "xy_reg_pwd_et", password);
        tap(screen, "onekeyregin_holder_check_xieyi_iv");
        tap(screen, "reg_next_tv");
        assertLoggedIn(screen, account);
    }

    /**
     * Takes the last result, since a test may have collected earlier ones. For "amuro123456" with
     * "rx78gp", the saved last login must begin "amuro123456&#&rx78gp&#&", which ties the stored
     * password to the server's record.
     */
    private void assertLoggedIn(Activity screen, String username) throws Exception {
        waitFor("the login result", () -> !results.isEmpty());
        ServerState.Account account = server.state().findByName(username);
        LoginResult result = results.get(results.size() - 1);
        assertEquals(1001, result.getCode());
        assertEquals(account.uid, result.getOpenUid());
        assertEquals(account.token, PreferenceUtils.getToken(screen));
        assertTrue(PreferenceUtils.getLastUserLogin(screen).startsWith(username + "&#&" + account.password + "&#&"));
        assertTrue(AccountApi.getInstance().getAccountNames().contains(username));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ACMEPLAY/" + username).isFile());
        assertTrue(BaseAnchorImpl.sIsLoginSuccess);
        // A completed login also finishes the login screen.
        assertTrue(screen.isFinishing());
    }

    /** A new device is offered the login types; the player signs in with a registered account and password. */
    private LoginActivity openAccountLogin() throws Exception {
        LoginActivity screen = openLogin();
        // The row appears asynchronously, so the tap waits until mg_login_ll is shown.
        waitFor("the login types", () -> shown(screen, "mg_login_ll"));
        tap(screen, "mg_login_ll");
        return screen;
    }

    @Test
    public void quickRegistrationLogsTheNewAccountIn() throws Exception {
        LoginActivity screen = openLogin();
        waitFor("the quick registration row", () -> shown(screen, "quick_login_ll"));
        tap(screen, "quick_login_ll");
        waitFor("the login result", () -> !results.isEmpty());
        // The quick account's name is generated, so it is read back from preferences and not
        // chosen by the test.
        assertLoggedIn(screen, PreferenceUtils.getUserName(screen));
    }

    @Test
    public void accountRegistrationLogsTheTypedAccountIn() throws Exception {
        LoginActivity screen = openAccountLogin();
        tap(screen, "register_tv");
        // Typing only after the suggestion has filled the field makes the typed account the last
        // value written there.
        waitFor("a suggested account name", () -> ((TextView) view(screen, "xy_reg_account_et")).length() > 0);
        submitAndAssertLoggedIn(screen, "pilot" + suffix, "secret1");
    }

    /** The one-key registration screen (opened as the login screen's one-key button does) registers what is typed. */
    @Test
    public void oneKeyRegistrationRegistersTheTypedAccount() throws Exception {
        LoginActivity screen = openLogin();
        waitFor("the login types", () -> shown(screen, "mg_login_ll"));
        EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_ONE_KEY_REGIN));
        waitFor("a suggested account name", () -> ((TextView) view(screen, "game_account_tv")).length() > 0);
        type(screen, "onekeyregin_holder_account_et", "gato" + suffix);
        type(screen, "onekeyregin_holder_pwd_et", "onekey1");
        tap(screen, "onekeyregin_holder_finish_regin_btn");
        // assertLoggedIn is reached only after reg_close_tv, which the registration shows, has
        // been tapped.
        waitFor("the registration", () -> shown(screen, "reg_close_tv"));
        tap(screen, "reg_close_tv");
        assertLoggedIn(screen, "gato" + suffix);
    }

    @Test
    public void accountAndPasswordLogin() throws Exception {
        // The account already exists on the server, so this flow only logs in.
        server.state().register("amuro" + suffix, "rx78gp");
        LoginActivity screen = openAccountLogin();
        submitAndAssertLoggedIn(screen, "amuro" + suffix, "rx78gp");
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheMessageAndKeepTheScreen() throws Exception {
        server.state().register("char" + suffix, "zaku2");
        LoginActivity screen = openAccountLogin();
        // The agreement is accepted first, so every submit reaches the field checks: an empty
        // account, an empty password, then a wrong password, in that order.
        tap(screen, "onekeyregin_holder_check_xieyi_iv");
        type(screen, "xy_reg_account_et", "");
        tap(screen, "reg_next_tv");
        assertEquals("请输入账号", StandInSdk.lastToast());
        type(screen, "xy_reg_account_et", "char" + suffix);
        type(screen, "xy_reg_pwd_et", "");
        tap(screen, "reg_next_tv");
        assertEquals("请输入密码", StandInSdk.lastToast());
        type(screen, "xy_reg_pwd_et", "zaku3");
        tap(screen, "reg_next_tv");
        // The server refuses the wrong password, so its toast arrives later and is waited for,
        // unlike the two local checks.
        waitFor("the server's answer", () -> "密码错误".equals(StandInSdk.lastToast()));
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());
        // No token is stored, and getToken gives an empty string.
        assertEquals("", PreferenceUtils.getToken(screen));
    }

    @Test
    public void phoneNumberWithSmsCodeRegistersAndLogsIn() throws Exception {
        // "139" plus six digits plus "01" is eleven digits; suffix 100000 gives 13910000001.
        String phone = "139" + suffix + "01";
        LoginActivity screen = openLogin();
        waitFor("the login types", () -> shown(screen, "mobile_login_ll"));
        tap(screen, "mobile_login_ll");
        type(screen, "xy_reg_mobile_et", phone);
        tap(screen, "reg_mobile_code_tv");
        // The code comes from the server's record of the last SMS to this number.
        waitFor("the SMS", () -> server.state().lastSms(phone) != null);
        type(screen, "xy_reg_code_et", server.state().lastSms(phone));
        tap(screen, "onekeyregin_holder_check_xieyi_iv");
        tap(screen, "reg_next_tv");
        assertLoggedIn(screen, phone);
        // The account this flow creates is named by the phone number and stores it as its phone.
        assertEquals(phone, server.state().findByName(phone).phone);
    }

    @Test
    public void findAndResetPasswordByPhoneLogsIn() throws Exception {
        String phone = "137" + suffix + "02";
        // register returns the account record, and its phone is set so the reset can find the
        // account by number.
        server.state().register("kamille" + suffix, "zeta1").phone = phone;
        LoginActivity screen = openAccountLogin();
        tap(screen, "find_pwd_tv");
        // On the reset screens the field ids take other roles: xy_reg_account_et holds the phone
        // and xy_reg_mobile_et the SMS code, then xy_reg_account_et holds the new password.
        type(screen, "xy_reg_account_et", phone);
        tap(screen, "reg_mobile_code_tv");
        waitFor("the SMS", () -> server.state().lastSms(phone) != null);
        type(screen, "xy_reg_mobile_et", server.state().lastSms(phone));
        tap(screen, "reg_next_tv");
        waitFor("the new password screen", () -> shown(screen, "find_pwd_account_tv"));
        type(screen, "xy_reg_account_et", "zeta2");
        tap(screen, "reg_next_tv");
        waitFor("the login result", () -> !results.isEmpty());
        // The reset writes zeta2 to the server account and logs that account in, and
        // results.get(0) is its only result.
        assertEquals("zeta2", server.state().findByName("kamille" + suffix).password);
        assertEquals(1001, results.get(0).getCode());
        assertEquals(server.state().findByName("kamille" + suffix).uid, results.get(0).getOpenUid());
    }

    @Test
    public void aStoredSessionLogsInWithoutATap() throws Exception {
        server.state().register("bright" + suffix, "white1");
        LoginActivity first = openAccountLogin();
        submitAndAssertLoggedIn(first, "bright" + suffix, "white1");
        // Clearing the results makes the second assertLoggedIn wait for a result from the second
        // login.
        results.clear();

        LoginActivity again = openLogin();
        // No taps are made, so the session saved by the first login has to log the player in
        // alone.
        assertLoggedIn(again, "bright" + suffix);
    }

    /** After a switch of account the saved-account screen lists the last account; the player logs it in again. */
    @Test
    public void switchingAccountLogsTheSavedAccountInFromTheList() throws Exception {
        server.state().register("sayla" + suffix, "mass1");
        LoginActivity first = openAccountLogin();
        submitAndAssertLoggedIn(first, "sayla" + suffix, "mass1");
        results.clear();

        XYPaySDK.changAccount(game, results::add);
        // Switching account drops the stored token at once, before the saved-account screen opens.
        assertEquals("", PreferenceUtils.getToken(game));
        LoginActivity screen = next(game, LoginActivity.class);
        waitFor("the saved-account screen", () -> shown(screen, "login_holder_login_btn"));
        TextView account = (TextView) view(screen, "login_holer_account_edit");
        String masked = account.getText().toString();
        // A key press on the account field must leave its masked text unchanged.
        account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        assertEquals("the saved account can't be typed over", masked, account.getText().toString());
        tap(screen, "onekeyregin_holder_check_xieyi_iv");
        tap(screen, "login_holder_login_btn");
        assertLoggedIn(screen, "sayla" + suffix);
    }
}
