/*
 * Non-cancelable exit prompt that offers to download and install an APK before leaving. Cancel
 * records a no-reminder mark if the checkbox is ticked, sends a logout notice with code 1001
 * through ActionHelper, and closes. The download button fetches the APK from the URL in
 * preferences into the public Downloads folder and relabels itself while downloading. On error it
 * restores the label; on success it installs, sends the same logout notice and closes. Unlike
 * DownloadProgressDialog, the download starts only when the user asks for it.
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
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ralvinex.download.DownloadError;
import com.ralvinex.download.DownloadListener;
import com.ralvinex.download.DownloadManager2;
import com.ralvinex.download.DownloadTask;
import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

import java.io.File;

public class ExitDownloadDialog extends Dialog {

    private Context context;
    private ProgressBar progressBar;
    private String apkPath="";
    private CheckBox checkBox;
    private TextView cancelTV;
    private TextView downloadTV;

    public ExitDownloadDialog(Context context) {
        super(context, ResourceUtils.getResourceId(context,"style", "MyDialog"));
        this.context = context;
    }

    private void bindViews() {
        cancelTV = (TextView) findViewById(ResourceUtils.getResourceId(context,"id", "tv_cancel"));
        downloadTV = (TextView) findViewById(ResourceUtils.getResourceId(context,"id", "tv_download"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(context,"id", "progressbar"));
        checkBox = (CheckBox) findViewById(ResourceUtils.getResourceId(context,"id", "checkbox"));

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read only on this path; ticking it and then finishing a download
                // records nothing.
                if(checkBox.isChecked()){
                    AccountUtils.markNoReminder(context);
                }
                // The success path sends this same code and text, so both ways out of the dialog
                // end with a logout notice.
                ActionHelper.notifyLogout(context, 1001, "退出游戏");
                dismiss();
            }
        });
        downloadTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download runs only when this button is tapped, not when the dialog opens.
                startDownload();
            }
        });
    }


    /**
     * Same install steps as DownloadProgressDialog: if the file at apkPath exists, it is opened
     * with the package installer. API 24 and later use a FileProvider content URI with a read
     * grant; earlier versions use a file URI.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(this.apkPath);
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

    private void startDownload(){
        try {
            // Files go to the shared Downloads directory, which is created first if it is missing.
            File file =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            String urlStr=PreferenceUtils.getDownloadUrl(context);
            DownloadTask task = new DownloadTask.Builder()
                    .setContext(context)
                    .setDirectory(file)
                    .setUrl(urlStr)
                    .setFileName("mgbox.apk")
                    .build();
            // This path must match the builder's directory and file name, because installApk opens
            // the file by it.
            apkPath=file.getAbsolutePath()+"/"+"mgbox.apk";
            File tempFile=new File(apkPath);
            // Removing an old copy first keeps a stale APK from being installed.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            DownloadManager2.getInstance().enqueue(task, new DownloadListener() {
                @Override
                public void onStart() {
                    // Both views are bound in bindViews during onCreate, before any tap can reach
                    // startDownload.
                    if (progressBar!=null) {
                        progressBar.setVisibility(View.VISIBLE);
                        downloadTV.setText("下载中");
                    }
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onProgress(long current, long total, int progress) {
                    if (progressBar!=null) {
                        progressBar.setProgress(progress);
                    }
                }

                @Override
                public void onFinish(long total, boolean isChunked) {

                }

                @Override
                public void onError(DownloadError error) {
                    // Hiding the bar and restoring the idle label lets the user tap download
                    // again.
                    progressBar.setVisibility(View.GONE);
                    downloadTV.setText("下载");
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onSuccess() {
                    // If the dialog is no longer showing, success does nothing: no install and no
                    // logout notice.
                    if (isShowing()) {
                        installApk();
                        ActionHelper.notifyLogout(context, 1001, "退出游戏");
                        dismiss();
                    }
                }

            });

        }catch (Exception e){
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(context,"layout", "mg_download_box_dialog"));
        // The back key cannot close it, so the two buttons are its only exits.
        setCancelable(false);
        bindViews();
    }
}
