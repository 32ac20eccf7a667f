package com.tormeren.sdk.android;

/**
 * Base of the gamepad's inputs: buttons, axes and direction pads, each named by a KeyCode.
 */
public class FDGamepadElement {

    public enum KeyCode {
        BTN_THUMBL, BTN_THUMBR, BTN_SELECT, BTN_START,
        BTN_A, BTN_B, BTN_X, BTN_Y,
        BTN_LT, BTN_RT, BTN_LB, BTN_RB,
        BTN_BACK, BTN_MENU, BTN_HOME, BTN_C, BTN_Z,
        BTN_M1, BTN_M2, BTN_M3, BTN_M4, BTN_M5, BTN_M6,
        DPAD_CROSS_KEY, DPAD_THUMBSTICK_L, DPAD_THUMBSTICK_R, DPAD_THUMBSTICK_S,
        AXIS_LEFT_X, AXIS_LEFT_Y, AXIS_RIGHT_X, AXIS_RIGHT_Y, AXIS_S_X, AXIS_S_Y,
        DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT
    }
}
