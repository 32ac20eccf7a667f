/*
 * Non-cancelable dialog that downloads an APK from the URL stored in preferences and installs it
 * when done. onCreate inflates the layout and binds the progress bar and cancel link, then starts
 * the download at once by enqueuing a task on the DownloadManager2 singleton. Listener callbacks
 * show and advance the progress bar. On success, if the dialog is still showing, it launches the
 * package installer and closes. Cancel passes a tag built from the task's URL and file name to the
 * manager, then dismisses.
 */
package com.ralvinex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ralvinex.download.DownloadError;
import com.ralvinex.download.DownloadListener;
import com.ralvinex.download.DownloadManager2;
import com.ralvinex.download.DownloadTask;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

import java.io.File;

public class DownloadProgressDialog extends Dialog {

    private Context context;
    private ProgressBar progressBar;
    /**
     * Empty until startDownload sets it; installApk then finds no file and does nothing.
     */
    private String apkPath = "";
    private TextView cancelTV;
    /**
     * Null if startDownload failed before assigning it.
     */
    private String taskTag;

    public DownloadProgressDialog(Context context) {
        super(context, ResourceUtils.getResourceId(context, "style", "MyDialog"));
        this.context = context;
    }

    /**
     * The tag is the decimal hashCode of the key. For example, "ab" hashes to 97*31+98 = 3105,
     * giving "3105". A null key throws NullPointerException.
     */
    private String toTag(String key) {
        if (key == null) {
            throw new NullPointerException("Tag can't be null!");
        }
        return String.valueOf(key.hashCode());
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(context, "id", "progressbar"));
        cancelTV = (TextView) findViewById(ResourceUtils.getResourceId(context, "id", "tv_cancel"));

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager2.getInstance().cancel(taskTag);
                dismiss();
            }
        });
        // The download begins as soon as the views are bound, so opening the dialog is enough to
        // start it.
        startDownload();
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows startActivity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(this.apkPath);
        // Nothing happens if the file is missing, for example when apkPath is still empty.
        if (file.exists() && file.isFile()) {
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data = FileProvider.getUriForFile(this.context, context.getPackageName() + ".fileProvider", file);
            } else {
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            this.context.startActivity(intent);
        }
    }

    private void startDownload() {
        try {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            String urlStr = PreferenceUtils.getDownloadUrl(context);
            DownloadTask task = new DownloadTask.Builder()
                    .setContext(context)
                    .setDirectory(file)
                    .setUrl(urlStr)
                    .setFileName("mgbox.apk")
                    .build();
            // This path must match the directory and file name given to the builder, because
            // installApk opens the file by this path.
            apkPath = file.getAbsolutePath() + "/" + "mgbox.apk";
            File tempFile = new File(apkPath);
            // An older file with the same name is deleted first, so a leftover copy from an
            // earlier run is not installed.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            // Built from the task's own URL and file name; the cancel link passes exactly this
            // value to DownloadManager2.cancel.
            taskTag = toTag(task.getUrl() + task.getFileName());
            DownloadManager2.getInstance().enqueue(task, new DownloadListener() {
                @Override
                public void onStart() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onProgress(long current, long total, int progress) {
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                }

                @Override
                public void onFinish(long total, boolean isChunked) {

                }

                @Override
                public void onError(DownloadError error) {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onSuccess() {
                    // If the dialog was already dismissed, for example by cancel, success neither
                    // installs nor dismisses.
                    if (isShowing()) {
                        installApk();
                        dismiss();
                    }
                }

            });

        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(context, "layout", "mg_download_dialog"));
        setCancelable(false);
        bindViews();
    }
}
