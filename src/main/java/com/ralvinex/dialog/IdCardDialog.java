/*
 * Real-name verification dialog used during login, built on BaseAntiAddictionDialog. Builder reads
 * status and idcard from a successful ResultBean's JSON data and copies them, together with
 * forceExit, into a new dialog. checkAndContinue shows the form only when status is 1 or 2 and
 * idcard is 0; otherwise it continues login at once. Submitting a name and ID calls
 * AccountApi.bindIdCard with this dialog as the callback, and onSuccess stores age and adult
 * flags, then resumes login. The close icon fails login and finishes the activity for status 1,
 * and resumes login otherwise.
 */
package com.ralvinex.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.AsyncHttpCallBack;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.sign.AccountApi;
import app.ui.toast.AccountStore;
import app.ui.toast.SessionManager;

/**
 * 防沉迷认证Dialog
 */

public class IdCardDialog extends BaseAntiAddictionDialog implements
		AsyncHttpCallBack<ResultBean> {

	private EditText nameEdit;
	private EditText idEdit;
	private boolean forceExit;
	/**
	 * Both stay 0 unless the Builder got a successful result, in which case checkAndContinue skips
	 * the form.
	 */
	private int status = 0;
	private int idCardStatus = 0;

	public static class Builder{

		private Context context;
		private int status;
		private boolean forceExit;
		private int idCardStatus;

		public Builder(Context context, ResultBean resultBean){
			this(context, resultBean, false);
		}

		public Builder(Context context, ResultBean resultBean,boolean forceExit){
			this.context=context;
			this.forceExit=forceExit;
			// Only ret 0 is parsed. A non-zero ret shows the server message as a toast and leaves
			// both values at 0; a null bean does neither.
			if(resultBean != null && resultBean.getRet() == 0){
				try {
					JSONObject data = new JSONObject(resultBean.getData().toString());
					// Values go through toString and then Integer.valueOf, so both "1" and 1 in
					// the JSON yield 1.
					status=Integer.valueOf(data.get("status").toString());
					idCardStatus=Integer.valueOf(data.get("idcard").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (resultBean != null) {
				ToastUtils.showLongToast(context, resultBean.getMsg());
			}
		}

		/**
		 * Copied after construction because the base constructor has already built the view. Click
		 * listeners and checkAndContinue read these fields later, so they see the copied values.
		 */
		private void applyTo(IdCardDialog dialog){
			dialog.status=status;
			dialog.idCardStatus=idCardStatus;
			dialog.forceExit=forceExit;
		}

		public IdCardDialog build(){
			IdCardDialog dialog=new IdCardDialog(context);
            applyTo(dialog);
			return dialog;
		}
	}

	@Override
	public void onSuccess(NetWorkAction action, ResultBean bean) {
		switch (action) {
		case EVENT_BIND_IDCARD:
			// The message is shown as a toast whatever ret is; only ret 0 marks the ID card as
			// bound and reads the age data.
			ToastUtils.showLongToast(context, "" + bean.getMsg());
			if (bean.getRet() == 0) {
				PreferenceUtils.setIdCard(context, 1);
				try {
					JSONObject data =new JSONObject(bean.getData().toString());
					String is_adult=data.get("is_adult").toString();
					/**用户年龄*/
					String age=data.get("age").toString();
					// age and is_adult are stored as strings through the application context, and
					// is_adult is written by two setters.
					PreferenceUtils.setUserAge(BaseAnchorImpl.sAppContext, age);
					//是否成年
					PreferenceUtils.setBeatAdult(BaseAnchorImpl.sAppContext, is_adult);
					PreferenceUtils.setAdult(BaseAnchorImpl.sAppContext, is_adult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the JSON block even if parsing failed, so a ret 0 bind always
				// closes the form and continues login.
				dismissDialog();
				AccountApi.getInstance().handleLoginSuccess(context, forceExit);
			}
			break;
		default:
			break;
		}
	}

	public IdCardDialog(Context context) {
		super(context);

	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(context).inflate(
				ResourceUtils.getResourceId(context, "layout", "xy_anti_addiction"), null);
		nameEdit = (EditText) view.findViewById(ResourceUtils.getResourceId(context, "id", "anti_addiction_name_edit"));
		idEdit = (EditText) view.findViewById(ResourceUtils.getResourceId(context, "id", "anti_addiction_id_edit"));
		ImageView cancel = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "id", "anti_addiction_cancel_btn"));
		Button okBtn = (Button) view.findViewById(ResourceUtils.getResourceId(context, "id", "anti_addiction_ok_btn"));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
                // Example: with status 1, closing sends login failure code 1002 and finishes the
                // host, which must be an Activity or the cast fails. With status 2, closing
                // continues login without verification.
                if (status == 1) {
                	ActionHelper.notifyLogin(context, 1002, "登录失败");
                	((Activity) context).finish();
                } else {
                	AccountApi.getInstance().handleLoginSuccess(context, forceExit);
                }
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = nameEdit.getText().toString().trim();
				String idCard = idEdit.getText().toString().trim();
				// Blank fields after trimming only show a tip; nothing is sent.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
					AccountApi.getInstance().bindIdCard(IdCardDialog.this, name, idCard);
				} else {
					ToastUtils.showToast(context,context.getString(ResourceUtils.getResourceId(context,"string","anti_addiction_verify_failed_tip")));
				}
			}
		});

		return view;
	}

	public void checkAndContinue() {
		// Example: status 2 with idcard 0 shows the form, while status 2 with idcard 1, or status
		// 0, continues login at once.
		if ((status == 1 || status == 2) && idCardStatus == 0) {
			SessionManager.getInstance().dismiss();
			AccountStore.getInstance().dismiss();
			showDialog();
		} else {
			dismissDialog();
			AccountApi.getInstance().handleLoginSuccess(context, forceExit);
		}
	}
}
