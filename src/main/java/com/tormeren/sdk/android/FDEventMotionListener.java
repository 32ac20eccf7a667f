package com.tormeren.sdk.android;

/** The three motion bytes of an input report. */
public interface FDEventMotionListener {
    void motionEventHandler(int x, int y, int z);
}
