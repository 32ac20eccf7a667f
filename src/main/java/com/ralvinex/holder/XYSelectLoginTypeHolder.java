/*
 * Offers the login choices: one-tap registration with a generated password, phone registration or
 * login, the mg login route, a back arrow, and links to the service agreement and privacy policy.
 * The phone, mg and back taps post EventBus events for other code to act on, and the two links
 * open ProtocolActivity. The quick path calls registerByPassword with this holder as the callback,
 * so the EVENT_PWD_REG result returns to onSuccess. The generated password is kept in randomPwd
 * between the click and that result, because the reply supplies the username but the password
 * exists only locally.
 */
package com.ralvinex.holder;

import app.sign.AccountApi;
import app.ui.toast.AccountStore;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.luy.event.EventEnum;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

public class XYSelectLoginTypeHolder extends XYLayoutHolder implements OnClickListener{

    /**
     * Set once in the constructor. initUI uses it to decide whether the quick-register row may
     * show and whether the back arrow shows.
     */
    private boolean hasQuickLogin;
    /**
     * Written on each accepted quick-register tap and read back in onSuccess to save and display
     * the credentials.
     */
    private String randomPwd;
    private LinearLayout mQuickLayout, mMobileLayout, mXieyiLayout, mMgLayout;
    private ImageView mImageBack;
    /**
     * Epoch milliseconds of the last accepted quick tap. It starts at 0, so the first tap always
     * passes the 5000 ms check.
     */
    private long lastClicked;
    public XYSelectLoginTypeHolder(Context context, boolean hasQuickLogin) {
        super(context);
        this.hasQuickLogin = hasQuickLogin;
    }
    
    

