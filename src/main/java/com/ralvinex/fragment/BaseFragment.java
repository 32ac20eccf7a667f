package com.ralvinex.fragment;

import androidx.fragment.app.Fragment;

import com.luy.event.Event;
import com.ralvinex.bean.ResultBean;
import com.ralvinex.net.AsyncHttpCallBack;

/**
 * Base of the user-center fragments: each one is the callback of its own account requests.
 */
public abstract class BaseFragment extends Fragment implements AsyncHttpCallBack<ResultBean> {

    public void onEvent(Event event) {
    }
}
