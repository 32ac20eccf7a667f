package com.ralvinex.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.solmera.gundam.mg.MainActivity;
import com.solmera.sdk.SdkManager;
import com.solmera.stub.server.SdkServer;
import com.unity3d.player.UnityPlayer;
import com.xy.xypay.utils.XYPaySDK;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: the stand-in SDK server, the game started as a new process, Unity's calls, waiting for the answers,
 * and tapping the SDK's screens by view name.
 */
public final class StandInSdk {

    private StandInSdk() {
    }

    public static SdkServer server() throws Exception {
        XYPaySDK.isHttps = false;
        return SdkServer.start();
    }

    /** Starts the game; games started by earlier tests in this JVM stay registered with SdkManager: only this one may answer. */
    public static ActivityController<MainActivity> startGame() throws Exception {
        // each test is a new device with new folders, while FileProvider keeps the folders it first saw in a static cache
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Field listeners = SdkManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).clear();
        SdkManager.isInited = false;
        UnityPlayer.messages.clear();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Unity's call of the SdkManager static method that takes these arguments, by reflection as the game makes it. */
    public static Object unity(String method, String... args) throws Exception {
        Method call = Arrays.stream(SdkManager.class.getDeclaredMethods())
                .filter(m -> m.getName().equals(method) && m.getParameterCount() == args.length).findFirst().get();
        call.setAccessible(true);
        Object result = call.invoke(null, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Whether the game has received the message for this method of Unity's SdkManager object. */
    public static boolean received(String method) {
        return UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("SdkManager." + method + " "));
    }

    /** Runs the main looper until the condition holds (requests answer on their own threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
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

    public static View view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        assertNotNull(name, view);
        return view;
    }

    public static boolean shown(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The text of the last toast (the SDK's toasts show their own view 50 ms after the call). */
    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        View root = toast.getView();
        return ((TextView) root.findViewById(root.getResources().getIdentifier("toast_text_tv", "id",
                root.getContext().getPackageName()))).getText().toString();
    }

    public static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    public static void tap(Activity activity, String name) {
        view(activity, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new player registers quickly from the game's login call; returns the login screen. */
    public static LoginActivity quickRegister(Activity game) throws Exception {
        unity("login", "{}");
        LoginActivity screen = next(game, LoginActivity.class);
        waitFor("the quick registration row", () -> shown(screen, "quick_login_ll"));
        tap(screen, "quick_login_ll");
        return screen;
    }

    /** The player signs in with account and password on the login screen, from its login types or its saved account. */
    public static void logInWithPassword(LoginActivity screen, String account, String password) throws Exception {
        waitFor("the login screen", () -> shown(screen, "mg_login_ll") || shown(screen, "other_login_way_tv"));
        if (!shown(screen, "mg_login_ll")) {
            tap(screen, "other_login_way_tv");
        }
        tap(screen, "mg_login_ll");
        type(screen, "xy_reg_account_et", account);
        type(screen, "xy_reg_pwd_et", password);
        tap(screen, "onekeyregin_holder_check_xieyi_iv");
        tap(screen, "reg_next_tv");
    }

    /** The activity the given one started last, brought up as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }
}
