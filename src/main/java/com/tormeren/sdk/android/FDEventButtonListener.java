package com.tormeren.sdk.android;

/** A button went down (value 1, pressed) or up (value 0). */
public interface FDEventButtonListener {
    void buttonChangedHandler(FDGamepadButton button, int value, boolean pressed);
}
