/*
 * Shows a full-width toast at the top of the screen with a username and password and a save label
 * counting down from five. Tapping the label saves the toast view as a PNG in external storage,
 * asks the media scanner to index it, and dismisses the toast. One lazily created instance holds
 * the current toast, its save label, the countdown and the last context. `show` builds a fresh
 * toast on each call and queues handler messages: message 1 ticks the countdown each second, and
 * message 2 shows the toast again. `dismiss` cancels the toast and both kinds of message.
 */
package app.ui.toast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * 保存账号密码至相册提示框
 */
public class AccountStore {
    public static AccountStore instance = null;
    private Toast toast;
    private TextView saveView;
    private int countdown = 5;
    private Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the instance, so
     * getInstance must first run on a looper thread such as the main thread. Message 1 decrements
     * the count and reschedules itself while the count stays at zero or above, so starting from 5
     * the label reads 4, 3, 2, 1 and 0 a second apart and then stops. Message 2 shows the current
     * toast again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdown--;
                    if (countdown >= 0) {
                        saveView.setText("保存到相册(" + countdown + ")");
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    }
                    break;
                case 2:
                    toast.show();
                    break;
            }
        }
    };

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    /**
     * Looks only at fields declared on the object's exact runtime class, not inherited ones, and
     * opens access before reading. getDeclaredField throws NoSuchFieldException for an absent
     * name, which reaches the caller's catch.
     */
    private Object readField(Object object, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = object.getClass().getDeclaredField(fieldName);
        if (declaredField != null) {
            declaredField.setAccessible(true);
            return declaredField.get(object);
        }
        return null;
    }

    /**
     * Removing both message kinds keeps a pending tick or delayed re-show from touching the toast
     * after it is cancelled.
     */
    public void dismiss() {
        if (toast != null) toast.cancel();
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    public void show(final Context context, String username, String pwd) {
        if (context == null) return;
        // Kept so that saveViewAsImage can show its result toasts and send the media-scan
        // broadcast after a tap.
        this.context = context;
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        final View layout = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout", "xy_toast_quick_login"), null);
        saveView = (TextView) layout.findViewById(ResourceUtils.getResourceId(context, "id", "toast_save_to_image"));
        TextView usernameView = (TextView) layout.findViewById(ResourceUtils.getResourceId(context, "id", "toast_username"));
        TextView pwdView = (TextView) layout.findViewById(ResourceUtils.getResourceId(context, "id", "toast_pwd"));
        usernameView.setText(username);
        pwdView.setText(pwd);

        // The captured layout is the whole inflated view, so the saved image holds both the
        // username and the password fields.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveViewAsImage(layout);
                dismiss();
            }
        });

        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(layout);
        // Reaches the toast's internal window parameters through its mTN and mParams fields,
        // making the toast full width, keeping the screen on and not taking focus. Assigning flags
        // replaces every flag the toast had, leaving only these two. If either field is absent,
        // the exception is printed and the toast keeps its default window parameters.
        try {
            Object object = readField(toast, "mTN");
            if (object != null) {
                Object params = readField(object, "mParams");
                if (params != null) {
                    if (params instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams layoutParams = ((WindowManager.LayoutParams) params);
                        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count resets to 5 before the first tick is queued one second out. The toast is then
        // shown and queued to show again after two seconds.
        countdown = 5;
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
        toast.show();
        handler.sendEmptyMessageDelayed(2, 2000);
    }

    /**
     * Renders the view through its drawing cache and writes a PNG at quality 100, named by the
     * current millisecond time, at the external storage root. The stream is closed by
     * try-with-resources, and a media-scan broadcast for the file is then sent through the context
     * from the last show call. A null bitmap or any exception shows the failure toast instead.
     */
    private void saveViewAsImage(View v) {
        try {
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap bitMap = v.getDrawingCache();
            if (bitMap != null) {
                String savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + System.currentTimeMillis() + ".png";
                File file = new File(savePath);
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    bitMap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            }
            ToastUtils.showLongToast(context, bitMap != null ? "保存成功" : "保存失败");
        } catch (Exception ex) {
            ToastUtils.showLongToast(context, "保存失败");
        }
    }
}
