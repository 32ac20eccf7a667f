/*
 * Base for anti-addiction dialogs. The constructor builds a styled Dialog around the view a
 * subclass returns from createContentView, sizes it to 80% of the display width, and hides the
 * soft keyboard. It also hooks cancellation to post a VIEW_LOGIN event on the default event bus.
 * Subclasses only supply content; showDialog and dismissDialog wrap the inner Dialog.
 */
package com.ralvinex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.utils.ResourceUtils;

public abstract class BaseAntiAddictionDialog {

    protected Context context;
    private Dialog dialog;
    private Display display;

    public BaseAntiAddictionDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        dialog = new Dialog(context, ResourceUtils.getResourceId(context,"style" , "customDialog"));
        // This runs inside the base constructor, so a subclass override runs before that
        // subclass's field initializers and constructor body. It must not rely on them, and fields
        // it assigns must have no initializer, or the initializer overwrites them.
        View view = createContentView();
        // For example, a 1920 px wide display gives (int) 1536.0 = 1536 px of width, and the
        // height matches the parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( (int)(display.getWidth() * 0.8), FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        dialog.setContentView(view);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
            }
        });
    }

    protected abstract View createContentView();

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
