package com.tormeren.sdk.android;

/**
 * One stick axis; value runs from -1 to 1 and is set by its direction pad.
 */
public class FDGamepadAxisInput extends FDGamepadElement {

    public FDGamepadElement.KeyCode code;

    public float value = 0;

    public FDGamepadAxisInput(FDGamepadElement.KeyCode code) {
        super();
        this.code = code;
    }
}
