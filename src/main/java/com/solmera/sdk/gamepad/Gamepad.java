/*
 * Tracks one connected gamepad or joystick and forwards its buttons, sticks, hat and triggers to
 * static SdkManager callbacks. register must run first: it obtains an InputManagerCompat and
 * subscribes to device add, change and remove notices. Until then, and after unregister, the key
 * and motion entry points return false. Key events, motion events and device notices all go
 * through onDeviceConnected, which records a qualifying device's id and name and reports it as
 * connected. Removal of that id reports it as disconnected, and motion events are replayed from
 * their batched history before the current sample.
 */
package com.solmera.sdk.gamepad;

import android.app.Activity;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solmera.sdk.SdkManager;

public class Gamepad implements InputManagerCompat.InputDeviceListener {

    /**
     * A value of -1 means no device is tracked.
     */
    private int mDeviceId = -1;
    /**
     * Kept after a disconnect so the disconnect report can still carry the name.
     */
    private String mDeviceName = "";
    InputManagerCompat mInputManager;

    public void register(Activity activity) {
        mInputManager = InputManagerCompat.Factory.getInputManager(activity);
        mInputManager.registerInputDeviceListener(this, null);
    }

    /**
     * Must follow register, since mInputManager is used without a null check; a tracked device is
     * reported as disconnected before unsubscribing.
     */
    public void unregister() {
        if (-1 != mDeviceId){
            onDeviceDisconnected(mDeviceId);
        }
        mInputManager.unregisterInputDeviceListener(this);
        mInputManager = null;
    }

