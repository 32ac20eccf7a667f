package com.ralvinex.dialog;

import static com.ralvinex.ui.StandInSdk.unity;
import static com.ralvinex.ui.StandInSdk.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.ui.StandInSdk;
import com.solmera.sdk.SdkManager;
import com.solmera.stub.server.DownloadEndpoints;
import com.solmera.stub.server.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SDK's downloads through DownloadManager2, whose stand-in file host streams each file with no length (the
 * total is unknown while it runs). Through the exit prompt: the server turns the companion-app prompt on (download_mgbox "0"), the
 * player logs in, presses Back, confirms the exit and taps 下载 in ExitDownloadDialog. And the game center page's JS
 * download.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkDownloadsTest {
    private SdkServer server;
    private Activity game;

    @Before
    public void startGame() throws Exception {
        server = StandInSdk.server();
        // as on a device, the public Download folder lies in the external storage root (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        game = StandInSdk.startGame().get();
        View agree = ((DialogFragment) game.getFragmentManager().findFragmentByTag("")).getView()
                .findViewById(game.getResources().getIdentifier("tv_privacy_agree", "id", game.getPackageName()));
        agree.performClick();
        unity("init", "{}");
        waitFor("init", () -> UnityPlayer.messages.contains("SdkManager.OnInitSucc "));
    }

    @After
    public void turnThePromptOff() {
        server.state().settings.put("download_mgbox", "1");
        server.state().settings.put("download_url", "");
    }

    @Test
    public void exitPromptDownloadsTheAppAndOpensTheInstaller() throws Exception {
        byte[] apk = "PK companion app".getBytes(StandardCharsets.UTF_8);
        Dialog prompt = logInAndExit(DownloadEndpoints.publish("mgbox.apk", apk));

        view(prompt, "tv_download").performClick();
        waitFor("the download", () -> !prompt.isShowing());

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mgbox.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://" + game.getPackageName() + ".fileProvider/download/mgbox.apk"), install.getData());
        assertTrue(UnityPlayer.messages.contains("SdkManager.OnExitSucc "));
    }

    @Test
    public void failedDownloadLeavesThePromptReadyToRetry() throws Exception {
        Dialog prompt = logInAndExit(DownloadEndpoints.url("no-such-app.apk"));
        TextView download = (TextView) view(prompt, "tv_download");

        download.performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DownloadManager2")) {
                thread.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("下载", download.getText().toString());
        assertTrue(prompt.isShowing());
        assertFalse(view(prompt, "progressbar").isShown());
        assertFalse(UnityPlayer.messages.contains("SdkManager.OnExitSucc "));
    }

    /** The game center page (AccountDetailActivity page 8) asks for a game through its JS bridge. */
    @Test
    public void gameCenterDownloadGoesToTheInstaller() throws Exception {
        logIn();
        Activity page = Robolectric.buildActivity(AccountDetailActivity.class,
                new Intent(game, AccountDetailActivity.class).putExtra("account fragment type", 8)).setup().get();
        WebView web = (WebView) StandInSdk.view(page, "xy_activity_game_webview");
        // what the WebView engine does on opening the games page and on the page's JS.downLoad(...)
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        Object js = shadowOf(web).getJavascriptInterface("JS");
        byte[] apk = "PK another game".getBytes(StandardCharsets.UTF_8);
        Method downLoad = js.getClass().getMethod("downLoad", String.class, String.class, String.class, String.class, String.class);
        downLoad.setAccessible(true);
        downLoad.invoke(js, DownloadEndpoints.publish("zaku.apk", apk), "扎古", "扎古", "扎古 下载", "zaku");

        Intent[] install = new Intent[1];
        waitFor("the installer", () -> (install[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zaku.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.parse("content://" + game.getPackageName() + ".fileProvider/download/zaku.apk"), install[0].getData());
    }

    /**
     * The server turns the prompt on; the switch and its url reach the SDK with a login. Then Back in the game and 确定
     * in the exit confirmation bring up the download prompt.
     */
    private Dialog logInAndExit(String downloadUrl) throws Exception {
        server.state().settings.put("download_mgbox", "0");
        server.state().settings.put("download_url", downloadUrl);
        logIn();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        view(confirm, "confirm_dialog_no").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ExitDownloadDialog);
        return prompt;
    }

    /** Quick registration on the SDK's login screen, opened by the game's login call. */
    private void logIn() throws Exception {
        StandInSdk.quickRegister(game);
        waitFor("the login", () -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("SdkManager.OnLoginSucc ")));
    }

    private static View view(Dialog dialog, String name) {
        View view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id",
                dialog.getContext().getPackageName()));
        assertNotNull(name, view);
        return view;
    }
}
