/*
 * Collects a real name and ID number and submits them for identity binding. onCreateView shows
 * either the form or a success message, depending on the stored ID flag. Confirm checks that
 * neither field is empty and then calls AccountApi.bindIdCard with this fragment as the callback.
 * onSuccess stores the flag, age and adult status on success, closes a SelectAutonymDialog host
 * and redraws the view.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvinex.bean.ResultBean;
import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.UserCenterActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameFragment extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener {

    EditText mEditRealName;
    EditText mEditCardNum;
    View mScrollView;
    View mTextSuccess;
    /**
     * Captured in onAttach; onSuccess checks its type to decide whether to close the host.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout",
                "xy_fragment_real_name"), container, false);
        // onTouch always returns true, so the root consumes touches and they do not reach views
        // behind this fragment.
        view.setOnTouchListener(this);
        mEditRealName = (EditText) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "mEditRealName"));
        mEditCardNum = (EditText) view.findViewById(ResourceUtils.getResourceId(getActivity(),
                "id", "mEditCardNum"));
        mScrollView = view.findViewById(ResourceUtils.getResourceId(getActivity(),
                "id", "mScrollView"));
        mTextSuccess = view.findViewById(ResourceUtils.getResourceId(getActivity(),
                "id", "mTextSuccess"));
        view.findViewById(ResourceUtils.getResourceId(getActivity(),
                "id", "mLayoutConfirm")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "mImageTitleBack")).setOnClickListener(this);

        // Needs mScrollView and mTextSuccess to be found first.
        refreshView();
        return view;
    }

    @Override
    public void onSuccess(NetWorkAction action, ResultBean result) {

        if (action == NetWorkAction.EVENT_BIND_IDCARD) {
            JSONObject data = null;
            // Shown for every bind response, success or failure.
            ToastUtils.showLongToast(getActivity(), "" + result.getMsg());
            if (result.getRet() == 0) {
                // Set before the JSON is parsed, so the view still switches to success even if
                // parsing fails.
                PreferenceUtils.setIdCard(getActivity(), 1);
                try {
                    data = new JSONObject(result.getData().toString());
                    // get throws JSONException for a missing key. Both reads happen before any
                    // setter, so if "age" is missing nothing is stored.
                    String isAdult = data.get("is_adult").toString();
                    String age = data.get("age").toString();

                    PreferenceUtils.setUserAge(BaseAnchorImpl.sAppContext,age);
                    PreferenceUtils.setBeatAdult(BaseAnchorImpl.sAppContext,isAdult);
                    PreferenceUtils.setAdult(BaseAnchorImpl.sAppContext,isAdult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only a SelectAutonymDialog host is notified and finished. A UserCenterActivity
                // host stays open and refreshView shows the success text.
                if(activity instanceof SelectAutonymDialog){
                    ((SelectAutonymDialog)activity).notifySuccess();
                    activity.finish();
                }else if(activity instanceof UserCenterActivity){

                }
            }
            // Runs after every bind response; on failure the flag is unchanged, so the form stays
            // visible.
            refreshView();
        }
    }

    private void refreshView() {

        // 0 means no ID is bound yet, and any other value shows the success message.
        if (PreferenceUtils.getIdCard(getActivity()) == 0) {
            mScrollView.setVisibility(View.VISIBLE);
            mTextSuccess.setVisibility(View.GONE);
        } else {
            mScrollView.setVisibility(View.GONE);
            mTextSuccess.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(),
                "id", "mLayoutConfirm")) {
            if(mEditRealName==null||mEditCardNum==null){
                return;
            }
            String realName = mEditRealName.getText().toString();
            String idCardNumber = mEditCardNum.getText().toString();
            // Only emptiness is checked here.
            if(realName.isEmpty()||idCardNumber.isEmpty()){
                ToastUtils.showLongToast(getActivity(), "请输入姓名和身份证号");
                return;
            }
            AccountApi.getInstance().bindIdCard(this,realName,idCardNumber);
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id",
                "mImageTitleBack")) {
            // Pops this fragment when the back stack has entries; otherwise it closes the whole
            // activity.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