    /**
     * Maps a key code to its SdkManager callback with the pressed state; unmapped codes are only
     * logged and return false, so callers can leave them to the system.
     */
    private boolean onKeyState(final int keyCode, final boolean bPressed){

        boolean result = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
                SdkManager.onKeyA(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                SdkManager.onKeyB(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                SdkManager.onKeyX(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                SdkManager.onKeyY(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                SdkManager.onKeyLB(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                SdkManager.onKeyRB(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                SdkManager.onKeySelect(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_START:
                SdkManager.onKeyStart(bPressed);
                break;
            case KeyEvent.KEYCODE_MENU:
                SdkManager.onKeyMenu(bPressed);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                SdkManager.onKeyUp(bPressed);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                SdkManager.onKeyDown(bPressed);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                SdkManager.onKeyLeft(bPressed);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                SdkManager.onKeyRight(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                SdkManager.onKeyThumbL(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                SdkManager.onKeyThumbR(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                SdkManager.onKeyLT(bPressed);
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                SdkManager.onKeyRT(bPressed);
                break;
            case KeyEvent.KEYCODE_BACK:
                SdkManager.onKeyBack(bPressed);
                break;
            default:
                result = false;
                SdkManager.log(" " + keyCode + " " + bPressed);
                break;
        }
        return result;
    }

    private boolean isDpadDevice(InputEvent event) {
        // The source is a bit mask and all SOURCE_GAMEPAD bits must be set, so a device that also
        // reports other sources still matches.
        return (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }

    private boolean isJoystickDevice(InputEvent event) {
        return (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    private void onDeviceConnected(final int vDeviceId) {
        // Only a new id is looked up, so repeated events from the tracked device report connection
        // once. A second qualifying pad replaces the first as the tracked device without a
        // disconnect report for the first.
        if (mDeviceId != vDeviceId) {
            InputDevice vDevice = InputDevice.getDevice(vDeviceId);
            // An id that has already gone (getDevice gives null), or a device that is neither a
            // gamepad nor a joystick, such as a keyboard or mouse, is not reported.
            if (vDevice == null || !(vDevice.supportsSource(InputDevice.SOURCE_GAMEPAD)
                    || vDevice.supportsSource(InputDevice.SOURCE_JOYSTICK))) {
                return;
            }
            mDeviceId = vDeviceId;
            mDeviceName = vDevice.getName();
            SdkManager.onGamepadState("BT", mDeviceName, true);
        }
    }

    private void onDeviceDisconnected(final int vDeviceId) {
        // Removal of any untracked device is ignored.
        if (vDeviceId == mDeviceId) {
            mDeviceId = -1;
            SdkManager.onGamepadState("BT", mDeviceName, false);
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        SdkManager.log("onInputDeviceAdded "+deviceId);
        onDeviceConnected(deviceId);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        SdkManager.log("onInputDeviceChanged "+deviceId);
        onDeviceConnected(deviceId);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        SdkManager.log("onInputDeviceRemoved "+deviceId);
        onDeviceDisconnected(deviceId);
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if(null == mInputManager){
            return false;
        } else {
            // Device id -1 equals KeyCharacterMap.VIRTUAL_KEYBOARD, so such key events are not
            // claimed.
            if(-1 == event.getDeviceId()) {
                return false;
            } else {
                // A device counts as connected only after a mapped button, so an unmapped key does
                // not start tracking its device.
                if(onKeyState(keyCode, true)) {
                    onDeviceConnected(event.getDeviceId());
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if(null == mInputManager){
            return false;
        } else {
            if(-1 == event.getDeviceId()) {
                return false;
            } else {
                // Release passes false to onKeyState, so the callbacks see the button go up.
                if(onKeyState(keyCode, false)) {
                    onDeviceConnected(event.getDeviceId());
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Returns the axis value, or 0 inside the device's flat dead zone or when the device has no
     * range for the axis; with flat 0.1, a value of 0.05 gives 0 while -0.3 stays -0.3. A negative
     * history position reads the current sample.
     */
    private static float getCenteredAxis(MotionEvent vEvent, InputDevice vDevice, int axisId, int vHistoryPos) {
        InputDevice.MotionRange motionRange = vDevice.getMotionRange(axisId, vEvent.getSource());
        if (motionRange != null) {
            final float flat = motionRange.getFlat();
            final float value = vHistoryPos < 0 ? vEvent.getAxisValue(axisId)
                    : vEvent.getHistoricalAxisValue(axisId, vHistoryPos);

            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }

    private void processJoystickInput(MotionEvent vEvent,
                                      int historyPos) {

        InputDevice inputDevice = vEvent.getDevice();
        // Left stick.
        {
            float x = getCenteredAxis(vEvent, inputDevice, MotionEvent.AXIS_X, historyPos);
            float y = getCenteredAxis(vEvent, inputDevice, MotionEvent.AXIS_Y, historyPos);
            SdkManager.onRockerLeft(x, y);
        }

        // Hat axes reported as d-pad keys. A pad without hat axes sends its d-pad as key events,
        // which this leaves as they are.
        if (inputDevice.getMotionRange(MotionEvent.AXIS_HAT_X, vEvent.getSource()) != null) {
            float x = getCenteredAxis(vEvent, inputDevice, MotionEvent.AXIS_HAT_X, historyPos);
            float y = getCenteredAxis(vEvent, inputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
            // Negative hat y means up and negative x means left. All four direction callbacks fire
            // on every sample, so a centered hat sends false for each.
            SdkManager.onKeyUp(y<0);
            SdkManager.onKeyDown(y>0);
            SdkManager.onKeyLeft(x<0);
            SdkManager.onKeyRight(x>0);
        }

        // Right stick.
        {
            // Z and RZ are read as the right stick's horizontal and vertical axes.
            float x = getCenteredAxis(vEvent, inputDevice, MotionEvent.AXIS_Z, historyPos);
            float y = getCenteredAxis(vEvent, inputDevice, MotionEvent.AXIS_RZ, historyPos);

            SdkManager.onRockerRight(x, y);
        }

        // Triggers: brake as LT, gas as RT, when the pad has them as axes; else they come as keys.
        if (inputDevice.getMotionRange(MotionEvent.AXIS_BRAKE, vEvent.getSource()) != null) {
            float l2 = getCenteredAxis(vEvent, inputDevice, MotionEvent.AXIS_BRAKE, historyPos);
            float r2 = getCenteredAxis(vEvent, inputDevice, MotionEvent.AXIS_GAS, historyPos);
            // Any trigger travel past the flat zone counts as pressed; the analog amount is not
            // passed on.
            SdkManager.onKeyLT(l2>0);
            SdkManager.onKeyRT(r2>0);
        }
    }

    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if(null == mInputManager){
            return false;
        } else {
            // Gamepad-source events are taken for any action and joystick-source events only for
            // ACTION_MOVE; everything else returns false for the system to handle.
            if(isDpadDevice(ev) || (isJoystickDevice(ev) && ev.getAction() == MotionEvent.ACTION_MOVE)){
                onDeviceConnected(ev.getDeviceId());

                int historySize = ev.getHistorySize();
                // History samples run from index 0 to historySize - 1, oldest first, and then the
                // current values with -1, so callbacks see the movement in time order.
                for (int i = 0; i < historySize; i++) {
                    processJoystickInput(ev, i);
                }

                processJoystickInput(ev, -1);

                return true;
            } else {
                return false;
            }
        }
    }
}
