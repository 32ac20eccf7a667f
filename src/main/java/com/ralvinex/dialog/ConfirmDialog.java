/*
 * A confirm dialog whose style, layout and views are looked up by name through ResourceUtils.
 * Callers set the text with setTitle and setMessage, and give each button a label and a listener
 * with setYesButton and setNoButton.
 */
package com.ralvinex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvinex.utils.ResourceUtils;

/**
 * Title, message and two buttons: the yes-button on the left, the no-button on the right.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView yesButton;
    private final TextView noButton;

    public ConfirmDialog(Context context) {
        // The style id goes to the Dialog constructor, and setContentView must run before the
        // findViewById calls below, which otherwise find no views.
        super(context, ResourceUtils.getResourceId(context, "style", "xy_confirm_dialog"));
        setContentView(ResourceUtils.getResourceId(context, "layout", "xy_confirm_dialog"));
        titleView = (TextView) findViewById(ResourceUtils.getResourceId(context, "id", "confirm_dialog_title"));
        messageView = (TextView) findViewById(ResourceUtils.getResourceId(context, "id", "confirm_dialog_message"));
        yesButton = (TextView) findViewById(ResourceUtils.getResourceId(context, "id", "confirm_dialog_yes"));
        noButton = (TextView) findViewById(ResourceUtils.getResourceId(context, "id", "confirm_dialog_no"));
    }

    /**
     * Writes into the layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setYesButton(String text, final OnYesClickListener listener) {
        yesButton.setText(text);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; a listener that wants it closed calls dismiss
                // itself.
                listener.onYesClick();
            }
        });
    }

    public void setNoButton(String text, final OnNoClickListener listener) {
        noButton.setText(text);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }

    public interface OnYesClickListener {
        void onYesClick();
    }

    public interface OnNoClickListener {
        void onNoClick();
    }
}
