/*
 * Base class for the login-flow view holders: it keeps the context, an inflater and the shared
 * AccountApi, and serves as the HTTP callback type. Subclasses fill mParentView and mMyView in
 * fillViewHolder and then call initUI. Registration with EventBus starts in the constructor and
 * ends in removeViewHolder.
 */
package com.ralvinex.holder;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sign.AccountApi;

import com.luy.event.Event;
import com.luy.event.EventBus;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.AsyncHttpCallBack;

public abstract class XYLayoutHolder implements AsyncHttpCallBack<ResultBean> {

    protected Dialog mLoadingDialiog;

    protected ViewGroup mParentView;

    protected LayoutInflater mInflater;

    private Context mContext;

    protected boolean isFirstOpen = true;

    protected View mMyView;

    protected boolean isFocusInSon = false;

    protected boolean isRefocus = false;

    protected AccountApi mUsrMgr;

    public XYLayoutHolder(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mUsrMgr = AccountApi.getInstance();
        // Every instance is registered as soon as it is built and stays registered until
        // removeViewHolder runs.
        EventBus.getDefault().register(this);
    }

    public abstract void fillViewHolder(ViewGroup parent);


    protected abstract void initUI();


    /**
     * No-op by default; subclasses override it to react to posted events.
     */
    public void onEvent(Event event) {
    }

    public abstract void updataViewHolder(Message msg);

    /**
     * The null check covers holders that were never filled; removeAllViews clears every child of
     * the parent, not just mMyView.
     */
    public void removeViewHolder() {
        if (mParentView != null) {
            mParentView.removeAllViews();
        }
        EventBus.getDefault().unregister(this);
    }

    protected Context getContext() {
        return mContext;
    }


}
