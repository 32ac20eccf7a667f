package com.ralvinex.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's screens that host androidx fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
