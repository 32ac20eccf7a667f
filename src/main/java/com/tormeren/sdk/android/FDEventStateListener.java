package com.tormeren.sdk.android;

/** Connection state, firmware version and the mode a gamepad reports on connecting. */
public interface FDEventStateListener {
    void valueChangedHandler(boolean connected);

    void value_Gamepad_Version(String version);

    void modeListenerHandler(String gamepadName, int mode);
}
