package com.tormeren.sdk.android;

/** The gamepad switched between gamepad mode (0) and keyboard-mouse mode (1). */
public interface FDEventModeListener {
    void modeChangedHandler(int mode);
}
