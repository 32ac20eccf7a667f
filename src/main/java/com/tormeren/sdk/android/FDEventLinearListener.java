package com.tormeren.sdk.android;

/** The two linear triggers, each 0 to 255. */
public interface FDEventLinearListener {
    void linearChangedHandler(int left, int right);
}
