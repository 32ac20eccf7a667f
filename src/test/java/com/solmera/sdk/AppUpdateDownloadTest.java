/*
 * Runs the app update download from the game's calls to the finished file. The test sends the
 * update calls through unity(...), runStartedService runs the DownloadService that was started,
 * and completeSystemDownload then works on the first row a DownloadManager query returns.
 * Afterwards the checks read the written file, the installer intent started on the application,
 * and the messages UnityPlayer recorded.
 */
package com.solmera.sdk;

import static com.ralvinex.ui.StandInSdk.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.ralvinex.ui.StandInSdk;
import com.solmera.stub.server.DownloadEndpoints;
import com.solmera.stub.server.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The game asks for the app update and DownloadService hands it to the system DownloadManager. Robolectric's
 * DownloadManager only queues requests, so completeSystemDownload does the device's part: it fetches the queued URL
 * into the request's destination, sets the row's sizes and status through the shadow, notifies the downloads URI and
 * broadcasts ACTION_DOWNLOAD_COMPLETE.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadManager downloads;

    @Before
    public void startGame() throws Exception {
        SdkServer.start();
        StandInSdk.startGame();
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void updateIsDownloadedToTheAppFilesAndOpensTheInstaller() throws Exception {
        // The payload is 36 bytes, which the 8-byte copy below delivers in chunks of 8, 8, 8, 8
        // and 4, so bytes-so-far goes 8, 16, 24, 32, 36.
        byte[] apk = "PK update of the game, version 9.2.0".getBytes(StandardCharsets.UTF_8);
        String url = DownloadEndpoints.publish("gundam-9.2.0.apk", apk);
        // The calls run in order: check, start the update, then start the download of the
        // published URL.
        unity("checkAppUpdate", "{}");
        unity("startUpdateApp", "{}");
        unity("startDownloadApp", new JSONObject().put("url", url).toString());
        runStartedService();

        File file = completeSystemDownload();

        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The destination must be the Download folder of the app's external files.
        assertEquals(app.getExternalFilesDir("Download"), file.getParentFile());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must receive a content URI from the SDK's file provider rather than the
        // file path, with read permission granted.
        assertEquals(Uri.parse("content://" + app.getPackageName() + ".gundamSdk.fileprovider/download/" + file.getName()),
                install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(UnityPlayer.messages.contains("SdkManager.OnCheckResUpdate {\"needUpdateApp\":\"true\"}"));
        assertTrue(UnityPlayer.messages.contains("SdkManager.OnStartUpdateApp "));
        // while the length was unknown (-1) the game got no progress; then only fractions of 0..1
        String last = null;
        for (String message : UnityPlayer.messages) {
            if (message.startsWith("SdkManager.OnUpdateAppProgress ")) {
                last = new JSONObject(message.substring(message.indexOf(' ') + 1)).getString("progress");
                // The pattern accepts values such as ".5000" or "1.0000": an optional leading 1, a
                // dot and four digits, and never above 1.
                assertTrue(message, last.matches("1?\\.\\d{4}") && Float.parseFloat(last) <= 1f);
            }
        }
        // The last progress must be exactly 1.0000, which can hold once the total is set to the
        // bytes written.
        assertEquals("1.0000", last);
    }

    @Test
    public void failedUpdateDownloadReportsTheFailureState() throws Exception {
        // Fetching the missing file answers with something other than 200, so the row is marked
        // failed.
        unity("startDownloadApp", new JSONObject().put("url", DownloadEndpoints.url("missing.apk")).toString());
        runStartedService();

        completeSystemDownload();

        // State "3" must reach the game, the request must be gone from DownloadManager, and no
        // installer may start.
        assertTrue(UnityPlayer.messages.contains("SdkManager.OnChangedStateUpdateApp {\"state\":\"3\"}"));
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Android runs the started IntentService; onHandleIntent runs on the service's own thread. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
        // onHandleIntent is posted to the IntentService's worker looper, held in the
        // mServiceLooper field, so that looper is idled rather than the main one.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    /** The device's download provider for the one queued request; returns the destination file. */
    private File completeSystemDownload() throws Exception {
        Cursor row = downloads.query(new DownloadManager.Query());
        assertTrue(row.moveToFirst());
        long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        row.close();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        // The bytes are written to the path the request names as its destination.
        File file = new File(request.getDestination().getPath());
        HttpURLConnection http = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // getContentLengthLong returns -1 when the server sends no length, which is the unknown
        // length during which the game gets no progress.
        request.setTotalSize(http.getContentLengthLong());
        if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try (InputStream in = http.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // The small buffer makes the copy take several chunks, so the SDK sees several
                // progress changes.
                byte[] buffer = new byte[8];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    request.setBytesSoFar(request.getBytesSoFar() + n);
                    // Each chunk updates the row's byte count and notifies observers, as a running
                    // download would.
                    notifyDownloadsChanged();
                }
            }
            // The final total is set to the bytes written, so it is exact even when the length was
            // unknown.
            request.setTotalSize(request.getBytesSoFar());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        notifyDownloadsChanged();
        // The completion broadcast names the download id, and idling lets its receiver run before
        // the file is returned.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    private void notifyDownloadsChanged() {
        // Notifies the downloads URI, then idles so observers run before the next chunk.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
