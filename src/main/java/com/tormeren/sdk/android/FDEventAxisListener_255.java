package com.tormeren.sdk.android;

/** Raw stick position, each axis 0 to 255 with 128 at the centre. */
public interface FDEventAxisListener_255 {
    void axisChangedHandler(FDGamepadDirectionPad pad, int x, int y);
}
