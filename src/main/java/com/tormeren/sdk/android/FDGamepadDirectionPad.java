/*
 * Gamepad direction control whose parts depend on its key code: the three thumbstick codes each
 * get an X and Y axis input with matching axis codes, and the cross-key code gets four directional
 * buttons. onValueChanged writes new X and Y values into the two axes and then passes them to the
 * optional axis listener.
 */
package com.tormeren.sdk.android;

public class FDGamepadDirectionPad extends FDGamepadElement {

    public FDGamepadElement.KeyCode code;

    public FDGamepadAxisInput xAxis;
    public FDGamepadAxisInput yAxis;

    public FDGamepadButton up;
    public FDGamepadButton down;
    public FDGamepadButton left;
    public FDGamepadButton right;

    /**
     * Only one listener is held; while it is null, axis changes are stored but nobody is notified.
     */
    public FDEventAxisListener axisEventHandler = null;

    public FDGamepadDirectionPad(FDGamepadElement.KeyCode code) {
        super();
        this.code = code;

        // Any other code leaves all six part fields null.
        if (code == KeyCode.DPAD_THUMBSTICK_L) {
            this.xAxis = new FDGamepadAxisInput(KeyCode.AXIS_LEFT_X);
            this.yAxis = new FDGamepadAxisInput(KeyCode.AXIS_LEFT_Y);
        } else if (code == KeyCode.DPAD_THUMBSTICK_R) {
            this.xAxis = new FDGamepadAxisInput(KeyCode.AXIS_RIGHT_X);
            this.yAxis = new FDGamepadAxisInput(KeyCode.AXIS_RIGHT_Y);

        } else if (code == KeyCode.DPAD_THUMBSTICK_S) {
            this.xAxis = new FDGamepadAxisInput(KeyCode.AXIS_S_X);
            this.yAxis = new FDGamepadAxisInput(KeyCode.AXIS_S_Y);

        }else if (code == KeyCode.DPAD_CROSS_KEY) {
            this.up = new FDGamepadButton(KeyCode.DPAD_UP);
            this.down = new FDGamepadButton(KeyCode.DPAD_DOWN);
            this.left = new FDGamepadButton(KeyCode.DPAD_LEFT);
            this.right = new FDGamepadButton(KeyCode.DPAD_RIGHT);
        }
    }

    /**
     * Needs xAxis and yAxis to exist, so it applies only to the thumbstick variants.
     */
    protected void onValueChanged(float xValue, float yValue) {
        xAxis.value = xValue;
        yAxis.value = yValue;

        // The axes are updated first, so the handler already sees the new values if it reads them.
        if (axisEventHandler != null) {
            axisEventHandler.axisChangedHandler(this, xValue, yValue);
        }
    }
}
