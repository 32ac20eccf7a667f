/*
 * Listener handed the Toast whose bad-token failure was caught.
 */
package com.xy.xypay.toast;

import android.widget.Toast;

public interface BadTokenListener {

	public void onBadTokenCaught(Toast toast);
}
