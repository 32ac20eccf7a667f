/*
 * Checks the SDK's game-facing jobs on a started MainActivity. Each test either calls SdkManager
 * through unity(...) or calls the activity, its listener or an SDK class directly. It then reads
 * back what UnityPlayer recorded, what the Robolectric shadows saw started, requested or shown,
 * and what was stored in preferences. received() picks a method's argument out of the recorded
 * messages, taking the last match so a later answer replaces an earlier one. Tests whose effects
 * are posted to the main thread idle its looper before asserting.
 */
package com.solmera.gundam.mg;

import static com.ralvinex.ui.StandInSdk.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.solmera.gundam.Constants;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.ui.StandInSdk;
import com.ralvinex.utils.PreferenceUtils;
import com.solmera.gundam.mg.normal.wxapi.WXEntryActivity;
import com.solmera.sdk.AlbumUtility;
import com.solmera.sdk.R;
import com.solmera.sdk.SdkManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tendcloud.tenddata.TalkingDataSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

/** The game-facing jobs, called the way Unity calls them: SdkManager's static methods by reflection. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    /**
     * Kept alongside the activity so tests can drive lifecycle steps such as pause and resume.
     */
    private ActivityController<MainActivity> game;
    private MainActivity activity;

    @Before
    public void startGame() throws Exception {
        game = StandInSdk.startGame();
        activity = game.get();
    }

    /** The argument of the last message the game received for the method, or null. */
    private static String received(String method) {
        // Each match overwrites found, so the argument of the last matching message is returned.
        String found = null;
        for (String message : UnityPlayer.messages) {
            if (message.startsWith("SdkManager." + method + " ")) {
                // 12 is the length of "SdkManager." plus the space. For "SdkManager.OnCopySucc "
                // the method is 10 characters, so the substring starts at 22, which is the end,
                // and gives "".
                found = message.substring(method.length() + 12);
            }
        }
        return found;
    }

    @Test
    public void startShowsTheUnityViewAndThePrivacyDialogWhoseRefusalEndsTheGame() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // UnityPlayer must be the first child of the content view, and the activity must be its
        // current activity.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        // The back key is consumed while the activity keeps running, and no message goes to the
        // game.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        assertTrue(UnityPlayer.messages.isEmpty());

        // The privacy dialog fragment is registered under the empty tag.
        DialogFragment privacy = (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
        // Refusing privacy must finish the activity.
        privacy.getView().findViewById(R.id.tv_privacy_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingToPrivacyIsRememberedForTheNextStart() {
        DialogFragment privacy = (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
        privacy.getView().findViewById(R.id.tv_privacy_agree).performClick();
        // Idling runs the posted dismissal, so isAdded is false afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isAdded());
        assertTrue(PreferenceUtils.isAgreePrivacy(activity));

        // A second MainActivity built after agreeing must add no privacy fragment.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void initStartsTheSdkAndTellsTheGame() throws Exception {
        unity("init", "{}");
        // "" rather than null shows that the message was sent, with an empty argument.
        assertEquals("", received("OnInitSucc"));
        assertTrue(SdkManager.isInited);
        assertTrue(TalkingDataSDK.calls.contains("initSDK [TD_APP_ID_0001, mg_normal, gd]"));
    }

    @Test
    public void comingBackFromHomeWhileLoggedOutOpensTheLoginAgain() throws Exception {
        unity("init", "{}");
        // Set by hand as a precondition, so the home key case below is checked with it true.
        SdkManager.isEndCheckUpdate = true;
        // The broadcast's reason decides the outcome: with "recentapps" resuming starts nothing,
        // with "homekey" it starts LoginActivity. Idling delivers each broadcast before the pause
        // and resume.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        game.pause().resume();
        // getNextStartedActivity removes the intent it returns, so the later check only sees what
        // started after the second resume.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        game.pause().resume();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void certificationStateFollowsTheStoredAdultFlag() throws Exception {
        unity("init", "{}");
        // With the adult flag stored as "0", both the callback and the direct call report age
        // state 3.
        PreferenceUtils.setAdult(activity, "0");
        unity("getCertificationInfo");
        assertEquals("3", new JSONObject(received("OnGetCertificationInfo")).getString("ageState"));
        assertEquals(3, unity("getAgeState"));

        // The account info cases: certified and adult gives Adult, certified and not adult gives
        // LessThen18, not certified gives None.
        SdkManager.setAgeStateByAccountInfo(new JSONObject("{\"isCertification\":1,\"isAdult\":1}"));
        assertEquals(SdkManager.eAgeSate.Adult, SdkManager.ageState);
        SdkManager.setAgeStateByAccountInfo(new JSONObject("{\"isCertification\":1,\"isAdult\":0}"));
        assertEquals(SdkManager.eAgeSate.LessThen18, SdkManager.ageState);
        SdkManager.setAgeStateByAccountInfo(new JSONObject("{\"isCertification\":0}"));
        assertEquals(SdkManager.eAgeSate.None, SdkManager.ageState);
    }

    @Test
    public void shareWithoutWeChatAnswers300AndWeChatsAnswerReachesTheGame() throws Exception {
        unity("init", "{}");
        // With no WeChat package installed, sharing to platform 1 answers at once with result 300.
        unity("share", "{\"platform\":1,\"imagePath\":\"shot.png\"}");
        JSONObject result = new JSONObject(received("OnShareFinished"));
        assertEquals(1, result.getInt("platform"));
        assertEquals(300, result.getInt("result"));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        BaseResp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // WeChat's successful answer reaches the game as result 100 and ends the entry activity;
        // received() returns this newer message.
        entry.onResp(resp);
        assertEquals(100, new JSONObject(received("OnShareFinished")).getInt("result"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void anImageSharedToAnotherAppGoesAsAContentUriItMayRead() throws Exception {
        File shot = new File(activity.getExternalFilesDir(null), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm gives gundamShare an app to share to.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        new SdkManager().gundamShare(activity, "wechat", shot.getPath());
        // The started activity carries the share intent as its EXTRA_INTENT, and the image sits in
        // that inner intent's EXTRA_STREAM.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, image.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver returns the file's bytes, so the URI
        // resolves to the shared file.
        assertArrayEquals(new byte[]{1, 2, 3}, activity.getContentResolver().openInputStream(image).readAllBytes());
    }

    @Test
    public void permissionAnswersReachTheGame() throws Exception {
        // The camera permission is not granted at the start.
        assertEquals(false, unity("checkPermission", Manifest.permission.CAMERA));
        unity("requestPermission", Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses REQUEST_EXTERNAL_STORAGE_CODE, even for the camera permission.
        assertEquals(SdkManager.REQUEST_EXTERNAL_STORAGE_CODE, request.requestCode);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With rationale on, a denial reports OnDenyAuthorization and a later grant reports
        // OnGrantPermission, each carrying the permission's name.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.CAMERA, received("OnDenyAuthorization"));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.CAMERA, received("OnGrantPermission"));
    }

    @Test
    public void aRefusedPermissionIsAskedAgainOnlyAfter48Hours() throws Exception {
        // The listener's requestPermission is reached by reflection and made accessible, then
        // invoked for each attempt below.
        Method ask = activity.mMgListener.getClass().getDeclaredMethod("requestPermission");
        ask.setAccessible(true);
        ask.invoke(activity.mMgListener);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.REQUEST_MG_PERMISSIONS_CODE, request.requestCode);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // A denial with rationale stores "REJECTION#" plus a time, under the permission name
        // followed by "_Record", in the activity's preferences.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        String key = Manifest.permission.READ_PHONE_STATE + "_Record";
        assertTrue(activity.getPreferences(0).getString(key, "").startsWith("REJECTION#"));
        ask.invoke(activity.mMgListener);
        // The same request object shows that asking again right after a refusal requested nothing
        // new.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        // The stored time is written in this pattern, so the backdated entries below can be read
        // the same way.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long hour = 60 * 60 * 1000;
        // hour is 3,600,000 ms. A refusal 47 hours old still blocks the request, while one 49
        // hours old lets a new request through.
        activity.getPreferences(0).edit().putString(key, "REJECTION#" + format.format(System.currentTimeMillis() - 47 * hour)).commit();
        ask.invoke(activity.mMgListener);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        activity.getPreferences(0).edit().putString(key, "REJECTION#" + format.format(System.currentTimeMillis() - 49 * hour)).commit();
        ask.invoke(activity.mMgListener);
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        // The SDK method name is spelled copyTextToClipbord.
        unity("copyTextToClipbord", "code-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("", received("OnCopySucc"));
    }

    @Test
    public void urlsOpenInTheBrowserOrInAClosablePopup() throws Exception {
        // openUrl starts an activity whose data is the URL.
        unity("openUrl", "https://example.com/news", "Open");
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/news", browse.getDataString());

        unity("openUrlInWebView", "https://example.com/event");
        // openUrlInWebView shows a popup whose WebView loads the URL.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView web = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals("https://example.com/event", shadowOf(web).getLastLoadedUrl());
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup dismisses it and sets the window alpha back to exactly 1.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void aScreenshotIsCopiedIntoTheAlbum() throws Exception {
        File shot = File.createTempFile("shot", ".png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // The stream registered for the images URI with id 1 collects whatever the SDK writes
        // there.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
        Method save = AlbumUtility.class.getDeclaredMethod("saveImageToAlbum", String.class);
        save.setAccessible(true);
        // saveImageToAlbum is private and static, so it is invoked by reflection with a null
        // target.
        save.invoke(null, shot.getPath());
        assertArrayEquals(new byte[]{1, 2, 3}, album.toByteArray());
        // Each save ends with a Screenshot.SaveComplete message, and the last one recorded is
        // checked.
        assertEquals("Screenshot.SaveComplete Success", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        // An empty path must report Failure.
        save.invoke(null, "");
        assertEquals("Screenshot.SaveComplete Failure", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    @Test
    public void deviceAndAppInfoForTheGame() throws Exception {
        String imei = (String) unity("getIMEI");
        assertFalse(imei.isEmpty());
        // A second call must return the same IMEI string.
        assertEquals(imei, unity("getIMEI"));
        assertEquals(810, unity("getVersionCode"));
    }

    @Test
    public void weChatRegistrationBroadcastRegistersTheAppId() {
        Application app = RuntimeEnvironment.getApplication();
        // The refresh broadcast is sent on the application and delivered by idling the main
        // looper.
        app.sendBroadcast(new Intent(com.tencent.mm.opensdk.constants.ConstantsAPI.ACTION_REFRESH_WXAPP));
        shadowOf(Looper.getMainLooper()).idle();
        // Passes if any broadcast sent has an extra whose string value contains "appid=" followed
        // by WX_APP_ID.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> sent.getExtras() != null
                && sent.getExtras().keySet().stream().anyMatch(key ->
                String.valueOf(sent.getExtras().get(key)).contains("appid=" + Constants.WX_APP_ID))));
    }
}
