package com.tormeren.sdk.android;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The gamepads' GATT layout (a UART-style service: notifications come on READ_CHAR_UUID, writes go
 * to WRITE_CHAR_UUID), the device name checks, and the last firmware version a gamepad reported.
 */
public final class FDConst {

    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID READ_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /** Client characteristic configuration descriptor, the standard Bluetooth one. */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Device information service and its firmware revision string, the standard Bluetooth ones. */
    public static final UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_VERSION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /** The models whose reports FDGamepad decodes, matched in the device name whatever the case. */
    private static final String[] MODELS = {"apex", "wee", "x9"};

    public static String GamepadVersion;

    private FDConst() {
    }

    public static boolean isFDMDevice(String name) {
        if (name == null) {
            return false;
        }
        String lowerName = name.toLowerCase(Locale.ROOT);
        for (String model : MODELS) {
            if (lowerName.contains(model)) {
                return true;
            }
        }
        return false;
    }

    /** True when one of the gamepads is connected as an input device (HID). */
    public static boolean hasInputDevice(Context context) {
        return anyInputDevice(context, FDConst::isFDMDevice);
    }

    /** True when an input device with this name is connected. */
    public static boolean getInputDevices(Context context, String name) {
        return anyInputDevice(context, deviceName -> deviceName.equals(name));
    }

    private static boolean anyInputDevice(Context context, Predicate<String> nameMatches) {
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        for (int id : inputManager.getInputDeviceIds()) {
            InputDevice device = inputManager.getInputDevice(id);
            if (device != null && nameMatches.test(device.getName())) {
                return true;
            }
        }
        return false;
    }
}
