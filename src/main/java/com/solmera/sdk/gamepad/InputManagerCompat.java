package com.solmera.sdk.gamepad;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;

/**
 * Hands input devices being added, changed and removed to a listener, over the platform's
 * InputManager.
 */
public final class InputManagerCompat {

    public interface InputDeviceListener extends InputManager.InputDeviceListener {
    }

    public static final class Factory {
        public static InputManagerCompat getInputManager(Context context) {
            return new InputManagerCompat((InputManager) context.getSystemService(Context.INPUT_SERVICE));
        }
    }

    private final InputManager mInputManager;

    private InputManagerCompat(InputManager inputManager) {
        mInputManager = inputManager;
    }

    /** A null handler delivers the callbacks on the calling thread's looper. */
    public void registerInputDeviceListener(InputDeviceListener listener, Handler handler) {
        mInputManager.registerInputDeviceListener(listener, handler);
    }

    public void unregisterInputDeviceListener(InputDeviceListener listener) {
        mInputManager.unregisterInputDeviceListener(listener);
    }
}
