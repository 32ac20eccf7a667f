package com.ralvinex.ui;

import android.os.Bundle;

import com.ralvinex.fragment.CustomerFragment;

/**
 * Help from the float ball and the find-password screen: the customer-service page
 * (CustomerFragment) in the account detail frame.
 */
public class HelpActivity extends AccountDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("account fragment type", 7);
        super.onCreate(savedInstanceState);
    }
}
