/*
 * Non-cancelable dialog that shows a given message and, when confirmed, ends the current session.
 * It sends a handler message with what=1 carrying the stored uid, clears the login flag, empties
 * the stored uid and token, and marks the account as changed.
 */
package com.ralvinex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

public class AntiIndulgenceDialog extends Dialog {
	private Context context;
	private String message;
	public AntiIndulgenceDialog(Context context,String message) {
		super(context,ResourceUtils.getResourceId(context,"style" , "MyDialog"));
		this.context=context;
		this.message=message;
	}

	private void bindViews(){
		TextView messageTV=(TextView) findViewById(ResourceUtils.getResourceId(context,"id" , "msg_tv"));
		messageTV.setText(message);

		findViewById(ResourceUtils.getResourceId(context,"id" , "confirm_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// The uid is read here, before setUid below empties it, so the message carries
					// the outgoing account's id. The logout steps after the try run even if
					// sending throws.
					Message msg=new Message();
					msg.what=1;
					msg.obj=PreferenceUtils.getUid(context);
					BaseAnchorImpl.mHandler.sendMessage(msg);
				}catch(Exception e){

				}
				BaseAnchorImpl.sIsLoginSuccess = false;
				PreferenceUtils.setUid(context, "");
				PreferenceUtils.setToken(context, "");
				PreferenceUtils.setHasChangeAccount(context, "Y");
				dismiss();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceId(context,"layout" , "mg_anti_indulgence_layout"));
		// The back key cannot close it, so the confirm button is the dialog's own way to close.
		setCancelable(false);
		bindViews();
	}
}
