/*
 * Drives XYPaySDK.logout on a plain Robolectric activity and checks when the logout callback,
 * which fills results, delivers a LogoutResult. One test runs three rounds in order: cancel, then
 * confirm with the download prompt on and decline it with its checkbox ticked, then confirm again
 * when the prompt no longer appears.
 */
package com.ralvinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvinex.dialog.ConfirmDialog;
import com.ralvinex.dialog.ExitDownloadDialog;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.xy.xypay.bean.LogoutResult;
import com.xy.xypay.utils.XYPaySDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Exit (XYPaySDK.logout, the game's Back key): a confirm dialog whose 取消 keeps the game and whose 确定 ends it,
 * by way of the companion-app download prompt while that prompt is switched on and not declined for today.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitConfirmTest {

    private Activity game;
    private final List<LogoutResult> results = new ArrayList<LogoutResult>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        XYPaySDK.init(game.getApplication(), game, new BaseAnchorImpl(), null, game.getFragmentManager());
    }

    /**
     * Looks the view up by its resource-id name in the game's package, so the test reaches SDK
     * layouts by name.
     */
    private TextView button(Dialog dialog, String name) {
        return (TextView) dialog.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    private ConfirmDialog askToExit() {
        // logout only queues the dialog, and idling the main looper runs that work so
        // getLatestDialog can see it.
        XYPaySDK.logout(game, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancelKeepsTheGameAndConfirmEndsItAfterTheDownloadPromptIsDeclined() {
        ConfirmDialog confirm = askToExit();
        // The view named confirm_dialog_yes carries 取消, so this click closes the dialog with no
        // LogoutResult.
        assertEquals("取消", button(confirm, "confirm_dialog_yes").getText().toString());
        button(confirm, "confirm_dialog_yes").performClick();
        assertFalse(confirm.isShowing());
        assertTrue(results.isEmpty());

        // With the preference at "0", the confirm button leads to ExitDownloadDialog rather than
        // straight to a result.
        PreferenceUtils.setDownloadApp(game, "0");
        confirm = askToExit();
        assertEquals("确定", button(confirm, "confirm_dialog_no").getText().toString());
        button(confirm, "confirm_dialog_no").performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ExitDownloadDialog);
        assertTrue(results.isEmpty());
        ((CheckBox) button(prompt, "checkbox")).setChecked(true);
        button(prompt, "tv_cancel").performClick();
        assertEquals(1, results.size());
        assertEquals(1001, results.get(0).getCode());

        // After the ticked decline, confirming ends the game directly and adds a second 1001.
        button(askToExit(), "confirm_dialog_no").performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDownloadDialog);
        assertEquals(2, results.size());
        assertEquals(1001, results.get(1).getCode());
    }
}
