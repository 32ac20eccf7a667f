/*
 * Lists gifts and lets the user claim one or open its details. initViews builds the adapter with
 * no gifts and two callbacks, shows the loading overlay and requests the gift list. onSuccess
 * handles both the list response and a claim response, telling them apart by the NetWorkAction
 * event. A claim remembers the clicked row so the response can update that row in place, and an
 * item click adds GiftDetailFragment on top of this one. After the first response, each onResume
 * requests the list again.
 */
package com.ralvinex.fragment;

import app.sign.AccountApi;
import app.ui.adapter.GiftListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvinex.bean.GiftBean;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.JsonHelper;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ToastUtils;
import com.ralvinex.utils.JsonUtils;
import com.ralvinex.utils.ResourceUtils;

import java.util.Arrays;

public class GiftFragment extends BaseFragment{

    private ListView mListView;
    private GiftListAdapter mAdapter;
    private Activity activity;
    
    /**
     * Row of the most recent claim click. Only one row is kept, so the claim response is applied
     * to the row clicked last.
     */
    private int clickedPosition;
    
    private ImageView mImageLoading;
    private RotateAnimation ratateAnim;
    private LinearLayout mLoadingLl;
    
    /**
     * The null checks let this run before the views have been found.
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

    /**
     * Starts the endless rotation about the centre, 1500 ms per turn, and shows the overlay layout
     * with it.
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
    
    void initViews() {
        mAdapter = new GiftListAdapter(getActivity(), 
                                    null, 
                                    new GiftListAdapter.OnGiftActionListener() {

                                        @Override
                                        public void onGiftGetClicked(GiftBean bean, int position) {
                                            // Stored before the request so that onSuccess knows
                                            // which row to refresh.
                                            clickedPosition = position;
                                            showLoadingView();
                                            // This fragment receives the response under
                                            // EVENT_DO_GET_GIFT.
                                            AccountApi.getInstance().doGetGift(GiftFragment.this, bean.getCid());
                                        }

                                        @Override
                                        public void onGiftItemClicked(GiftBean bean) {
                                            GiftDetailFragment detail = new GiftDetailFragment();
                                            Bundle args = new Bundle();
                                            // The detail screen reads the bean back from the key
                                            // flag.
                                            args.putSerializable("flag", bean);
                                            detail.setArguments(args);
                                            // Uses add into this fragment's own container rather
                                            // than replace, so the list stays underneath. The
                                            // transaction goes on the back stack so the detail's
                                            // back button can pop it.
                                            getFragmentManager().beginTransaction().add(getId(), detail).addToBackStack(null).commit();
                                        }
        });
        mListView.setAdapter(mAdapter);
        // The overlay is shown before the first list request and hidden again in onSuccess.
        showLoadingView();
        AccountApi.getInstance().getGiftList(this);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_gift"), container, false);
        mImageLoading = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageLoading"));
        mLoadingLl = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "loading_view_ll"));
        mListView = (ListView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "listView"));
        initViews();
        return view;
        
    }
    
    /**
     * Stays true until the first response arrives. While it is true, onResume skips its request,
     * because initViews has already asked for the list.
     */
    private boolean is_first_in = true;
    @Override
    public void onResume() {
        
        super.onResume();
        if (!is_first_in) {
            // Reloads the list without showing the overlay.
            AccountApi.getInstance().getGiftList(this);
        }
    }

    @Override
    public void onSuccess(NetWorkAction event, ResultBean result) {
        dismissLoadingView();
        // Any response, whether list or claim, success or failure, clears the first-visit flag.
        is_first_in = false;
        switch (event) {
        
        case EVENT_GET_GIFT_LIST:
            if (result.getRet() == 0) {
                // The gift array sits under cdk_list in the response data. It is parsed into
                // GiftBean objects and handed to the adapter as a fixed-size list backed by the
                // array.
                String cdkString = JsonHelper.getJSONValueByKey(result.getData().toString(), "cdk_list");
                GiftBean[] gifts = JsonUtils.parseArray(cdkString, GiftBean.class);
                mAdapter.setGifts(Arrays.asList(gifts));
            } else {
                ToastUtils.showToast(getActivity(), result.getMsg());
            }
            break;
        
        case EVENT_DO_GET_GIFT:
            if (result.getRet() == 0) {
                String canget = JsonHelper.getJSONValueByKey(result.getData().toString(), "can_get");
                String leftNum = JsonHelper.getJSONValueByKey(result.getData().toString(), "left");
                // Updates only the clicked row's claim state and remaining count, not the whole
                // list.
                mAdapter.updateItemState(mListView, clickedPosition, canget, leftNum);
            } else {
                ToastUtils.showToast(getActivity(), result.getMsg());
            }
            break;
        default:
            break;
        }
    }
}
