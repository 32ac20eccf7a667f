package com.tormeren.sdk.android;

/**
 * One button; pressed holds its state since the last report, which FDGamepad uses to report only
 * presses and releases.
 */
public class FDGamepadButton extends FDGamepadElement {

    public FDGamepadElement.KeyCode code;

    public boolean pressed = false;

    public FDGamepadButton(FDGamepadElement.KeyCode code) {
        super();
        this.code = code;
    }

    protected void onValueChanged(int value, boolean pressed) {
        this.pressed = pressed;
    }
}
