/*
 * Tests the FDGamepad driver over Bluetooth LE. scan() starts connectGamepad and waits for the
 * scan callback the driver registers from another thread. connect() then feeds an advertisement,
 * takes the GATT the driver opened, offers the report service and reports the link up.
 * notifyReport() hands raw frames to the driver's GATT callback. Listener calls are collected as
 * text in heard, whose exact contents each test asserts.
 */
package com.tormeren.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shadowed Bluetooth adapter, device and GATT link stand in for the gamepad. */
@RunWith(RobolectricTestRunner.class)
public class FDGamepadTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
    private final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
    /**
     * The driver receives pad frames on this characteristic; connect() puts it, with a CCCD
     * descriptor, in the service the driver discovers, and notifyReport() sets its value.
     */
    private final BluetoothGattCharacteristic reports = new BluetoothGattCharacteristic(FDConst.READ_CHAR_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final List<String> heard = new ArrayList<>();
    private final FDGamepad gamepad = new FDGamepad(context);
    private BluetoothGatt gatt;

    /** Starts a connect and returns the scan callback once the driver's scan thread has started it. */
    private BluetoothAdapter.LeScanCallback scan() throws InterruptedException {
        shadowOf(adapter).setEnabled(true);
        shadowOf(device).setName("X9 Pro");
        gamepad.valueChangedHandler = new FDEventStateListener() {
            @Override
            public void valueChangedHandler(boolean connected) {
                heard.add("connected " + connected);
            }

            @Override
            public void value_Gamepad_Version(String version) {
                heard.add("version " + version);
            }

            @Override
            public void modeListenerHandler(String gamepadName, int mode) {
            }
        };
        gamepad.connectGamepad();
        // Polls up to 200 times, 10 ms apart (about two seconds), because the driver starts the
        // scan on another thread.
        for (int i = 0; i < 200 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(10);
        }
        return shadowOf(adapter).getSingleLeScanCallback();
    }

    /** The pad advertises, the link comes up and its services are found. */
    private void connect(BluetoothAdapter.LeScanCallback callback) {
        // The byte after the 1 is the flags byte the driver needs before it connects (see the
        // short-record test).
        callback.onLeScan(device, -40, new byte[] {2, 1, 6});
        shadowOf(Looper.getMainLooper()).idle();
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(FDConst.RX_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        reports.addDescriptor(new BluetoothGattDescriptor(FDConst.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(reports);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(ADDRESS);
        // Advances the main looper's clock by 1.1 s, so work the driver posted with a delay up to
        // that long runs; by then the listener has heard the connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private void notifyReport(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low eight bits, so 228 becomes -28 and 0xAC becomes -84 in the
            // frame.
            frame[i] = (byte) bytes[i];
        }
        reports.setValue(frame);
        // Calls the callback the driver gave the GATT directly, as a notification of the
        // characteristic from the pad would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reports);
    }

    @After
    public void stopHeartbeat() {
        // JUnit runs this after every test, failed ones included, so each test ends with the
        // driver's onDestroy.
        gamepad.onDestroy();
    }

    @Test
    public void reportFromTheConnectedPadReachesTheButtonAndAxisListeners() throws InterruptedException {
        gamepad.buttonEventHandler = (button, value, pressed) -> heard.add(button.code + " " + value + " " + pressed);
        gamepad.axisEventHandler = (pad, x, y) -> heard.add(pad.code + " " + x + " " + y);
        connect(scan());
        assertEquals(List.of("connected true"), heard);

        // Left stick at X 228, Y 128 (centre 128), everything else centred; A (byte 4 bit 0x10) down.
        notifyReport(228, 128, 128, 128, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // One report gives the button event first, then the left stick, then the right stick at
        // (0.0, 0.0) from its centred bytes.
        assertEquals(List.of("connected true", "BTN_A 1 true", "DPAD_THUMBSTICK_L 0.875 0.0",
                "DPAD_THUMBSTICK_R 0.0 0.0"), heard);
        assertTrue(gamepad.buttonA.pressed);
    }

    /** A pad that did not link within 3 seconds is let go when another pad is connected. */
    @Test
    public void aPadThatDidNotLinkIsClosedWhenTheNextIsTried() throws InterruptedException {
        scan().onLeScan(device, -40, new byte[] {2, 1, 6});
        // Three seconds of main looper time pass with no notifyConnection, so the first link never
        // comes up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BluetoothGatt first = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("X9 Pro");
        scan().onLeScan(other, -40, new byte[] {2, 1, 6});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(other).getBluetoothGatts().size());
        assertTrue(shadowOf(first).isClosed());
    }

    @Test
    public void shortRecordsAndFramesAreNotReadPastTheirEnd() throws InterruptedException {
        BluetoothAdapter.LeScanCallback callback = scan();
        // The only byte equal to 1 is the last: no flags byte follows, so the pad is not ready.
        callback.onLeScan(device, -40, new byte[] {5, 1});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());

        // The same scan callback then connects the pad normally, so the short record did not end
        // the scan.
        connect(callback);
        // This four-byte frame starts like the status frame below; it must add nothing to heard
        // and throw nothing.
        notifyReport(0xAC, 0xC0, 0, 0);
        int[] status = new int[20];
        status[0] = 0xAC;
        status[1] = 0xC0;
        status[16] = 0x91;
        status[17] = 0x23;
        notifyReport(status);
        assertEquals(List.of("connected true", "version 9.1.2.3"), heard);
        assertEquals("9.1.2.3", gamepad.getGamepadVersion());
    }
}
