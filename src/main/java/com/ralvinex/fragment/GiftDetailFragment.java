/*
 * Shows one gift, passed in through the fragment arguments under the key flag, and lets the user
 * claim it. onCreateView looks up the views and wires the back row and the claim button to
 * onClick. initViews then fills in the text and sets the claim button's label, colour and
 * clickability from the remaining count, the claim flag and the stored role id and sid. A claim
 * click shows the loading overlay and calls AccountApi.doGetGift with this fragment as the
 * receiver; onSuccess hides the overlay and redraws the button and remaining count from the
 * response. The root view consumes every touch so that touches do not reach views underneath.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinex.bean.GiftBean;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.DateUtils;
import com.ralvinex.utils.ToastUtils;
import com.ralvinex.utils.NumberUtils;
import com.ralvinex.utils.ResourceUtils;

public class GiftDetailFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener{

    
    private TextView mGiftNameTv, mGiftLeftTv, mGiftGetTv, mGiftTxtTv, mGiftDescTv;
    private TextView mGiftPeriodTv;
    /**
     * Gift being shown, read from the arguments in initViews; its cid identifies the gift in the
     * claim request.
     */
    private GiftBean bean;

    private ImageView mImageLoading;
    private RotateAnimation ratateAnim;
    private LinearLayout mLoadingLl;
    
    /**
     * Cancels the spinner, hides its image and takes the overlay out of the layout, checking each
     * for null first.
     */
    private void dismissLoadingView() {
        if (ratateAnim != null) {
            ratateAnim.cancel();
        }
        if (mImageLoading != null) {
            mImageLoading.setVisibility(View.INVISIBLE);
        }
        
        if (mLoadingLl != null) {
            mLoadingLl.setVisibility(View.GONE);
        }
    }
    
    private void initViews() {
        // A missing argument leaves the views as inflated and bean null.
        bean = (GiftBean)getArguments().getSerializable("flag");
        if (bean == null) {
            return;
        }
        mGiftNameTv.setText(bean.getName());
        mGiftLeftTv.setText("剩余：" + bean.getLeft());
        
        // An empty stock overrides every other state: a left value of 0 gives the grey,
        // unclickable sold-out label.
        if (NumberUtils.toInt(bean.getLeft()) == 0) {
            mGiftGetTv.setText("已领完");
            mGiftGetTv.setClickable(false);
            mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "shape_solid_corner_gray_gift"));

        } else {
            // TextUtils.equals accepts null, so a missing can_get is treated like any value other
            // than 1 and falls to the already-claimed branch.
            if (TextUtils.equals(bean.getCan_get(), "1")) {
                // Even when the gift can be claimed, an empty role id or sid from PreferenceUtils
                // means it has to be claimed in game, so the button stays grey and unclickable.
                // Only when both are present does the button turn blue and clickable.
                if (TextUtils.isEmpty(PreferenceUtils.getRole_id(BaseAnchorImpl.sAppContext)) ||
                            TextUtils.isEmpty(PreferenceUtils.getSid(BaseAnchorImpl.sAppContext))) {
                    mGiftGetTv.setText("游戏内领取");
                    mGiftGetTv.setClickable(false);
                    mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "shape_solid_corner_gray_gift"));
                } else {
                    mGiftGetTv.setText("领取");
                    mGiftGetTv.setClickable(true);
                    mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "shape_solid_corner_blue_gift"));
                }
            } else {
                mGiftGetTv.setText("已领取");
                mGiftGetTv.setClickable(false);
                mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "shape_solid_corner_gray_gift"));

            }
        }
        mGiftTxtTv.setText(bean.getTxt());
        mGiftDescTv.setText(bean.getDesc());
        // The start and end timestamps are each formatted as yyyy/MM/dd and joined with a dash
        // into one period line.
        mGiftPeriodTv.setText(DateUtils.formatTimestampString(bean.getStime(), "yyyy/MM/dd") 
                                + "—" 
                                + DateUtils.formatTimestampString(bean.getEtime(), "yyyy/MM/dd"));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_gift_detail"), container, false);
        mGiftNameTv = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "gift_name_tv"));
        mGiftLeftTv = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "gift_left_tv"));
        mGiftGetTv = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "gift_get_tv"));
        mGiftTxtTv = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "gift_txt_tv"));
        mGiftDescTv = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "gift_desc_tv"));
        mGiftPeriodTv = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "gift_period_tv"));
        
        mImageLoading = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageLoading"));
        mLoadingLl = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "loading_view_ll"));
        
        // The back row and the claim button both go to onClick, which tells them apart by ID.
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "gift_detail_back_ll")).setOnClickListener(this);
        // The root view consumes every touch because onTouch returns true. Taps on empty parts of
        // this screen therefore do not fall through to the list fragment that added it on top of
        // itself.
        view.setOnTouchListener(this);
        mGiftGetTv.setOnClickListener(this);
        
        // Must come after setOnClickListener, because that call marks the view clickable;
        // setClickable(false) in initViews only takes effect when it runs afterwards.
        initViews();
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // IDs are resolved by name on each click and compared with the clicked view's ID.
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "gift_detail_back_ll")) {
            // Pops the back stack entry that was added when the list opened this fragment, which
            // removes this fragment.
            getFragmentManager().popBackStack();
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "gift_get_tv")) {
            showLoadingView();
            // Sends the cid of the gift on screen; the answer arrives in onSuccess.
            AccountApi.getInstance().doGetGift(this, bean.getCid());
        }
    }

    @Override
    public void onSuccess(NetWorkAction event, ResultBean result) {
        dismissLoadingView();
        // A ret of 0 means success, and can_get and left are then read by key from the string form
        // of the response data.
        if (result.getRet() == 0) {
            String canget = JsonHelper.getJSONValueByKey(result.getData().toString(), "can_get");
            String leftNum = JsonHelper.getJSONValueByKey(result.getData().toString(), "left");
            // If can_get is 1 after a claim, the button stays blue and clickable. Any other value,
            // including a missing key, shows the grey claimed state.
            if (TextUtils.equals(canget, "1")) {
                mGiftGetTv.setText("领取");
                mGiftGetTv.setClickable(true);
                mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "shape_solid_corner_blue_gift"));

            } else {
                mGiftGetTv.setText("已领取");
                mGiftGetTv.setClickable(false);
                mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "shape_solid_corner_gray_gift"));

            }
            mGiftLeftTv.setText("剩余：" + leftNum);
            
        } else {
            // On failure the server message is shown and the button keeps its previous state.
            ToastUtils.showToast(getActivity(), result.getMsg());
        }
    }

    /**
     * Uses the same endless 1500 ms rotation about the centre as the list screen, and also makes
     * the overlay layout visible while the claim runs.
     */
    private void showLoadingView(){
        mImageLoading.setImageDrawable(getActivity()
                    .getResources()
                    .getDrawable(ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
            mImageLoading.setBackgroundDrawable(null);
            ratateAnim = new RotateAnimation(0,360, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            ratateAnim.setRepeatCount(Animation.INFINITE);
            ratateAnim.setDuration(1500);
            ratateAnim.setInterpolator(new LinearInterpolator());

            mImageLoading.startAnimation(ratateAnim);
            mImageLoading.setVisibility(View.VISIBLE);
         mLoadingLl.setVisibility(View.VISIBLE);
    }
    
}
