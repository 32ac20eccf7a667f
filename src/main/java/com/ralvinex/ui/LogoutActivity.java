/*
 * Shows an exit confirmation dialog as soon as the activity is created, and the user's choice
 * decides what happens next. The button labelled as cancel closes the dialog and the activity. The
 * confirm button either opens a download prompt or reports a logout and then finishes.
 */
package com.ralvinex.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvinex.dialog.ConfirmDialog;
import com.ralvinex.dialog.ExitDownloadDialog;
import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.PreferenceUtils;

public class LogoutActivity extends BaseFragmentActivity {
    private ConfirmDialog confirmDialog;

    public LogoutActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.confirmDialog = new ConfirmDialog(this);
        this.confirmDialog.setTitle("提示");
        this.confirmDialog.setMessage("确认是否退出游戏？");
        // The yes slot carries the cancel label, so this listener leaves without reporting any
        // logout.
        this.confirmDialog.setYesButton("取消", new ConfirmDialog.OnYesClickListener() {
            @Override
            public void onYesClick() {
                LogoutActivity.this.confirmDialog.dismiss();
                LogoutActivity.this.finish();
            }
        });
        this.confirmDialog.setNoButton("确定", new ConfirmDialog.OnNoClickListener() {
            @Override
            public void onNoClick() {
                LogoutActivity.this.confirmDialog.dismiss();
                // The download prompt appears only when all three checks hold: the stored download
                // flag is "0", AccountUtils reports the app as not installed, and downloading is
                // enabled. In that branch the activity is not finished and stays under the
                // download dialog. Otherwise a logout with code 1001 is reported before finishing.
                if(TextUtils.equals(PreferenceUtils.getDownloadApp(LogoutActivity.this),"0")
                        && !AccountUtils.isAppInstalled(LogoutActivity.this) && AccountUtils.isDownloadEnabled(LogoutActivity.this)) {
                    new ExitDownloadDialog(LogoutActivity.this).show();
                }else {
                    ActionHelper.notifyLogout(LogoutActivity.this, 1001, "退出游戏");
                    LogoutActivity.this.finish();
                }
            }
        });
        this.confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        this.confirmDialog.show();
    }
}