    /**
     * Builds six decimal digits from SecureRandom as text, so leading zeros are kept. For example,
     * draws of 0, 4, 2, 8, 1, 7 give "042817", one of 10^6 possible values.
     */
    private String getRandomPwd() {
        Random random = new SecureRandom();
        String pwd = "";
        for(int i=0;i<6;i++) {
            pwd += random.nextInt(10);
        }
        return pwd;
    }

    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        mMyView = mInflater.inflate(ResourceUtils.getResourceId(this.getContext(),
                "layout", "xy_select_login_type"), null);
        // The width is WRAP_CONTENT here, unlike the full-width holders.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        this.mParentView.addView(mMyView, layoutParams);
        initUI();
    }

    @Override
    protected void initUI() {
        mXieyiLayout = (LinearLayout) mMyView.findViewById(ResourceUtils.getResourceId(XYSelectLoginTypeHolder.this.getContext(), "id", "onekeyregin_holder_xieyi_ll"));
    	mQuickLayout = (LinearLayout) mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "quick_login_ll"));
    	mMobileLayout = (LinearLayout) mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "mobile_login_ll"));
    	mMgLayout = (LinearLayout) mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "mg_login_ll"));
        mImageBack = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "iv_back"));
        mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "onekeyregin_holder_xieyi_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "onekeyregin_holder_yinsi_tv")).setOnClickListener(this);
        mImageBack.setOnClickListener(this);

    	mQuickLayout.setOnClickListener(this);
    	mMobileLayout.setOnClickListener(this);
    	mMgLayout.setOnClickListener(this);
        // sendUpgrade is called every time initUI runs.
        AccountApi.getInstance().sendUpgrade();
    	// With quick login, the row and the agreement layout show only when isQuickLoginOpen
    	// returns 0, and back is hidden. Without it, the row is hidden and back is shown, while
    	// the agreement layout keeps the layout file's visibility.
    	if(hasQuickLogin){
    		if(PreferenceUtils.isQuickLoginOpen(getContext()) == 0){
    			mQuickLayout.setVisibility(View.VISIBLE);
                mXieyiLayout.setVisibility(View.VISIBLE);
    		}else{
    			mQuickLayout.setVisibility(View.GONE);
                mXieyiLayout.setVisibility(View.GONE);
    		}
    		mImageBack.setVisibility(View.GONE);
    	} else {
			mQuickLayout.setVisibility(View.GONE);
	    	mImageBack.setVisibility(View.VISIBLE);
    	}
        // The "new" badge beside the privacy link follows checkClickNewBtnVis each time the view
        // is built.
        if(PreferenceUtils.checkClickNewBtnVis(getContext())){
            mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "tv_private_version_new")).setVisibility(View.VISIBLE);
        }else{
            mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
        }
    }

    @Override
    public void updataViewHolder(Message message) {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == ResourceUtils.getResourceId(this.getContext(), "id", "quick_login_ll")){
            // Ignores taps within 5000 ms of the last accepted one. This guards against duplicate
            // registrations.
            if(System.currentTimeMillis()-lastClicked < 5000){
                return;
            }
            // The timestamp is updated before the network check, so an offline tap also starts the
            // 5000 ms window.
            lastClicked = System.currentTimeMillis();
        	if(!NetworkUtils.isNetworkAvailable(this.getContext())){
        		ToastUtils.showLongToast(this.getContext(), "请先连接网络");
        		return;
        	}
        	// Each accepted tap replaces the previous password, and onSuccess reads whatever value
        	// is current when the result arrives.
        	randomPwd = getRandomPwd();
        	AccountApi.getInstance().registerByPassword(this,randomPwd);
        }else if(viewId == ResourceUtils.getResourceId(this.getContext(), "id", "mobile_login_ll")){
            //手机注册/登陆
        	Event event = Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN);
        	// The event carries state "select_login" in its params for whatever handles
        	// VIEW_PHONE_REGIN.
        	event.params.put("state", "select_login");
            EventBus.getDefault().post(event);
        }else if(viewId == ResourceUtils.getResourceId(this.getContext(), "id", "mg_login_ll")){
			Event event = Event.CreateEvent(EventEnum.EVENT_MG_LOGIN);
			EventBus.getDefault().post(event);
        }else if(viewId == ResourceUtils.getResourceId(this.getContext(), "id", "iv_back")){
        	Event event = Event.CreateEvent(EventEnum.VIEW_LOGIN);
        	EventBus.getDefault().post(event);
        }else if(v.getId()==ResourceUtils.getResourceId(XYSelectLoginTypeHolder.this.getContext(), "id", "onekeyregin_holder_xieyi_tv")){
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            ProtocolActivity.start(getContext(), AccountApi.getInstance().getProtocolUrl());
        }else if(v.getId()==ResourceUtils.getResourceId(this.getContext(), "id", "onekeyregin_holder_yinsi_tv")){
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showLongToast(getContext(), "请先连接网络");
                return;
            }
            // Opening the privacy link hides the badge and stores the current privacy version
            // through setPrivateVersionVis before starting ProtocolActivity.
            mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
            PreferenceUtils.setPrivateVersionVis(getContext(), PreferenceUtils.getPrivateVersion(getContext()));
            ProtocolActivity.start(getContext(), AccountApi.getInstance().getPrivacyUrl());
        }
    }

    @Override
    public void onSuccess(NetWorkAction netWorkAction, ResultBean resultBean) {
        switch (netWorkAction) {
            case EVENT_PWD_REG:
            	if (resultBean.getRet() == 0) {
            		
					try {
						// Any failure reading the uid is swallowed, so the login steps after this
						// block still run.
						JSONObject jsonObject = new JSONObject(resultBean.getData().toString());
						String uid = jsonObject.get("uid").toString();
						SdkTtClient.setRegister("onekey",uid);
						Message uidMessage = new Message();
						// A what of 3 carries the uid to BaseAnchorImpl.mHandler. It is skipped
						// when no handler is set.
						uidMessage.what = 3;
						uidMessage.obj = uid;
						if(BaseAnchorImpl.mHandler != null){
							BaseAnchorImpl.mHandler.sendMessage(uidMessage);
						}
					} catch (Exception e) {
					}

                    //直接登陆
            		String username = JsonHelper.getJSONValueByKey(resultBean.getData().toString(), "username");
                    // The generated account and password are shown, with a save-to-album button,
                    // so the user can keep the password they never typed.
                    AccountStore.getInstance().show(getContext(), username, randomPwd);
            		// Credentials are saved with the locally generated password, because the reply
            		// supplies only the username.
            		AccountApi.getInstance().saveLoginInfoWithName(resultBean, randomPwd, username);
            		AccountApi.getInstance().requestResourceInfo(this.getContext());
            	} else {
                    // A non-zero ret shows the server message; nothing is saved and the screen
                    // stays.
                    ToastUtils.showToast(this.getContext(), resultBean.getMsg());
            	}
                break;
        }
    }

}
