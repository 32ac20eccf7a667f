/*
 * Landscape, dialog-styled Activity that routes the user to whichever identity step is still
 * missing and reports the outcome through BaseAnchorImpl.xyRecfectCallback. onCreate checks the
 * stored ID-card flag and phone: with neither set it shows the selection fragment, with only a
 * phone the real-name fragment, and with only an ID card phone binding. With both set it reports
 * success and finishes. Fragments can call notifySuccess or push extra real-name or phone screens
 * onto the back stack. If the activity is destroyed without success, onDestroy reports failure
 * when real-name pay is switched on and success otherwise.
 */
package com.ralvinex.dialog;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.ralvinex.fragment.BindPhoneFragment;
import com.ralvinex.fragment.RealNameFragment;
import com.ralvinex.fragment.SelectAutonymFragment;
import com.ralvinex.ui.BaseFragmentActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

import app.sign.AccountApi;

public class SelectAutonymDialog extends BaseFragmentActivity {


    private SelectAutonymFragment autonymFragment;
    private RealNameFragment realNameFragment;
    private BindPhoneFragment bindPhoneFragment;

    /**
     * Set only by notifySuccess. onDestroy reads it to decide whether a result still has to be
     * sent, so a reported success is not followed by a second callback.
     */
    private boolean succeeded = false;


    /**
     * Uses replace without the back stack, so this becomes the base screen; the pwd argument is
     * fixed to "1".
     */
    private void showBindPhoneFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        bindPhoneFragment = new BindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pwd" , "1");
        bindPhoneFragment.setArguments(bundle);
        fragmentTransaction.replace(ResourceUtils.getResourceId(this,"id" , "xy_dialog_select_layout"), bindPhoneFragment);
        fragmentTransaction.commit();
    }

    private void showAutonymFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        autonymFragment = new SelectAutonymFragment();
        fragmentTransaction.replace(ResourceUtils.getResourceId(this,"id" , "xy_dialog_select_layout"), autonymFragment);
        fragmentTransaction.commit();
    }

    private void showRealNameFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        realNameFragment = new RealNameFragment();
        fragmentTransaction.replace(ResourceUtils.getResourceId(this,"id" , "xy_dialog_select_layout"), realNameFragment);
        fragmentTransaction.commit();
    }

    public void notifyFail() {
        // With no callback registered, nothing is reported.
        if (BaseAnchorImpl.xyRecfectCallback != null) {
            BaseAnchorImpl.xyRecfectCallback.onFail();
        }
    }

    public void showBindPhoneWithPwd(String pwd) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pwd" , pwd);
        bundle.putBoolean("isHideTitleView" , false);
        bindPhoneFragment.setArguments(bundle);
        // Unlike the screens chosen in onCreate, these are added over the current fragment and
        // pushed onto the back stack, so Back returns to the previous screen.
        fragmentTransaction.add(ResourceUtils.getResourceId(this,"id" , "xy_dialog_select_layout"), bindPhoneFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void notifySuccess() {
        // The flag is set before the callback so onDestroy does not send a second result.
        succeeded = true;
        if (BaseAnchorImpl.xyRecfectCallback != null) {
            BaseAnchorImpl.xyRecfectCallback.onSuccess();
        }
    }

    public void showRealNameWithBackStack() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        RealNameFragment realNameFragment = new RealNameFragment();
        fragmentTransaction.add(ResourceUtils.getResourceId(this,"id" , "xy_dialog_select_layout"), realNameFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(ResourceUtils.getResourceId(this, "layout", "xy_dialog_select_autonym"));
        // The window wraps its content, is centered and has a transparent background, so the
        // activity looks like a floating dialog.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawableResource(ResourceUtils.getResourceId(this,"drawable" , "shape_dialog_transparent"));
        getWindow().setAttributes(attributes);
        // Tapping outside does not finish it; closing early would count as leaving without success
        // in onDestroy.
        setFinishOnTouchOutside(false);
        boolean isIdCard = PreferenceUtils.getIdCard(this) == 1;
        // getPhone must not return null, since equals is called on its result; an empty string
        // means no phone is bound.
        boolean isPhoneEmpty = PreferenceUtils.getPhone(this).equals("");
        // Example: ID card 0 with phone "" shows the selection screen, and ID card 0 with a phone
        // set shows the real-name screen.
        if(!isIdCard && isPhoneEmpty){
            showAutonymFragment();
        }else if(!isIdCard && !isPhoneEmpty){
            showRealNameFragment();
        }else if (isIdCard && isPhoneEmpty){
            showBindPhoneFragment();
        }else{
            // nothing is left to fill in: the gate is passed
            notifySuccess();
            // notifySuccess has already set succeeded, so onDestroy sends nothing more.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!succeeded){
            // On an early exit, a setting of 1 reports the close to AccountApi and fails the
            // callback; any other value lets the caller through with success.
            if (PreferenceUtils.isRealNamePayOpen(this) == 1) {
                AccountApi.getInstance().reportRealNameClose(this);
                notifyFail();
            } else {
                notifySuccess();
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }


}
