/*
 * Hosts one user-center screen, chosen by an integer intent extra. initViews maps that value to a
 * fragment and a title, then swaps the fragment into the detail container. The bind-phone and
 * security screens also get the password or phone extra as fragment arguments. The back button and
 * system back both close the activity, and closing it shows the float window again unless the
 * caller passed UserCenterActivity's class hash code.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvinex.fragment.AccountFragment;
import com.ralvinex.fragment.AccountSecurityFragment;
import com.ralvinex.fragment.BindPhoneFragment;
import com.ralvinex.fragment.ChangePwdFragment;
import com.ralvinex.fragment.CustomerFragment;
import com.ralvinex.fragment.ForumFragment;
import com.ralvinex.fragment.GameCenterFragment;
import com.ralvinex.fragment.GiftFragment;
import com.ralvinex.fragment.PayHistoryFragment;
import com.ralvinex.utils.ResourceUtils;
import com.xy.xypay.utils.XYPaySDK;

/**
 * 用户中心——账号安全、更改密码、绑定手机的具体实现界面
 */
public class AccountDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView titleView;
    private Button backButton;
    /**
     * Which screen this activity hosts; values 0 to 8 each map to one fragment and title in
     * initViews.
     */
    private int fragmentType;

    private void initViews() {
        titleView = findViewById(ResourceUtils.getResourceId(this, "id", "xy_activity_account_detail_title_tv"));
        backButton = findViewById(ResourceUtils.getResourceId(this, "id", "xy_activity_account_detail_back_btn"));
        backButton.setOnClickListener(this);
        // A missing extra defaults to 3, so a bare launch opens the change-password screen.
        fragmentType = getIntent().getIntExtra("account fragment type", 3);
        Fragment fragment = null;
        switch (fragmentType) {
        // 0, 1 and 2 are the float ball's tabs: account, forum, gifts.
        case 0:
            fragment = new AccountFragment();
            titleView.setText("账号");
            break;
        case 1:
            fragment = new ForumFragment();
            titleView.setText("论坛");
            break;
        case 2:
            fragment = new GiftFragment();
            titleView.setText("礼包");
            break;
        case 7:
            fragment = new CustomerFragment();
            titleView.setText("客服");
            break;
        case 8:
            fragment = new GameCenterFragment();
            titleView.setText("游戏中心");
            break;
        case 3:
            fragment = new ChangePwdFragment();
            titleView.setText("修改密码");
            break;
        case 5:
            fragment = new BindPhoneFragment();
            // The password from the launching intent reaches BindPhoneFragment through its
            // arguments, together with an isHideTitleView flag of true, since this activity shows
            // its own title in titleView.
            String pwd = getIntent().getStringExtra("pwd");
            Bundle bundle = new Bundle();
            bundle.putString("pwd", pwd);
            bundle.putBoolean("isHideTitleView", true);
            fragment.setArguments(bundle);
            titleView.setText("绑定手机");
            break;
        case 4:
            fragment = new AccountSecurityFragment();
            // Only the phone extra is forwarded; a missing extra puts a null string into the
            // bundle.
            String phone = getIntent().getStringExtra("phone");
            Bundle phoneBundle = new Bundle();
            phoneBundle.putString("phone", phone);
            fragment.setArguments(phoneBundle);
            titleView.setText("账号安全");
            break;
        case 6:
            fragment = new PayHistoryFragment();
            titleView.setText("充值记录");
            break;
        default:
            break;
        }
        replaceFragment(ResourceUtils.getResourceId(this, "id", "xy_activity_account_detail_main_layout"), fragment);
    }

    /**
     * Replaces whatever fragment is in the given container; commit() schedules the change rather
     * than applying it at once, and throws if called after the activity's state is saved, which
     * cannot happen here since it runs from onCreate.
     */
    public void replaceFragment(int layoutId, Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(layoutId, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(this, "id", "xy_activity_account_detail_back_btn")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Calling finish() after the default handling makes the back key always close this
        // activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls would find no views.
        setContentView(ResourceUtils.getResourceId(this, "layout", "xy_activity_detail"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A caller that sets no hash_code extra gets -1 here and so gets the float window; it is
        // hidden only when the value equals UserCenterActivity's class hash code.
        int hashCode = this.getIntent().getIntExtra("hash_code", -1);
        if (hashCode != UserCenterActivity.class.hashCode()) {// 不是从用户中心打开时显示悬浮窗
            XYPaySDK.showFloatWindow(this);
        }

    }
}
