/*
 * Shows the account name and password of a newly registered account, lets the user save a
 * screenshot of the window to external storage, and then moves on by asking AccountApi for
 * resource info. The text views are bound in initUI, so showAccountPwdInfo can only run after
 * fillViewHolder has inflated and attached the layout. A successful EVENT_LOGIN result saves the
 * credentials read back from those same views, so whatever showAccountPwdInfo last set is what
 * gets stored.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.io.File;
import java.io.FileOutputStream;

public class XYReginSuccessHolder extends XYLayoutHolder implements OnClickListener{
	
	private TextView mGameName;
	private TextView mGameAccount;
	private TextView mGamePwd;

	public XYReginSuccessHolder(Context context) {
		super(context);
	}

	@Override
	public void fillViewHolder(ViewGroup parentView) {
		this.mParentView = parentView;
		// The layout is inflated with no root and gets its MATCH_PARENT size from the params
		// passed to addView below.
		mMyView = mInflater.inflate(ResourceUtils.getResourceId(this.getContext(), "layout", "xy_holder_regin_success"), null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.mParentView.addView(mMyView, layoutParams);
		// initUI reads mMyView, so it must run after the inflate above.
		initUI();
	}

	@Override
	protected void initUI() {
		mGameName = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "game_name_tv"));
		mGameAccount = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "game_account_tv"));
		mGamePwd = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "game_pwd_tv"));
		
		mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "reg_save_tv")).setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "reg_close_tv")).setOnClickListener(this);
		
	}

	@Override
	public void updataViewHolder(Message message) {
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by resource name on every click and compared with the clicked view's
		// id.
		if(v.getId()==ResourceUtils.getResourceId(this.getContext(), "id", "reg_save_tv")){
			screenshot();//截屏保存
		}else if(v.getId()==ResourceUtils.getResourceId(this.getContext(), "id", "reg_close_tv")){
			// Closing saves nothing; it only requests resource info, the same call that ends both
			// screenshot paths.
			AccountApi.getInstance().requestResourceInfo(this.getContext());
		}
	}

	@Override
	public void onSuccess(NetWorkAction netWorkAction, ResultBean resultBean) {
		switch(netWorkAction){
		case EVENT_LOGIN:	
			// A ret of 0 counts as success; any other value only shows the server message.
			if(resultBean.getRet()==0){
                // Credentials come from the text views, so they match what showAccountPwdInfo put
                // there.
                String password = mGamePwd.getText().toString();
                String username = mGameAccount.getText().toString();
                    
				// saveLoginInfoWithName takes the password before the username.
				AccountApi.getInstance().saveLoginInfoWithName(resultBean,password, username);
				AccountApi.getInstance().requestResourceInfo(this.getContext());
				// The uid is read from preferences after the save call above.
				SdkTtClient.setLogin(PreferenceUtils.getUid(BaseAnchorImpl.sAppContext));
			}else{
				ToastUtils.showLongToast(this.getContext(), ""+resultBean.getMsg());
			}
		}
	}
	
	
	private void screenshot() {  
        try {  
            // The context is cast to Activity; a non-Activity context throws, and the catch shows
            // the failure toast.
            View view = ((Activity) this.getContext()).getWindow().getDecorView();  
  
            view.setDrawingCacheEnabled(true);  
            view.buildDrawingCache();  
            // getDrawingCache can return null, in which case nothing is written and the toast
            // reports failure.
            Bitmap bitmap = view.getDrawingCache();  
            if (bitmap != null) {  
            	// The file goes in the external storage root, named by the current epoch
            	// milliseconds plus .png.
            	String imageName = Environment.getExternalStorageDirectory().getPath() + File.separator + System.currentTimeMillis() + ".png";
                File file = new File(imageName);  
                // try-with-resources closes the stream even if compress throws.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);  
                    fos.flush();  
                }
                
                // The media scanner broadcast makes the new PNG visible to gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
                Uri uri = Uri.fromFile(file);  
                intent.setData(uri);  
                this.getContext().sendBroadcast(intent);
            }  
            ToastUtils.showLongToast(this.getContext(), bitmap != null ? "保存成功" : "保存失败");
            // Both the success and failure paths request resource info, so the screen always moves
            // on after a save attempt.
            AccountApi.getInstance().requestResourceInfo(this.getContext());
        } catch (Exception e) {  
        	
        	ToastUtils.showLongToast(this.getContext(), "保存失败"); 
        	AccountApi.getInstance().requestResourceInfo(this.getContext());
        }  
    } 
	
	
	/**
	 * Must be called after fillViewHolder, because the text views are null until initUI binds
	 * them.
	 */
	public void showAccountPwdInfo(final String account,final String pwd){
		mGameAccount.setText(account);
		mGamePwd.setText(pwd);
	}
	
	//登录
	private void login(){
		String username = mGameAccount.getText().toString();
        String password = mGamePwd.getText().toString();
        if(username != null && !username.equals("") && password != null && !password.equals("")){
	        if(!NetworkUtils.isNetworkAvailable(this.getContext())){
	    		ToastUtils.showLongToast(this.getContext(), "请先连接网络");
	    		return;
	    	}
	        AccountApi.getInstance().loginByAccount(this,username, password);
        }else{
        	ToastUtils.showToast(this.getContext(), "账号或密码为空，请重新获取");
        }
	}
}
