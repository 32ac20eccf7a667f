/*
 * Drives the game's gamepad bridge end to end under Robolectric. Each test starts MainActivity
 * through StandInSdk and adds input devices to the InputManager's shadow. It then feeds key and
 * joystick events through the activity and checks UnityPlayer.messages against an exact, ordered
 * list. Setup clears that list after the reflective registerGamepad call, so each assertion sees
 * only its own test's output. Device arrivals and removals are faked through InputManagerGlobal's
 * onInputDevicesChanged, followed by idling the main looper.
 */
package com.solmera.sdk.gamepad;

import static android.view.KeyCharacterMap.VIRTUAL_KEYBOARD;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralvinex.ui.StandInSdk;
import com.solmera.gundam.mg.MainActivity;
import com.solmera.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** From the game's start: Unity registers the gamepad, then the pad's keys and sticks reach Unity. */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
    private static final int PAD = 7;
    private static final int[] AXES = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
            MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_BRAKE, MotionEvent.AXIS_GAS};
    /**
     * This is the announcement of pad 7; the removal test swaps its single "true" for "false" to
     * get the disconnect message.
     */
    private static final String CONNECTED = "SdkManager.OnGamepadStateChange {\"name\":\"Pad\",\"type\":\"BT\",\"connecting\":true}";
    private MainActivity game;

    @Before
    public void startGameWithAPadAttached() throws Exception {
        game = StandInSdk.startGame().get();
        InputDevice.Builder pad = new InputDevice.Builder().setId(PAD).setName("Pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        for (int axis : AXES) {
            // The arguments after the source are min, max, flat, fuzz and resolution, so each axis
            // spans -1 to 1 with a flat of 0.1, and the first test's Y of 0.05 is expected as 0.
            pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        }
        InputManager inputManager = game.getSystemService(InputManager.class);
        // The virtual keyboard is added too, since every device report in these tests lists its
        // id.
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(VIRTUAL_KEYBOARD).build());
        shadowOf(inputManager).addInputDevice(pad.build());
        ReflectionHelpers.callStaticMethod(SdkManager.class, "registerGamepad");
        UnityPlayer.messages.clear();
    }

    @Test
    public void padButtonsAndSticksReachUnity() {
        long now = SystemClock.uptimeMillis();
        // The expected list puts the connection message right after this press's button message,
        // so this test expects pad 7's arrival to be announced only once it has sent input.
        game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, PAD, 0, 0,
                InputDevice.SOURCE_GAMEPAD));
        // Five axes arrive in one move: X 0.5 and Y 0.05 give the left stick (0.5, 0), and Z -1
        // with RZ unset gives the right stick (-1, 0). Hat X 1 presses KEY_RIGHT and releases the
        // other three d-pad keys. Brake 0.8 presses KEY_LT, while gas 0 leaves KEY_RT released.
        MotionEvent.PointerCoords sticks = new MotionEvent.PointerCoords();
        sticks.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        sticks.setAxisValue(MotionEvent.AXIS_Y, 0.05f);
        sticks.setAxisValue(MotionEvent.AXIS_Z, -1f);
        sticks.setAxisValue(MotionEvent.AXIS_HAT_X, 1f);
        sticks.setAxisValue(MotionEvent.AXIS_BRAKE, 0.8f);
        game.dispatchGenericMotionEvent(move(PAD, sticks));

        // The order is fixed: left stick, then the four d-pad keys (sent even when unchanged),
        // then the right stick, then both triggers.
        assertEquals(List.of(
                "SdkManager.OnGamepadButtonOperation {\"state\":1,\"key\":\"KEY_A\"}",
                CONNECTED,
                "SdkManager.OnGamepadLeftRockerOperation {\"x\":0.5,\"y\":0}",
                "SdkManager.OnGamepadButtonOperation {\"state\":0,\"key\":\"KEY_UP\"}",
                "SdkManager.OnGamepadButtonOperation {\"state\":0,\"key\":\"KEY_DOWN\"}",
                "SdkManager.OnGamepadButtonOperation {\"state\":0,\"key\":\"KEY_LEFT\"}",
                "SdkManager.OnGamepadButtonOperation {\"state\":1,\"key\":\"KEY_RIGHT\"}",
                "SdkManager.OnGamepadRightRockerOperation {\"x\":-1,\"y\":0}",
                "SdkManager.OnGamepadButtonOperation {\"state\":1,\"key\":\"KEY_LT\"}",
                "SdkManager.OnGamepadButtonOperation {\"state\":0,\"key\":\"KEY_RT\"}"), UnityPlayer.messages);
    }

    /** A pad whose d-pad and triggers are keys: moving its stick leaves the held d-pad key and trigger pressed. */
    @Test
    public void aStickMoveLeavesHeldDpadAndTriggerKeysPressed() {
        // Pad 8 has only X and Y ranges, so it has no hat or trigger axes.
        InputDevice.Builder pad = new InputDevice.Builder().setId(8).setName("Keys pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        pad.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        pad.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        shadowOf(game.getSystemService(InputManager.class)).addInputDevice(pad.build());
        long now = SystemClock.uptimeMillis();
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BUTTON_L2}) {
            game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, key, 0, 0, 8, 0, 0,
                    InputDevice.SOURCE_GAMEPAD));
        }
        UnityPlayer.messages.clear();
        MotionEvent.PointerCoords sticks = new MotionEvent.PointerCoords();
        sticks.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        game.dispatchGenericMotionEvent(move(8, sticks));
        // Besides the left stick, only a right stick of (0, 0) is expected, even though this pad
        // has no Z or RZ range. In the first test, by contrast, the move also sent every d-pad and
        // trigger state.
        assertEquals(List.of("SdkManager.OnGamepadLeftRockerOperation {\"x\":0.5,\"y\":0}",
                "SdkManager.OnGamepadRightRockerOperation {\"x\":0,\"y\":0}"), UnityPlayer.messages);
    }

    /** A keyboard is no pad, and a device gone before its arrival is heard is skipped. */
    @Test
    public void onlyPadsThatArePresentAreReported() {
        shadowOf(game.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder().setId(9)
                .setName("Keyboard").setSources(InputDevice.SOURCE_KEYBOARD).build());
        // Ids 9 (a keyboard) and 11 (never added) are reported, and pad 7, which sent no input
        // here, is left out; no message of any kind is expected.
        inputServiceReports(VIRTUAL_KEYBOARD, 0, 9, 0, 11, 0);
        assertEquals(List.of(), UnityPlayer.messages);
    }

    private static MotionEvent move(int device, MotionEvent.PointerCoords sticks) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {sticks}, 0, 0, 1f, 1f,
                device, 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Attaching the InputDevice through the shadow makes the event's getDevice give the pad
        // with the motion ranges it was built with.
        shadowOf(move).setDevice(InputDevice.getDevice(device));
        return move;
    }

    /** The input service reports the devices present, each id with its generation; -1 is always there. */
    private static void inputServiceReports(int... idsAndGenerations) {
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "onInputDevicesChanged",
                ReflectionHelpers.ClassParameter.from(int[].class, idsAndGenerations));
        // Runs whatever the device change posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPadThatChangesStaysConnectedUntilRemoved() {
        long now = SystemClock.uptimeMillis();
        game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B, 0, 0, PAD, 0, 0,
                InputDevice.SOURCE_GAMEPAD));
        UnityPlayer.messages.clear();
        // Pad 7 reappears with generation 1, a changed device; no message is expected, so it is
        // neither re-announced nor treated as gone.
        inputServiceReports(VIRTUAL_KEYBOARD, 0, PAD, 1);
        assertEquals(List.of(), UnityPlayer.messages);
        // With pad 7 absent from the report, the one expected message is its connection message
        // with connecting false.
        inputServiceReports(VIRTUAL_KEYBOARD, 0);
        assertEquals(List.of(CONNECTED.replace("true", "false")), UnityPlayer.messages);
    }
}
