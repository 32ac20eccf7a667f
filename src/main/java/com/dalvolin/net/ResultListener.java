/*
 * Success callback that gets the response body and the ApiEvent it answered; XYHttpUtils never
 * calls it for failures.
 */
package com.dalvolin.net;

public interface ResultListener <T> {
	void onSuccess(ApiEvent action, T result);
}
