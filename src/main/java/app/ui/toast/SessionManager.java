/*
 * Shows a full-width toast at the top of the screen that welcomes a user back. The username is
 * passed through AccountMaskUtils.maskAccount, and a switch-account label counts down from three
 * and runs the caller's click listener. One lazily created instance keeps the current toast, the
 * countdown label and the count. show builds a new toast on each call and queues the first
 * one-second tick; the handler then updates the label until the count drops below zero, and
 * dismiss cancels the toast and any pending tick.
 */
package app.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinex.utils.AccountMaskUtils;
import com.ralvinex.utils.ResourceUtils;

import java.lang.reflect.Field;

/**
 * 欢迎回来提示框，显示用户名和切换账号倒计时
 * <p/>
 * 通过反射修改 Toast 的窗口参数：
 * android.widget.Toast 的 TN mTN;
 * android.widget.Toast$TN 的 WindowManager.LayoutParams mParams;
 */

public class SessionManager {
    public static SessionManager instance = null;
    private Toast toast;
    private TextView countdownView;
    private int countdown = 3;

    /**
     * The Handler is bound to the creating thread's looper, so the first getInstance call must
     * happen on a looper thread. Each message 1 lowers the count and reschedules while it is zero
     * or above, so starting from 3 the label reads 2, 1 and 0 a second apart, then ticking stops.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdown--;
                    if (countdown >= 0) {
                        countdownView.setText("切换账号(" + countdown + ")");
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

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Only fields declared on the object's own runtime class are found. A missing name throws
     * NoSuchFieldException into the caller's catch instead of returning null.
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
     * Only tick messages are removed; the toast itself is cancelled if one has been built.
     */
    public void dismiss() {
        if (toast != null) toast.cancel();
        if (handler != null) handler.removeMessages(1);
    }

    /**
     * The caller's listener decides what a tap on the countdown label does; this method does not
     * dismiss the toast on tap.
     */
    public void show(Context context, String username, View.OnClickListener listener) {
        if (context == null) return;
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout", "xy_toast_comeback"), null);
        countdownView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "toast_change_account"));
        TextView usernameView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "toast_username"));
        usernameView.setText(AccountMaskUtils.maskAccount(username));

        countdownView.setOnClickListener(listener);

        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(view);
        // Uses the same mTN and mParams reflection to make the toast full width, keep the screen
        // on and not take focus. The flags assignment overwrites all existing flags. If a field is
        // absent, the stack trace is printed and the toast shows with default parameters.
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

        // Resetting to 3 here restarts the countdown even when an earlier toast's ticks were never
        // removed.
        countdown = 3;
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);

        toast.show();
    }
}
