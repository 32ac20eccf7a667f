package com.tormeren.sdk.android;

/** Stick position, each axis -1 to 1 after the dead zone. */
public interface FDEventAxisListener {
    void axisChangedHandler(FDGamepadDirectionPad pad, float x, float y);
}
