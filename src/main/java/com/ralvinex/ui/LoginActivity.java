/*
 * Shows LoginFragment as the whole content and reports a cancelled login (1003) to the game when
 * the user backs out.
 */
package com.ralvinex.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ralvinex.fragment.LoginFragment;
import com.ralvinex.utils.ActionHelper;

/**
 * 登录界面：承载 LoginFragment。返回键取消登录。
 */
public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores LoginFragment, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LoginFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActionHelper.notifyLogin(this, 1003, "登录取消");
    }
}
