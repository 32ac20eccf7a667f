/*
 * Non-cancelable dialog with a text field and two buttons that forwards the user's choice to an
 * OnConfirmListener. Confirm passes the trimmed input and cancel calls onCancel. Neither button
 * dismisses the dialog, so the listener decides when to close it.
 */
package com.ralvinex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvinex.utils.ResourceUtils;

public class CancelAccountDialog extends Dialog {

	private Context context;
	private OnConfirmListener listener;
	public CancelAccountDialog(Context context) {
		super(context, ResourceUtils.getResourceId(context, "style", "MyDialog"));
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceId(context, "layout", "mg_cancel_account_dialog"));
		setCancelable(false);
		final EditText inputEdit = (EditText) findViewById(ResourceUtils.getResourceId(context, "id", "et_input"));
		TextView confirmBtn = (TextView) findViewById(ResourceUtils.getResourceId(context, "id", "bt_confirm"));
		TextView cancelBtn = (TextView) findViewById(ResourceUtils.getResourceId(context, "id", "bt_cancel"));
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so setClickListener works before or after
				// showing. With no listener set, both buttons do nothing.
				if (listener != null) {
					// Input that is blank after trimming reaches the listener as an empty string,
					// not null.
					String txt = inputEdit.getText().toString().trim();
					listener.onConfirm(txt);
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	public void setClickListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	public interface OnConfirmListener {

		void onConfirm(String txt);

		void onCancel();
	}
}
