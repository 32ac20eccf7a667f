/*
 * Downloads an APK from a URL through the system DownloadManager and opens the package installer
 * when it is done. onHandleIntent first scans existing downloads for the same URL: a finished one
 * whose file still exists is installed at once, a running, pending or paused one is adopted by id,
 * and ones in other states are removed; if none was adopted, a new request is enqueued. A content
 * observer reports progress to SdkManager, and the completion broadcast calls checkStatus, which
 * installs or reports failure and then unregisters both listeners. mDownloadId is the state these
 * paths share.
 */
package com.solmera.sdk;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class DownloadService extends IntentService {

    /**
     * MIME type the installer activity is matched on.
     */
    final String INSTALL_DATA_TYPE = "application/vnd.android.package-archive";
    static final String APK_DOWNLOAD_URL = "url";

    private DownloadManager mDownloadManager;
    /**
     * -1 means no download is tracked; onHandleIntent sets it to an adopted or newly enqueued
     * download, and the observer and checkStatus filter their queries by it.
     */
    private long mDownloadId = -1;
    /**
     * Created with the looper of the thread constructing the service; the observer's onChange runs
     * on it.
     */
    private Handler mHandler = new Handler() {
    };

    private ContentObserver mDownloadObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // 这个监听主要是自于apk的下载进度
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mDownloadId);
            Cursor cursor = mDownloadManager.query(query);
            if (cursor.moveToFirst()) {
                long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // the total is -1 until the server's length is known
                if (totalSize > 0) {
                    // Fraction in 0..1, e.g. 512000 of 2048000 bytes gives 0.25, sent along with
                    // the total size.
                    SdkManager.onUpdateAppProgress(1.0f * downloaded / totalSize, totalSize);
                }
            }
            cursor.close();
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 这个监听 下载完成-》安装apk
            DownloadService.this.checkStatus();
        }
    };

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The notification title is the app's label string.
        String title = getString(getApplicationInfo().labelRes);
        String url = intent.getStringExtra(APK_DOWNLOAD_URL);
        // The name comes from the URL's hash, so the same URL always maps to the same file name;
        // the hash can be negative, e.g. -123.apk.
        String apkPath = "" + url.hashCode() + ".apk";

        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // An unfiltered query lists every download visible to this app, so an earlier attempt at
        // the same URL can be reused instead of fetched again.
        Cursor c = mDownloadManager.query(new DownloadManager.Query());
        while (c.moveToNext()) {
            String downloadUrl = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));

            if (downloadUrl.equals(url)) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long downloadId = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String downloadUriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Only when the file still exists is the install started and a final progress
                    // sent; otherwise the loop goes on and this entry is neither adopted nor
                    // removed, so a new download may be enqueued below.
                    if (installAPK(downloadUriString)) {

                        long downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                        long totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        if (totalSize > 0) {
                            SdkManager.onUpdateAppProgress(1.0f * downloaded / totalSize, totalSize);
                        }
                        c.close();
                        // Returning here skips registering the listeners, as there is nothing left
                        // to watch.
                        return;
                    }
                } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                    mDownloadId = downloadId;
                } else if (status == DownloadManager.STATUS_PAUSED) {
                    mDownloadId = downloadId;
                } else {
                    // Entries in any other state, such as failed, are removed from the download
                    // manager.
                    mDownloadManager.remove(downloadId);
                }
            }
        }
        c.close();

        // A new download is enqueued only when no matching one was adopted; it goes to the app's
        // external files Downloads directory and is not allowed over roaming.
        if (-1 == mDownloadId) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedOverRoaming(false);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle(title); //通知栏标题
            request.setDescription(getString(R.string.notify_description)); //通知栏描述信息
            request.setVisibleInDownloadsUi(true); //系统下载管理能看到

            request.setDestinationInExternalFilesDir(this.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, apkPath);
            SdkManager.log("download path: "+ getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + apkPath);
            mDownloadId = mDownloadManager.enqueue(request);
        }

        // Registered after mDownloadId is set, since both listeners filter on it; checkStatus
        // removes them once the download succeeds or fails.
        getApplicationContext().registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Observing this URI with descendants reports changes to this app's download rows, which
        // drives the progress updates.
        this.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mDownloadObserver);
    }

    /**
     * Looks up the tracked download; on success installs the APK, on failure removes it and
     * reports FailureUpdate, and in both of those cases unregisters the two listeners; paused,
     * pending and running do nothing.
     */
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(mDownloadId);
        Cursor c = mDownloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    // 下载中
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 下载完成
                    String downloadUriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    installAPK(downloadUriString);
                    break;
                case DownloadManager.STATUS_FAILED: {
                    // 清除已下载的内容
                    mDownloadManager.remove(mDownloadId);
                    SdkManager.onChangedStateUpdateApp(SdkManager.UpdateState.FailureUpdate);
                }
                break;
            }
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                getApplicationContext().unregisterReceiver(mReceiver);
                getContentResolver().unregisterContentObserver(mDownloadObserver);
            }
        }
        c.close();
    }

    /**
     * Turns the local file URI into a path and starts the installer; returns false, starting
     * nothing, when the file is missing.
     */
    private boolean installAPK(String localUri) {
        Uri downloadUri = Uri.parse(localUri);

        String realPath = downloadUri.getPath();
        File file = new File(realPath);
        if (!file.exists()) {
            SdkManager.log("apk file not exits : " + localUri);
            return false;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = SdkFileProvider.getUriForFile(this, UnityPlayer.currentActivity.getPackageName() + ".gundamSdk.fileprovider", file);
            i.setDataAndType(contentUri, INSTALL_DATA_TYPE);
        } else {
            i.setDataAndType(Uri.fromFile(file), INSTALL_DATA_TYPE);
        }
        startActivity(i);

        return true;
    }

    /**
     * Entry point: queues the URL to this IntentService, whose onHandleIntent runs on a worker
     * thread.
     */
    public static void start(Context context, String downloadUrl) {
        SdkManager.log("start download url: "+downloadUrl);
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        intent.putExtra(DownloadService.APK_DOWNLOAD_URL, downloadUrl);
        context.startService(intent);
    }
}
