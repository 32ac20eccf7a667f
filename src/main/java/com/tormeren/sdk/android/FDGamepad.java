/*
 * Connects to a Bluetooth LE gamepad, decodes its notification reports and turns them into button,
 * stick, trigger, motion, keyboard-mouse and mode callbacks on the public listener fields.
 * connectGamepad picks a route: the system profile proxy when FDConst reports an input device, a
 * fallback over bonded devices, or an LE scan of up to 8 seconds. Each route that finds a device
 * calls connectBluetooth, which opens GATT with a 3 second timeout. After connection, service
 * discovery enables notifications on the RX service, starts a short run of keep-alive writes, and
 * reads or requests the firmware version. Each notification then flows through onUpdateKeyValue
 * into the gamepad or keyboard-mouse decoders. Connection flags and the device name are shared
 * between the constructing thread's Looper, worker threads for scanning and heartbeats, and the
 * GATT callback thread.
 */
package com.tormeren.sdk.android;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The no-argument Handlers created as fields bind to the Looper of the thread running the
 * constructor, so an instance must be created on a thread that has one, usually the main thread.
 * Every posted timeout, toast, heartbeat send and deferred connect or disconnect later runs there.
 */
@SuppressLint("MissingPermission")
public class FDGamepad
{
    /** 连接状态 */
    public FDEventStateListener valueChangedHandler;

    /** 按键事件 */
    public FDEventButtonListener buttonEventHandler;

    /** 左摇杆 范围 0-255 ,右摇杠 范围 0-255,摇杆值范围  0-255 */
    public FDEventAxisListener_255 axisEventHandler_255;

    /** 运动数据 */
    public FDEventMotionListener mouseEventHandler;

    /** 左摇杆: -1~1 右摇杆: -1~1 */
    public FDEventAxisListener axisEventHandler;

    /** 扳机线性按键[0-255] */
    public FDEventLinearListener linearChangedHandler;

    /** 切换模式的事件 */
    public FDEventModeListener modeChangedHandler;


    /**
     * Each button's pressed flag holds the last state updateKey saw. updateKey compares against
     * it, so buttonEventHandler hears only presses and releases, never repeats of an unchanged
     * state.
     */
    public FDGamepadButton buttonThumbL;
    public FDGamepadButton buttonThumbR;
    public FDGamepadButton buttonStart;
    public FDGamepadButton buttonA;
    public FDGamepadButton buttonB;
    public FDGamepadButton buttonX;
    public FDGamepadButton buttonY;
    public FDGamepadButton buttonLT;
    public FDGamepadButton buttonRT;
    public FDGamepadButton buttonLB;
    public FDGamepadButton buttonRB;

    /**
     * Receives, per keyboard-mouse report, only the key codes whose state changed since the
     * previous report; the list is empty when nothing changed.
     */
    public FDEventKM_KeyListener keyBoardMouseEventHandler;

    public FDGamepadButton buttonSelect = null;

    public FDGamepadButton buttonBack = null;
    public FDGamepadButton buttonHome = null;

    public FDGamepadButton buttonMenu = null;

    public FDGamepadButton buttonM1 = null;
    public FDGamepadButton buttonM2 = null;
    public FDGamepadButton buttonM3 = null;
    public FDGamepadButton buttonM4 = null;
    public FDGamepadButton buttonM5 = null;
    public FDGamepadButton buttonM6 = null;
    public FDGamepadButton buttonC = null;
    public FDGamepadButton buttonZ = null;

    /**
     * updateKey drives its up, down, left and right buttons from the low four bits of the first
     * key byte, exactly like the other buttons.
     */
    public FDGamepadDirectionPad dpad;
    public FDGamepadDirectionPad leftStick;
    public FDGamepadDirectionPad rightStick;

    /**
     * Only updateLinearKey updates this pad, and only for the name-matched models; for other
     * devices it keeps the value it was created with.
     */
    public FDGamepadDirectionPad sStick;

    private final Context mContext;
    /**
     * Set true once a GATT connection is established and its object assigned. While true,
     * connectGamepad, scanning and scan results start no new connection, and the heartbeat writes
     * only while it stays true.
     */
    private boolean isX9Connected = false;

    /**
     * Carries the 3 second connect timeouts, the staggered steps after service discovery and the
     * posted disconnect, so all of these run on the constructing thread rather than on a GATT or
     * worker thread.
     */
    private final Handler mEventHandler = new Handler();

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Moves from DISCONNECTED to CONNECTING in connectBluetooth and to CONNECTED in the GATT
     * callback. The timeouts, the scan start and the scan callbacks all test it.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * Becomes true only in enableTXNotification, after the notification descriptor write is
     * issued. sendDataToBlueTooth and the heartbeat do nothing while it is false, and
     * disconnectBluetooth and close both clear it.
     */
    private boolean isUartEnable = false;// 发送数据使能
    /**
     * One buffer reused by every heartbeat write; all three bytes are filled anew before each
     * send.
     */
    private final byte[] hb_buf = new byte[3];

    /**
     * Empty until the GATT connection comes up, and while it is empty onUpdateKeyValue drops every
     * input report. Its substrings also select the trigger handling and the heartbeat's second
     * byte.
     */
    private String mGamepadName = "";

    /**
     * Reset to true on each new connection so that the first header report of that connection, and
     * only that one, reports its mode byte.
     */
    private boolean isFirstCheckMode = true;

    private BluetoothGatt mBluetoothGatt;
    /**
     * Address of the GATT object held in mBluetoothGatt. connectBluetooth reuses that object only
     * when asked for this same address, and close sets it to null to force a fresh connectGatt
     * next time.
     */
    private String mBluetoothDeviceAddress;

    /**
     * Candidate bonded devices, tried head first. A connect timeout removes the head and tries the
     * next one, and a successful connection clears the list.
     */
    private final List<BluetoothDevice> devicesPendingToConnect = new ArrayList<>(1);
    /**
     * Dead-zone radius on the centred scale of -128 to 127 used by the stick and trigger-stick
     * code; a combined deflection of 20 or less reports 0.
     */
    private static final int JOYSTICK_XY_BLE_THREDHOLD = 20;

    /**
     * Shows text passed through showMessage as a long Toast on the constructing thread. Returning
     * false lets the Handler's own handleMessage run as well, which does nothing here.
     */
    private final Handler mSelfHandler = new Handler(new Handler.Callback()
    {
        @SuppressLint("ShowToast")
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.obj != null)
            {
                Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG)
                        .show();
            }
            return false;
        }
    });

    // 连接状态
    private static final int STATE_DISCONNECTED = 0;
    /**
     * While CONNECTING, scan results ignore further devices; this state also marks the window that
     * the 3 second timeout in connectBluetooth checks.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * The element objects exist before any Bluetooth call, so listeners can hold them at once. If
     * the system has no Bluetooth service, the adapter stays null and connectGamepad only reports
     * false.
     */
    public FDGamepad(Context context)
    {
        this.mContext = context;
        initGamepad();
        initBleClient();
    }

    /**
     * 连接手柄
     */
    public void connectGamepad()
    {
        if (mBluetoothAdapter != null)
        {
            // With Bluetooth switched off the listener hears false, and no scan, proxy or bonded
            // attempt starts.
            if (!mBluetoothAdapter.isEnabled())
            {
                if (valueChangedHandler != null)
                {
                    valueChangedHandler.valueChangedHandler(false);
                }
                return;
            }
            // Already linked or already enabled for data: return without any callback, so repeated
            // calls do not restart the connection.
            if (isX9Connected || isUartEnable)
            {
                return;
            }

            // When FDConst reports an input device on the system, the profile proxy is asked for
            // connected devices first. Its callback can fall back to bonded devices or to a scan.
            if (FDConst.hasInputDevice(mContext))
            {
                getProfileProxy();
                return;
            }
            scanBleDevice(); // 扫描设备
        }
        else
        {
            if (valueChangedHandler != null)
            {
                valueChangedHandler.valueChangedHandler(false);
            }
        }
    }

    /**
     * 断开连接
     */
    public void disconnectGamepad()
    {
        // The disconnect is posted to the looper thread and keeps the GATT object, so a later
        // connection to the same address can reuse it; destroyBleClient instead runs the
        // disconnect directly.
        disconnectBleClient();
    }

    /**
     * Calling this again replaces every element object, so references a caller took earlier no
     * longer receive updates from updateKey, updateJoystick or updateLinearKey.
     */
    public void initGamepad()
    {
        this.buttonThumbL = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_THUMBL);
        this.buttonThumbR = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_THUMBR);

        this.buttonSelect = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_SELECT);
        this.buttonStart = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_START);

        this.buttonA = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_A);
        this.buttonB = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_B);
        this.buttonX = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_X);
        this.buttonY = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_Y);
        this.buttonLT = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_LT);
        this.buttonRT = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_RT);
        this.buttonLB = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_LB);
        this.buttonRB = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_RB);

        this.buttonBack = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_BACK);
        this.buttonMenu = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_MENU);
        this.buttonHome = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_HOME);

        this.buttonC = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_C);
        this.buttonZ = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_Z);

        this.buttonM1 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M1);
        this.buttonM2 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M2);
        this.buttonM3 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M3);
        this.buttonM4 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M4);
        this.buttonM5 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M5);
        this.buttonM6 = new FDGamepadButton(FDGamepadElement.KeyCode.BTN_M6);

        this.dpad = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_CROSS_KEY);
        this.leftStick = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_THUMBSTICK_L);
        this.rightStick = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_THUMBSTICK_R);

        this.sStick = new FDGamepadDirectionPad(FDGamepadElement.KeyCode.DPAD_THUMBSTICK_S);
    }

    public void onDestroy()
    {
        // Besides disconnecting, this sets isFinish, which nothing in this class clears, so
        // heartbeat loops started afterwards stop at their first check.
        destroyBleClient();
    }

    /**
     * Routes the text through mSelfHandler so the Toast appears on the constructing thread, even
     * when called from a GATT callback thread.
     */
    private void showMessage(String msg)
    {
        Message message = new Message();
        message.obj = msg;
        message.what = 0;
        mSelfHandler.sendMessage(message);
    }

    /**
     * Public and also called by the constructor. It only refreshes mBluetoothAdapter, leaving it
     * unchanged when the system returns no BluetoothManager.
     */
    public void initBleClient()
    {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null)
        {
            return;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public void destroyBleClient()
    {
        disconnectBluetooth();
        // Set after the disconnect request, so a running heartbeat loop exits at its next check,
        // before its next sleep.
        isFinish = true;
    }

    /**
     * Background loop that requests one keep-alive write per second on the looper thread. It ends
     * once isFinish is set, the link is down or commandIndex reaches 0; with commandIndex at 5,
     * that is about five writes per connection. The check runs before each sleep, so one last empty
     * message can still be sent after commandIndex reaches 0. sendCommandUART ignores it.
     */
    private void sendHeartBeatData()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    if (isFinish || commandIndex <= 0 || !isUartEnable)
                    {
                        return;
                    }
                    try
                    {
                        // The sleep comes before the send, so the first keep-alive goes out about
                        // one second after notifications were enabled. An interrupt is only
                        // printed, and the loop carries on.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    mCommandHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    public void disconnectBleClient()
    {
        mEventHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                disconnectBluetooth();
            }
        });
    }

    /**
     * The connection-state check runs on the new worker thread, not at call time, so a connection
     * that starts between the call and the thread's start still cancels the scan.
     */
    public void scanBleDevice()
    {
        if (mBluetoothAdapter == null)
        {
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isX9Connected || mConnectionState != STATE_DISCONNECTED)
                {
                    return;
                }
                scanBluetoothRemoteDevices();
            }
        }).start();
    }

    public void cancelScanRemoteDevice()
    {
        // Stops the LE scan and cancels the 8 second timeout, so valueChangedHandler does not
        // later hear false for this scan. It does nothing while Bluetooth is off.
        stopScanBlueToothDevices();
    }

    /**
     * Returns false for a null adapter, a disabled adapter, or any exception thrown by isEnabled,
     * so callers never see that exception.
     */
    @SuppressLint("MissingPermission")
    // 蓝牙适配器可用
    private boolean checkBleEnable()
    {
        boolean bResult = false;
        try
        {
            // 判断蓝牙是否打开
            if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled())
            {
                bResult = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bResult;
    }


    /**
     * A message sent here restarts an LE scan on the constructing thread. The 8 second stop task
     * is also posted on this Handler, which is why stopScanBlueToothDevices removes it from here.
     */
    private final Handler mBleScanHandler = new Handler()
    {
        public void handleMessage(Message m)
        {
            scanBluetoothRemoteDevices();
        }
    };

    /**
     * Runs 8 seconds after a scan starts unless removed first. Reaching it means no ready device
     * was found, so the listener hears false before the scan stops.
     */
    private final Runnable mStopScanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (valueChangedHandler != null)
            {
                valueChangedHandler.valueChangedHandler(false);
            }
            stopScanBlueToothDevices();
        }
    };

    @SuppressLint("MissingPermission")
    private void scanBluetoothRemoteDevices()
    {
        // The scan and its timeout start only when the adapter does not report discovery in
        // progress; otherwise the call does nothing and no false callback follows.
        if (!mBluetoothAdapter.isDiscovering())
        {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            mBleScanHandler.postDelayed(mStopScanRunnable, 8000);
        }
    }

    private void stopScanBlueToothDevices()
    {
        if (!checkBleEnable())
        {
            return;
        }

        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mBleScanHandler.removeCallbacks(mStopScanRunnable);
    }

    /**
     * Runs for each advertisement. A device qualifies only if FDConst.isFDMDevice accepts its
     * name, no connection is in progress, and its record passes checkRemoteDeviceReady. The first
     * qualifying device stops the scan and is handed to mHandlerRemoteConnect.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord)
        {
            if (device != null)
            {
                if (FDConst.isFDMDevice(device.getName()))
                { // 筛选出手柄设备
                    if (!isX9Connected
                            && mConnectionState != STATE_CONNECTING)
                    {
                        if (checkRemoteDeviceReady(scanRecord))
                        {
                            // Stopping here also removes the 8 second timeout, so a found device
                            // never produces a false callback.
                            stopScanBlueToothDevices();// 已搜索到，不再继续搜索
                            Message message = new Message();
                            message.obj = device;
                            mHandlerRemoteConnect.sendMessage(message);
                        }
                    }
                }
            }
        }
    };

    /**
     * Checks the state again on the looper thread because several advertisements can be queued
     * before the scan stops. The first message sets CONNECTING inside connectBluetooth, and later
     * ones are then skipped.
     */
    private final Handler mHandlerRemoteConnect = new Handler()
    {
        public void handleMessage(Message m)
        {
            if (m != null && m.obj != null
                    && m.obj instanceof BluetoothDevice)
            {
                if (!isX9Connected
                        && mConnectionState != STATE_CONNECTING)
                {
                    BluetoothDevice device = (BluetoothDevice) m.obj;
                    connectBluetooth(device.getAddress());
                }
            }
        }
    };

    /**
     * Finds the first byte equal to 1 anywhere in the record; the result is true when the byte
     * after it has bit 0x01 or 0x02 set. Example: a record beginning 0x02, 0x01, 0x06 matches at
     * its second byte, and 0x06 has bit 0x02 set, so the result is true. A null record, or no 1
     * before the last byte, gives false.
     */
    private boolean checkRemoteDeviceReady(byte[] scanRecord)
    {
        boolean isReady = false;
        if (scanRecord != null)
        {
            for (int i = 0; i + 1 < scanRecord.length; i++)
            {
                if (scanRecord[i] == 1)
                {
                    // 只判断第一个标志字节
                    isReady = (((scanRecord[i + 1] & 0xFF) & 0x01) > 0)
                            || (((scanRecord[i + 1] & 0xFF) & 0x02) > 0);
                    break;
                }
            }
        }
        return isReady;
    }

    /**
     * last_peripheralType holds the value last sent to modeChangedHandler. Flag_Type_20 comes from
     * header reports and Flag_Type_14 from input reports; each is 0 or 1 and keeps its value
     * across reports that do not set it.
     */
    private int last_peripheralType = 0;
    private int peripheralType = 0;
    private int Flag_Type_14 = 0;
    private int Flag_Type_20 = 0;

    /**
     * Entry point for every notification; reports of three bytes or fewer are ignored. A report
     * starting 0xAC 0xC0 is a header: it can carry a version, sets Flag_Type_20 and, once per
     * connection, reports the mode. Other 20-byte reports ending 0xFE 0x00, and all 14-byte
     * reports, are input for the gamepad or keyboard-mouse decoder. The peripheral type is then
     * recomputed for every report longer than three bytes.
     */
    private void onUpdateKeyValue(byte[] data)
    {
        if (data.length > 3)
        {
            if (((data[0] & 0xFF) == 0xAC) && ((data[1] & 0xFF) == 0xC0))
            {
                // The version is taken from the header only in the single-characteristic layout,
                // where readDeviceFirmwareVersion sends a request instead of reading a
                // characteristic. Length above 17 guarantees bytes 16 and 17 exist, and a 20-byte
                // header passes both this block and the next.
                BluetoothGattService gattService = mBluetoothGatt.getService(FDConst.RX_SERVICE_UUID);
                if (gattService != null)
                {
                    List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                    if (characteristics.size() == 1 && data.length > 17)
                    {
                        byte v1 = data[16];
                        byte v2 = data[17];
                        // Each byte gives two digits, its high and low nibble; for example, bytes
                        // 0x12 and 0x34 give 1.2.3.4.
                        String version = String.format(Locale.getDefault(), "%d.%d.%d.%d", ((v1 & 0xFF) >> 4), (v1 & 0x0f), ((v2 & 0xFF) >> 4), (v2 & 0x0f));
                        FDConst.GamepadVersion = version;
                        if (valueChangedHandler != null)
                        {
                            valueChangedHandler.value_Gamepad_Version(version);
                        }
                    }
                }
            }

            if (data.length == 20)
            {
                if (((data[0] & 0xFF) == 0xAC) && ((data[1] & 0xFF) == 0xC0))
                {

                    // Either bit 0x40 or bit 0x04 of byte 9 in the header sets the flag to 1;
                    // neither bit sets it back to 0.
                    if ((data[9] & 0x40) != 0 || (data[9] & 0x04) != 0)
                    {
                        Flag_Type_20 = 1;
                    }
                    else
                    {
                        Flag_Type_20 = 0;
                    }


                    // Only a mode byte of 0 to 3 reaches the listener. Any other value still
                    // clears isFirstCheckMode, so that connection reports no mode at all.
                    if (isFirstCheckMode)
                    {
                        if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null)
                        {
                            isFirstCheckMode = false;
                            mGamepadName = mBluetoothGatt.getDevice().getName();
                            if ((data[11] & 0xFF) == 0x00)
                            {
                                if (valueChangedHandler != null) valueChangedHandler.modeListenerHandler(mGamepadName, 0);
                            }
                            else if ((data[11] & 0xFF) == 0x01)
                            {
                                if (valueChangedHandler != null) valueChangedHandler.modeListenerHandler(mGamepadName, 1);
                            }
                            else if ((data[11] & 0xFF) == 0x02)
                            {
                                if (valueChangedHandler != null) valueChangedHandler.modeListenerHandler(mGamepadName, 2);
                            }
                            else if ((data[11] & 0xFF) == 0x03)
                            {
                                if (valueChangedHandler != null) valueChangedHandler.modeListenerHandler(mGamepadName, 3);
                            }
                        }
                    }
                }
                else
                {
                    // A 20-byte report that is not a header counts as input only with trailing
                    // bytes 0xFE 0x00; its first 14 bytes use the same layout as a 14-byte report.
                    if ((data[18] & 0xFF) == 0xFE && (data[19] & 0xFF) == 0x00)
                    {
                        if (mGamepadName != null && mGamepadName.length() > 0)
                        {
                            // Bit 0x80 of byte 9 selects keyboard-mouse decoding, except for names
                            // matching the two substring pairs, which always use gamepad decoding.
                            // The chosen path also sets Flag_Type_14.
                            if ((data[9] & 0x80) == 0x80)
                            {
                                if ((mGamepadName.toLowerCase().contains("apex") && mGamepadName.toLowerCase().contains("2")) || (mGamepadName.toLowerCase().contains("wee") && mGamepadName.toLowerCase().contains("3")))
                                {
                                    Flag_Type_14 = 0;
                                    dealData_GP(data);
                                }
                                else
                                {
                                    Flag_Type_14 = 1;
                                    dealData_KM(data);
                                }
                            }
                            else
                            {
                                Flag_Type_14 = 0;
                                dealData_GP(data);
                            }
                        }
                    }
                }
            }
            else if (data.length == 14)
            {
                // Same routing as for a 20-byte input report, without the trailer check.
                if (mGamepadName != null && mGamepadName.length() > 0)
                {
                    if ((data[9] & 0x80) == 0x80)
                    {
                        if ((mGamepadName.toLowerCase().contains("apex") && mGamepadName.toLowerCase().contains("2")) || (mGamepadName.toLowerCase().contains("wee") && mGamepadName.toLowerCase().contains("3")))
                        {
                            Flag_Type_14 = 0;
                            dealData_GP(data);
                        }
                        else
                        {
                            Flag_Type_14 = 1;
                            dealData_KM(data);
                        }
                    }
                    else
                    {
                        Flag_Type_14 = 0;
                        dealData_GP(data);
                    }
                }
            }

            // Since both flags are only ever 0 or 1, the result is 1 whenever either one is 1:
            // equal flags copy their shared value, and differing flags pick the one that is 1.
            // Example: a header flag of 0 with a keyboard-mouse input report gives 1.
            if (Flag_Type_20 == Flag_Type_14)
            {
                peripheralType = Flag_Type_14;
            }
            else
            {
                if (Flag_Type_14 > 0)
                {
                    peripheralType = Flag_Type_14;
                }
                else if (Flag_Type_20 > 0)
                {
                    peripheralType = Flag_Type_20;
                }
            }

            // The listener hears only changes. Because last_peripheralType starts at 0, a
            // connection that stays at type 0 never calls it.
            if (last_peripheralType != peripheralType)
            {
                last_peripheralType = peripheralType;
                if (modeChangedHandler != null)
                {
                    modeChangedHandler.modeChangedHandler(peripheralType);
                }
            }
        }
    }

    /**
     * Gamepad report layout: bytes 0 to 3 are the left and right stick axes, 4, 5, 8 and 9 are
     * button bits, 6 and 7 are trigger values, and 11 to 13 go to the motion listener. Buttons are
     * processed before sticks and triggers.
     */
    private void dealData_GP(byte[] data)
    {
        updateKey(data[4], data[5], data[8], data[9]);
        updateJoystick(data[0], data[1], data[2], data[3]);
        updateLinearKey(data[6], data[7]);
        if (mouseEventHandler != null)
        {
            // These bytes are passed signed, so values of 0x80 and above arrive negative.
            mouseEventHandler.motionEventHandler((data[11]), data[12], data[13]);
        }
    }

    /**
     * Key codes held down in the previous keyboard-mouse report; this is the baseline for the next
     * diff.
     */
    private final List<Integer> last_list_km_key = new ArrayList<>();

    /**
     * Builds the set of codes held in this report from the five key bytes and the bits of bytes 8
     * and 9, then compares it with the previous set. Codes that vanished become release entries,
     * new codes become press entries, and codes present in both are left out.
     */
    private void dealData_KM(byte[] data)
    {
        List<Integer> list_km_key = new ArrayList<>();
        // 数据统一转变为无符号数据
        int unsign_keys1 = (data[1] & 0xFF);
        int unsign_keys2 = (data[2] & 0xFF);
        int unsign_keys3 = (data[3] & 0xFF);
        int unsign_keys4 = (data[4] & 0xFF);
        int unsign_keys5 = (data[5] & 0xFF);
        int unsign_keys11 = (data[11] & 0xFF);
        int unsign_keys12 = (data[12] & 0xFF);
        int unsign_keys13 = (data[13] & 0xFF);


        // A key byte of 0 means an empty slot; non-zero slots are added from byte 5 down to byte
        // 1.
        if (unsign_keys5 != 0x00)
        {
            list_km_key.add(unsign_keys5);
        }
        if (unsign_keys4 != 0x00)
        {
            list_km_key.add(unsign_keys4);
        }
        if (unsign_keys3 != 0x00)
        {
            list_km_key.add(unsign_keys3);
        }
        if (unsign_keys2 != 0x00)
        {
            list_km_key.add(unsign_keys2);
        }
        if (unsign_keys1 != 0x00)
        {
            list_km_key.add(unsign_keys1);
        }
        // Each of the eight bits of byte 8 adds a fixed code between 108 and 115.
        if ((data[8] & 0x01) != 0x00)
        {
            list_km_key.add(109);
        }
        if ((data[8] & 0x02) != 0x00)
        {
            list_km_key.add(108);
        }
        if ((data[8] & 0x04) != 0x00)
        {
            list_km_key.add(111);
        }
        if ((data[8] & 0x08) != 0x00)
        {
            list_km_key.add(110);
        }
        if ((data[8] & 0x10) != 0x00)
        {
            list_km_key.add(113);
        }
        if ((data[8] & 0x20) != 0x00)
        {
            list_km_key.add(112);
        }
        if ((data[8] & 0x40) != 0x00)
        {
            list_km_key.add(115);
        }
        if ((data[8] & 0x80) != 0x00)
        {
            list_km_key.add(114);
        }
        // dealData_KM is only called with this bit set, so the seven bit tests below run for every
        // report that reaches here; each adds a code from 100 to 106.
        if ((data[9] & 0x80) != 0x00)
        {
            if ((data[9] & 0x01) != 0x00)
            {
                list_km_key.add(100);
            }
            if ((data[9] & 0x04) != 0x00)
            {
                list_km_key.add(102);
            }
            if ((data[9] & 0x02) != 0x00)
            {
                list_km_key.add(101);
            }
            if ((data[9] & 0x10) != 0x00)
            {
                list_km_key.add(103);
            }
            if ((data[9] & 0x08) != 0x00)
            {
                list_km_key.add(104);
            }
            if ((data[9] & 0x20) != 0x00)
            {
                list_km_key.add(105);
            }
            if ((data[9] & 0x40) != 0x00)
            {
                list_km_key.add(106);
            }
        }
        List<FDKMButton> list_keys = new ArrayList<>();

        // Releases are collected before presses. Example: previous [4, 109] and current [4, 5]
        // give a release for 109 and a press for 5, while 4 produces nothing.
        for (int j = 0; j < last_list_km_key.size(); j++)
        {
            int index = list_km_key.indexOf(last_list_km_key.get(j));
            if (index == -1)
            {
                FDKMButton button = new FDKMButton();
                button.setKeyId(last_list_km_key.get(j));
                button.setPressed(false);
                button.setComment(isCommonKey(last_list_km_key.get(j)));
                list_keys.add(button);

            }
        }
        for (int i = 0; i < list_km_key.size(); i++)
        {
            int index = last_list_km_key.indexOf(list_km_key.get(i));
            if (index == -1)
            {
                FDKMButton button = new FDKMButton();
                button.setKeyId(list_km_key.get(i));
                button.setPressed(true);
                button.setComment(isCommonKey(list_km_key.get(i)));
                list_keys.add(button);
            }
        }

        // Called for every keyboard-mouse report, even when list_keys is empty.
        if (keyBoardMouseEventHandler != null)
        {
            keyBoardMouseEventHandler.keyBoardMouseEventHandler(list_keys);
        }

        // The baseline is replaced after the listener call, so the next report is compared with
        // this one.
        last_list_km_key.clear();
        last_list_km_key.addAll(list_km_key);


        if (mouseEventHandler != null)
        {
            mouseEventHandler.motionEventHandler(unsign_keys11, unsign_keys12, unsign_keys13);
        }
    }

    /**
     * Returns false for codes 0x64 to 0x6A and 0x6C to 0x6F, that is 100 to 106 and 108 to 111.
     * Everything else returns true, including 107 and 112 to 115. Example: 113 falls through to
     * the default and gives true.
     */
    private boolean isCommonKey(int keyId)
    {
        switch (keyId)
        {
            case 0x64:
            case 0x65:
            case 0x66:
            case 0x67:
            case 0x68:
            case 0x69:
            case 0x6A:
            case 0x6C:
            case 0x6D:
            case 0x6E:
            case 0x6F:
                return false;
            default:
                return true;
        }
    }

    /**
     * For the name-matched models the two trigger bytes act as a third stick: raw values go to
     * axisEventHandler_255, then the dead zone and scaling from updateJoystick produce sStick
     * values. Other models send the raw 0 to 255 values to linearChangedHandler instead, and
     * sStick is left untouched.
     */
    private void updateLinearKey(int linearX, int linearY)
    {
        // Bytes arrive sign-extended, so masking restores the range 0 to 255; a byte of 0xC8
        // arrives as -56 and becomes 200.
        linearX = linearX & 0xFF;
        linearY = linearY & 0xFF;


        if ((mGamepadName.toLowerCase().contains("apex") && mGamepadName.toLowerCase().contains("2")) || (mGamepadName.toLowerCase().contains("wee") && mGamepadName.toLowerCase().contains("3")))
        {
            if (axisEventHandler_255 != null)
            {
                axisEventHandler_255.axisChangedHandler(sStick, linearX, linearY);
            }

            // 128 is the centre, so 0 to 255 maps to -128 to 127.
            float xPos = linearX - 128; // x轴
            float yPos = linearY - 128; // y轴

            int distance = (int) Math.sqrt(xPos * xPos + yPos * yPos);
            int newX = 0, newY = 0;
            float threshold = JOYSTICK_XY_BLE_THREDHOLD / 1.0f;
            if (distance > JOYSTICK_XY_BLE_THREDHOLD)
            {
                // Scaling both axes by (distance - 20) / distance removes the dead zone while
                // keeping the direction. The 1.4 gain then lets the output reach the 127 cap
                // before full travel.
                newX = (int) (xPos * (distance - threshold) / distance);
                newY = (int) (yPos * (distance - threshold) / distance);
                newX = (int) ((float) newX * 1.4f);
                newY = (int) ((float) newY * 1.4f);
                newX = int2byte(newX);
                newY = int2byte(newY);
            }

            // Dividing by 128 gives about -0.992 to 0.992, since int2byte caps values at ±127.
            float vx = (float) newX / 128;
            float vy = (float) newY / 128;

            sStick.onValueChanged(vx, vy);
            if (axisEventHandler != null)
            {
                axisEventHandler.axisChangedHandler(sStick, vx, vy);
            }
        }
        else
        {
            if (linearChangedHandler != null)
            {
                linearChangedHandler.linearChangedHandler(linearX, linearY);
            }
        }
    }

    /**
     * Parameters are sign-extended bytes, but testing a single bit of 0x80 or lower still works:
     * byte 0x90 arrives as -112, and -112 & 0x80 is 0x80. Each button's bit is compared with its
     * pressed flag, and the flag is updated before buttonEventHandler is told.
     */
    private void updateKey(int keys1, int keys2, int keys3, int keys4)
    {
        // 扳机键左
        if ((keys2 & 0x10) != 0)
        {
            // Only a change from released to pressed updates the button and fires the listener; a
            // bit that stays set in later reports does nothing.
            if (!buttonLT.pressed)
            {
                buttonLT.onValueChanged(1,true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonLT, 1, true);
                }
            }
        }
        else
        {
            if (buttonLT.pressed)
            {
                buttonLT.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonLT, 0, false);
                }
            }
        }

        // L1
        if ((keys2 & 0x04) != 0)
        {
            // Second key byte: 0x01 Y, 0x02 Start, 0x04 LB, 0x08 RB, 0x10 LT, 0x20 RT, 0x40 left
            // thumb, 0x80 right thumb. The order of these blocks sets the order of listener calls
            // when several bits change in one report.
            if (!buttonLB.pressed)
            {
                buttonLB.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonLB, 1,
                            true);
                }
            }
        }
        else
        {
            if (buttonLB.pressed)
            {
                buttonLB.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonLB, 0,
                            false);
                }
            }
        }

        // 扳机键右
        if ((keys2 & 0x20) != 0)
        {
            if (!buttonRT.pressed)
            {
                buttonRT.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonRT, 1, true);
                }
            }
        }
        else
        {
            if (buttonRT.pressed)
            {
                buttonRT.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonRT, 0, false);
                }
            }
        }

        // R1
        if ((keys2 & 0x08) != 0)
        {
            if (!buttonRB.pressed)
            {
                buttonRB.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonRB, 1,
                            true);
                }
            }
        }
        else
        {
            if (buttonRB.pressed)
            {
                buttonRB.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonRB, 0,
                            false);
                }
            }
        }

        // First key byte: bits 0x01, 0x02, 0x04 and 0x08 are dpad up, right, down and left,
        // followed by 0x10 A, 0x20 B, 0x40 Select and 0x80 X.
        if ((keys1 & 0x01) != 0)
        {
            if (!this.dpad.up.pressed)
            {
                this.dpad.up.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(dpad.up, 1, true);
                }
            }
        }
        else
        {
            if (this.dpad.up.pressed)
            {
                dpad.up.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(dpad.up, 0, false);
                }
            }
        }

        if ((keys1 & 0x08) != 0)
        {
            if (!dpad.left.pressed)
            {
                dpad.left.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(dpad.left, 1, true);
                }
            }
        }
        else
        {
            if (dpad.left.pressed)
            {
                dpad.left.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(dpad.left, 0, false);
                }
            }
        }

        // 右
        if ((keys1 & 0x02) != 0)
        {
            if (!dpad.right.pressed)
            {
                dpad.right.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(dpad.right, 1,
                            true);
                }
            }
        }
        else
        {
            if (dpad.right.pressed)
            {
                dpad.right.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(dpad.right, 0,
                            false);
                }
            }
        }

        // 下
        if ((keys1 & 0x04) != 0)
        {
            if (!dpad.down.pressed)
            {
                dpad.down.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(dpad.down, 1, true);
                }
            }
        }
        else
        {
            if (dpad.down.pressed)
            {
                dpad.down.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(dpad.down, 0, false);
                }
            }
        }

        // Y
        if ((keys2 & 0x01) != 0)
        {
            if (!this.buttonY.pressed)
            {
                this.buttonY.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonY, 1, true);
                }
            }
        }
        else
        {
            if (this.buttonY.pressed)
            {
                this.buttonY.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonY, 0, false);
                }
            }
        }

        // X
        if ((keys1 & 0x80) != 0)
        {
            if (!this.buttonX.pressed)
            {
                this.buttonX.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonX, 1, true);
                }
            }
        }
        else
        {
            if (this.buttonX.pressed)
            {
                this.buttonX.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonX, 0, false);
                }
            }
        }

        // A
        if ((keys1 & 0x10) != 0)
        {
            if (!this.buttonA.pressed)
            {
                this.buttonA.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(this.buttonA, 1,
                            true);
                }
            }
        }
        else
        {
            if (this.buttonA.pressed)
            {
                this.buttonA.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(this.buttonA, 0,
                            false);
                }
            }
        }

        // B
        if ((keys1 & 0x20) != 0)
        {
            if (!buttonB.pressed)
            {
                buttonB.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonB, 1, true);
                }
            }
        }
        else
        {
            if (buttonB.pressed)
            {
                buttonB.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonB, 0, false);
                }
            }
        }

        if ((keys1 & 0x40) != 0)
        {
            if (!buttonSelect.pressed)
            {
                buttonSelect.onValueChanged(1,true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonSelect, 1,
                            true);
                }
            }
        }
        else
        {
            if (buttonSelect.pressed)
            {
                buttonSelect.onValueChanged(0,false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonSelect, 0,
                            false);
                }
            }
        }

        if ((keys2 & 0x02) != 0)
        {
            if (!buttonStart.pressed)
            {
                buttonStart.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonStart, 1,
                            true);
                }
            }
        }
        else
        {
            if (buttonStart.pressed)
            {
                buttonStart.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonStart, 0,
                            false);
                }
            }
        }

        if ((keys2 & 0x80) != 0)
        {
            if (!buttonThumbR.pressed)
            {
                buttonThumbR.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonThumbR, 1,
                            true);
                }
            }
        }
        else
        {
            if (buttonThumbR.pressed)
            {
                buttonThumbR.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonThumbR, 0,
                            false);
                }
            }
        }

        if ((keys2 & 0x40) != 0)
        {
            if (!buttonThumbL.pressed)
            {
                buttonThumbL.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonThumbL, 1,
                            true);
                }
            }
        }
        else
        {
            if (buttonThumbL.pressed)
            {
                buttonThumbL.onValueChanged(0,false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonThumbL, 0,
                            false);
                }
            }
        }

        // Third key byte: only 0x01 Menu, 0x08 Home and 0x10 Back are used; its other bits are
        // ignored.
        if ((keys3 & 0x10) != 0)
        {
            if (!buttonBack.pressed)
            {
                buttonBack.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonBack, 1, true);
                }
            }
        }
        else
        {
            if (buttonBack.pressed)
            {
                buttonBack.onValueChanged(0,false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonBack, 0, false);
                }
            }
        }

        // Home
        if ((keys3 & 0x08) != 0)
        {
            if (!buttonHome.pressed)
            {
                buttonHome.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonHome, 1,
                            true);
                }
            }
        }
        else
        {
            if (buttonHome.pressed)
            {
                buttonHome.onValueChanged(0,false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonHome, 0,
                            false);
                }
            }
        }

        if ((keys3 & 0x01) != 0)
        {
            if (!buttonMenu.pressed)
            {
                buttonMenu.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonMenu, 1,
                            true);
                }
            }
        }
        else
        {
            if (buttonMenu.pressed)
            {
                buttonMenu.onValueChanged(0,false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonMenu, 0,
                            false);
                }
            }
        }


        // Fourth key byte: 0x01 C, 0x02 Z, then 0x04 through 0x80 for M1 through M6.
        if ((keys4 & 0x01) != 0)
        {
            if (!buttonC.pressed)
            {
                buttonC.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonC, 1, true);
                }
            }
        }
        else
        {
            if (buttonC.pressed)
            {
                buttonC.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonC, 0, false);
                }
            }
        }
        if ((keys4 & 0x02) != 0)
        {
            if (!buttonZ.pressed)
            {
                buttonZ.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonZ, 1, true);
                }
            }
        }
        else
        {
            if (buttonZ.pressed)
            {
                buttonZ.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonZ, 0, false);
                }
            }
        }

        if ((keys4 & 0x04) != 0)
        {
            if (!buttonM1.pressed)
            {
                buttonM1.onValueChanged(1,true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM1, 1, true);
                }
            }
        }
        else
        {
            if (buttonM1.pressed)
            {
                buttonM1.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM1, 0, false);
                }
            }
        }
        if ((keys4 & 0x08) != 0)
        {
            if (!buttonM2.pressed)
            {
                buttonM2.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM2, 1, true);
                }
            }
        }
        else
        {
            if (buttonM2.pressed)
            {
                buttonM2.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM2, 0, false);
                }
            }
        }
        if ((keys4 & 0x10) != 0)
        {
            if (!buttonM3.pressed)
            {
                buttonM3.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM3, 1, true);
                }
            }
        }
        else
        {
            if (buttonM3.pressed)
            {
                buttonM3.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM3, 0, false);
                }
            }
        }
        if ((keys4 & 0x20) != 0)
        {
            if (!buttonM4.pressed)
            {
                buttonM4.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM4, 1, true);
                }
            }
        }
        else
        {
            if (buttonM4.pressed)
            {
                buttonM4.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM4, 0, false);
                }
            }
        }
        if ((keys4 & 0x40) != 0)
        {
            if (!buttonM5.pressed)
            {
                buttonM5.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM5, 1, true);
                }
            }
        }
        else
        {
            if (buttonM5.pressed)
            {
                buttonM5.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM5, 0, false);
                }
            }
        }
        if ((keys4 & 0x80) != 0)
        {
            if (!buttonM6.pressed)
            {
                buttonM6.onValueChanged(1, true);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM6, 1, true);
                }
            }
        }
        else
        {
            if (buttonM6.pressed)
            {
                buttonM6.onValueChanged(0, false);
                if (buttonEventHandler != null)
                {
                    buttonEventHandler.buttonChangedHandler(buttonM6, 0, false);
                }
            }
        }
    }

    /**
     * Raw 0 to 255 values go to axisEventHandler_255 first. Then each stick is centred, passed
     * through a radial dead zone, scaled, clamped, and sent to its direction pad and to
     * axisEventHandler. The left stick is fully handled before the right.
     */
    private void updateJoystick(int leftX, int leftY, int rightX, int rightY)
    {
        // 处理数据改成无符号数据 0-255
        if (axisEventHandler_255 != null)
        {
            axisEventHandler_255.axisChangedHandler(leftStick, leftX & 0xFF, leftY & 0xFF);
            axisEventHandler_255.axisChangedHandler(rightStick, rightX & 0xFF, rightY & 0xFF);
        }

        leftX = (leftX & 0xFF) - 128;
        leftY = (leftY & 0xFF) - 128;

        rightX = (rightX & 0xFF) - 128;
        rightY = (rightY & 0xFF) - 128;


        // Example: raw X 228 and Y 128 give offsets 100 and 0 and a distance of 100. newX is 100 ×
        // 80 / 100 = 80, and 80 × 1.4 = 112, within the clamp, so vx is 112 / 128 = 0.875. Raw X
        // 140 gives an offset of 12, inside the dead zone, so vx is 0.
        int distance = (int) Math.sqrt(leftX * leftX + leftY * leftY);
        int newX = 0, newY = 0;
        float threshold = JOYSTICK_XY_BLE_THREDHOLD / 1.0f;
        // The dead zone tests the combined distance, so a small offset on one axis still passes
        // when the other is large: offsets 10 and 100 give distance 100 and an X output of 8 × 1.4
        // = 11.
        if (distance > JOYSTICK_XY_BLE_THREDHOLD)
        {
            newX = (int) (leftX * (distance - threshold) / distance);
            newY = (int) (leftY * (distance - threshold) / distance);
            newX = (int) ((float) newX * 1.4f);
            newY = (int) ((float) newY * 1.4f);
            newX = int2byte(newX);
            newY = int2byte(newY);
        }

        float vx = (float) newX / 128;
        float vy = (float) newY / 128;

        leftStick.onValueChanged(vx, vy);
        if (axisEventHandler != null)
        {
            axisEventHandler.axisChangedHandler(leftStick, vx, vy);
        }


        // Same math as the left stick. Example at full deflection: raw 0 gives offset -128, so
        // newX2 is -108; times 1.4 that is -151, clamped to -127, so v2X is -0.992.
        int distance2 = (int) Math.sqrt(rightX * rightX + rightY * rightY);
        int newX2 = 0, newY2 = 0;
        float threshold2 = JOYSTICK_XY_BLE_THREDHOLD / 1.0f;
        if (distance2 > JOYSTICK_XY_BLE_THREDHOLD)
        {
            newX2 = (int) (rightX * (distance2 - threshold2) / distance2);
            newY2 = (int) (rightY * (distance2 - threshold2) / distance2);

            newX2 = (int) ((float) newX2 * 1.4f);
            newY2 = (int) ((float) newY2 * 1.4f);
            newX2 = int2byte(newX2);
            newY2 = int2byte(newY2);
        }

        float v2X = (float) newX2 / 128;
        float v2Y = (float) newY2 / 128;

        rightStick.onValueChanged(v2X, v2Y);
        if (axisEventHandler != null)
        {
            axisEventHandler.axisChangedHandler(rightStick, v2X, v2Y);
        }
    }

    /**
     * Clamps to -127..127 and leaves smaller values unchanged: 149 becomes 127 and -151 becomes
     * -127.
     */
    private int int2byte(int joystick)
    {
        if (Math.abs(joystick) > 127)
        {
            if (joystick > 0)
            {
                joystick = 127;
            }
            else
            {
                joystick = -127;
            }
        }
        return joystick;
    }


    /**
     * mProfile of -1 and mProxy of null mean no proxy is held. getProfileProxy's callback sets
     * both, and closeProxy resets them.
     */
    public int mProfile = -1;
    public BluetoothProfile mProxy = null;


    /**
     * True when any bonded device's name passes FDConst.isFDMDevice. It checks the bond list only,
     * not whether that device is linked, and an empty list gives false.
     */
    @SuppressLint("MissingPermission")
    public boolean checkBondConnected()
    {
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if (bondedDevices != null && bondedDevices.size() > 0)
        {
            for (BluetoothDevice device : bondedDevices)
            {
                if (device != null && FDConst.isFDMDevice(device.getName()))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Releases the proxy only when one is held, so a second call does nothing.
     */
    @SuppressLint("MissingPermission")
    public void closeProxy()
    {
        if (mProfile >= 0 && mProxy != null)
        {
            mBluetoothAdapter.closeProfileProxy(mProfile, mProxy);
            mProfile = -1;
            mProxy = null;
        }
    }

    /**
     * The result arrives asynchronously in onServiceConnected. The proxy is stored first so
     * closeProxy can release it from any branch.
     */
    @SuppressLint("MissingPermission")
    public void getProfileProxy()
    {
        mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener()
        {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy)
            {
                mProfile = profile;
                mProxy = proxy;

                try
                {
                    // Takes the first connected device with a matching name, starts a GATT
                    // connection to it and closes the proxy. With no connected devices, the proxy
                    // is closed and an LE scan starts.
                    if (proxy.getConnectedDevices().size() > 0)
                    {

                        // Parse out the device identity
                        for (BluetoothDevice device : proxy.getConnectedDevices())
                        {
                            if (FDConst.isFDMDevice(device.getName()))
                            {
                                connectBluetooth(device, device.getAddress());
                                closeProxy();
                                break;
                            }
                        }
                    }
                    else
                    {
                        closeProxy();
                        scanBleDevice();
                    }
                }
                catch (Exception e)
                {
                    // Any exception while querying the proxy or connecting moves on to the
                    // bonded-device list instead.
                    tryConnectToBondedDevice();
                }
            }

            @Override
            public void onServiceDisconnected(int profile)
            {

            }
        }, 4); // 输入设备 (HID host) profile
    }


    /**
     * A pending list left from an earlier attempt is continued. Otherwise the list is filled with
     * bonded devices whose names pass FDConst.isFDMDevice. With no candidates, the proxy is closed
     * and an LE scan starts.
     */
    @SuppressLint("MissingPermission")
    private void tryConnectToBondedDevice()
    {
        if (!devicesPendingToConnect.isEmpty())
        {
            tryConnectWithFirstFound();
            return;
        }


        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices())
        {
            if (FDConst.isFDMDevice(device.getName()))
            {
                devicesPendingToConnect.add(device);
            }
        }

        if (!devicesPendingToConnect.isEmpty())
        {
            tryConnectWithFirstFound();
        }
        else
        {
            closeProxy();
            scanBleDevice();
        }
    }


    /**
     * Looks at the head of the list. A device for which FDConst.getInputDevices returns true is
     * connected and stays at the head until its timeout removes it or a successful connection
     * clears the list; other devices are removed and the next is tried. The recursion ends when a
     * device qualifies or the list empties, at most one level per candidate.
     */
    private void tryConnectWithFirstFound()
    {
        if (!devicesPendingToConnect.isEmpty())
        {
            BluetoothDevice device = devicesPendingToConnect.get(0);

            if (FDConst.getInputDevices(mContext, device.getName()))
            {
                connectBluetooth(device, device.getAddress());
                return;
            }

            devicesPendingToConnect.remove(device);
            tryConnectWithFirstFound();
        }
    }


    // 连接保活包
    private int commandIndex = 5;// 连接保活包次数
    /**
     * Set only by destroyBleClient and read by the heartbeat thread. That thread also stops when
     * commandIndex, which is reset to 5 each time notifications are enabled, reaches 0.
     */
    private boolean isFinish = false;

    /**
     * Public, but every message it receives, whatever its content, triggers one keep-alive attempt
     * on the constructing thread; the heartbeat thread posts one empty message per second.
     */
    public Handler mCommandHandler = new Handler()
    {
        public void handleMessage(Message m)
        {
            sendCommandUART();
        }
    };


    /**
     * Writes only while linked and enabled, and only while commandIndex is above 0, decrementing
     * it first, so at most five writes follow each enableTXNotification. The packet is 0xAC, a
     * name-dependent second byte, then 0.
     */
    private void sendCommandUART()
    {
        if (isX9Connected && isUartEnable)
        {
            if (commandIndex > 0)
            {
                commandIndex--;
                hb_buf[0] = (byte) 0xAC;
                // The check is case-sensitive, so only names containing the lowercase substring
                // choose 0xEF; all others send 0x6F.
                if (mGamepadName.contains("x9"))
                {
                    hb_buf[1] = (byte) 0xEF;
                }
                else
                {
                    hb_buf[1] = (byte) 0x6F;
                }

                hb_buf[2] = 0;
                sendDataToBlueTooth(hb_buf);
            }
        }
    }

    /**
     * Does nothing before notifications are enabled. A missing RX service shows a message and
     * disconnects, and the target characteristic is chosen from the service layout.
     */
    @SuppressLint("MissingPermission")
    private void sendDataToBlueTooth(byte[] data)
    {
        if (mBluetoothGatt == null || !isUartEnable)
        {
            return;
        }
        BluetoothGattService gattService = mBluetoothGatt.getService(FDConst.RX_SERVICE_UUID);
        if (gattService == null)
        {
            showMessage("Rx service not found!");
            disconnectBluetooth();
            return;
        }
        BluetoothGattCharacteristic characteristic;
        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
        // More than one characteristic means a separate write characteristic; with one, the
        // notifying read characteristic also takes writes. readDeviceFirmwareVersion splits the
        // layouts the same way. A missing characteristic skips the write without any message.
        if (characteristics.size() > 1)
        {
            characteristic = gattService.getCharacteristic(FDConst.WRITE_CHAR_UUID);
        }
        else
        {
            characteristic = gattService.getCharacteristic(FDConst.READ_CHAR_UUID);
        }

        if (characteristic != null)
        {
            characteristic.setValue(data);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Reuses the existing GATT object when the address matches the last one; otherwise it closes
     * that one and opens a new one. Either way, if the link is not up 3 seconds later, the state returns to
     * disconnected and the next pending bonded device is tried.
     */
    @SuppressLint("MissingPermission")
    private void connectBluetooth(String address)
    {
        if (mBluetoothAdapter == null || address == null)
        {
            return;
        }

        // Reuse needs the same address and a GATT object still held. close clears both, so after a
        // remote disconnect this path is never taken and a new connectGatt is made.
        if (address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null)
        {
            // connect() on the kept object returns false when the request cannot be started; in
            // that case only a message is shown and the state stays as it was.
            if (mBluetoothGatt.connect())
            {
                mConnectionState = STATE_CONNECTING;

                mEventHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mConnectionState == STATE_CONNECTING)
                        {
                            mConnectionState = STATE_DISCONNECTED;
                            if (!devicesPendingToConnect.isEmpty())
                            {
                                // Drops the device that timed out from the pending list, then
                                // tries the next one. With no pending list, as after a scan-based
                                // connect, the timeout only resets the state.
                                devicesPendingToConnect.remove(mBluetoothGatt.getDevice());
                                // 尝试连接下一个设备
                                if (!devicesPendingToConnect.isEmpty())
                                {
                                    tryConnectWithFirstFound();
                                }
                            }
                        }
                    }
                }, 3000);
                return;
            }
            else
            {
                // 手柄失败
                showMessage("手柄连接失败");
                return;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        if (device == null)
        {
            showMessage("手柄连接失败");
            return;
        }

        // close runs before connectGatt so the old GATT object is released. The new address and
        // CONNECTING are set afterwards because close itself resets the state to DISCONNECTED.
        close();
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;

        mEventHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mConnectionState == STATE_CONNECTING)
                {
                    mConnectionState = STATE_DISCONNECTED;
                    if (!devicesPendingToConnect.isEmpty())
                    {
                        devicesPendingToConnect.remove(mBluetoothGatt.getDevice());
                        // 尝试连接下一个设备
                        if (!devicesPendingToConnect.isEmpty())
                        {
                            tryConnectWithFirstFound();
                        }
                    }
                }
            }
        }, 3000);
    }


    /**
     * Same logic as connectBluetooth(String), but uses the given BluetoothDevice instead of
     * looking it up by address. The proxy and bonded-device paths use this form; the scan path
     * uses the other.
     */
    private void connectBluetooth(BluetoothDevice device, String address)
    {
        if (mBluetoothAdapter == null || address == null)
        {
            return;
        }

        if (address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null)
        {
            if (mBluetoothGatt.connect())
            {
                mConnectionState = STATE_CONNECTING;

                mEventHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mConnectionState == STATE_CONNECTING)
                        {
                            mConnectionState = STATE_DISCONNECTED;
                            if (!devicesPendingToConnect.isEmpty())
                            {
                                devicesPendingToConnect.remove(mBluetoothGatt.getDevice());
                                // 尝试连接下一个设备
                                if (!devicesPendingToConnect.isEmpty())
                                {
                                    tryConnectWithFirstFound();
                                }
                            }

                        }
                    }
                }, 3000);
                return;
            }
            else
            {
                // 手柄失败
                showMessage("手柄连接失败");
                return;
            }
        }
        if (device == null)
        {
            showMessage("手柄连接失败");
            return;
        }

        close();
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;

        mEventHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mConnectionState == STATE_CONNECTING)
                {
                    mConnectionState = STATE_DISCONNECTED;
                    // 尝试连接下一个设备
                    if (!devicesPendingToConnect.isEmpty())
                    {
                        devicesPendingToConnect.remove(mBluetoothGatt.getDevice());
                        // 尝试连接下一个设备
                        if (!devicesPendingToConnect.isEmpty())
                        {
                            tryConnectWithFirstFound();
                        }
                    }
                }
            }
        }, 3000);

    }

    /**
     * Requests a GATT disconnect but keeps the object and address, and clears the flags at once
     * without waiting for the callback. When the STATE_DISCONNECTED callback arrives, it calls
     * close.
     */
    @SuppressLint("MissingPermission")
    public void disconnectBluetooth()
    {
        if (mBluetoothGatt != null)
        {
            mBluetoothGatt.disconnect();
        }
        isX9Connected = false;
        isUartEnable = false;
        mConnectionState = STATE_DISCONNECTED;
    }

    /**
     * Unlike disconnectBluetooth, this releases the GATT object and forgets the address, so the
     * next connection always goes through connectGatt.
     */
    @SuppressLint("MissingPermission")
    private void close()
    {
        if (mBluetoothGatt == null)
        {
            return;
        }
        mBluetoothDeviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mConnectionState = STATE_DISCONNECTED;
        isX9Connected = false;
        isUartEnable = false;
    }

    /**
     * Runs 100 ms after service discovery, on the looper thread. A missing service or
     * characteristic shows an error and disconnects.
     */
    @SuppressLint("MissingPermission")
    private void enableTXNotification()
    {
        if (mBluetoothGatt == null)
        {
            return;
        }

        BluetoothGattService RxService = mBluetoothGatt
                .getService(FDConst.RX_SERVICE_UUID);
        if (RxService == null)
        {
            showMessage("手柄连接出错");
            disconnectBluetooth();
            return;
        }

        BluetoothGattCharacteristic TxChar = RxService
                .getCharacteristic(FDConst.READ_CHAR_UUID);
        if (TxChar == null)
        {
            showMessage("手柄连接出错");
            disconnectBluetooth();
            return;
        }
        // setCharacteristicNotification only enables local delivery; writing the CCCD descriptor
        // with ENABLE_NOTIFICATION_VALUE asks the gamepad to send notifications.
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);

        BluetoothGattDescriptor descriptor = TxChar
                .getDescriptor(FDConst.CCCD);
        descriptor
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

        // isUartEnable is set before the heartbeat thread starts because that loop exits at once
        // while it is false; commandIndex is refilled to 5 for this connection.
        isUartEnable = true;

        commandIndex = 5;
        sendHeartBeatData();
    }


    /**
     * These callbacks run on a Binder thread, not on the looper, so onUpdateKeyValue and every
     * listener call it makes run there too.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                                            final int status, final int newState)
        {
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                // 等待 connectGatt 返回的对象赋值
                int i = 20;
                // The callback can arrive before connectGatt has returned and mBluetoothGatt is
                // assigned, so this polls up to 20 times at 20 ms, about 400 ms. If the object is
                // still null, the event is ignored and the 3 second timeout treats the attempt as
                // failed.
                while (true)
                {
                    if (mBluetoothGatt != null)
                    {
                        break;
                    }
                    try
                    {
                        Thread.sleep(20);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    i--;
                    if (i <= 0)
                    {
                        break;
                    }
                }

                if (mBluetoothGatt != null)
                {
                    mConnectionState = STATE_CONNECTED;
                    // The name is taken here so input reports are accepted and routed even before
                    // the first header arrives.
                    mGamepadName = mBluetoothGatt.getDevice().getName();

                    // Success ends the bonded-device retry chain; the pending timeout then sees
                    // CONNECTED and does nothing.
                    devicesPendingToConnect.clear();


                    mBluetoothGatt.discoverServices();

                    isX9Connected = true;

                    isFirstCheckMode = true;
                    if (valueChangedHandler != null)
                    {
                        // The listener hears true before services are discovered, so sends stay
                        // disabled until enableTXNotification runs.
                        valueChangedHandler.valueChangedHandler(true);
                    }

                }
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // close releases the GATT object, so the next connect starts from connectGatt.
                mConnectionState = STATE_DISCONNECTED;
                close();
                if (valueChangedHandler != null)
                {
                    valueChangedHandler.valueChangedHandler(false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                // Notifications are enabled at 100 ms and the version step runs at 1000 ms,
                // keeping the descriptor write apart from the read or write that follows;
                // Android's BluetoothGatt refuses a new request while one is still pending.
                // Nothing happens if discovery fails.
                mEventHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        enableTXNotification();
                    }
                }, 100);

                mEventHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        readDeviceFirmwareVersion();
                    }
                }, 1000);

            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status)
        {
            // Only the version characteristic is handled. Its bytes are decoded as UTF-8 and
            // stored in the static FDConst.GamepadVersion before the listener hears them.
            if (characteristic.getUuid().equals(
                    FDConst.FIRMWARE_VERSION_UUID))
            {
                final String version = new String(
                        characteristic.getValue(), StandardCharsets.UTF_8);
                FDConst.GamepadVersion = version;
                if (valueChangedHandler != null)
                {
                    valueChangedHandler.value_Gamepad_Version(version);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic)
        {
            // Every notification from the enabled characteristic lands here and is decoded on this
            // callback thread.
            byte[] value = characteristic.getValue();
            onUpdateKeyValue(value);
        }
    };

    /**
     * With several characteristics, the version is read from the device information service and
     * arrives in onCharacteristicRead. With one, a request packet is sent instead; that is the
     * layout whose header reports onUpdateKeyValue reads a version from.
     */
    private void readDeviceFirmwareVersion()
    {
        if (mBluetoothGatt != null)
        {
            BluetoothGattService RxService = mBluetoothGatt
                    .getService(FDConst.RX_SERVICE_UUID);
            if (RxService != null)
            {
                List<BluetoothGattCharacteristic> characteristics = RxService.getCharacteristics();
                if (characteristics.size() > 1)
                {
                    BluetoothGattCharacteristic VersionChar = mBluetoothGatt.getService(FDConst.DIS_UUID)
                            .getCharacteristic(
                                    FDConst.FIRMWARE_VERSION_UUID);
                    mBluetoothGatt.readCharacteristic(VersionChar);
                }
                else
                {
                    requestHeartBeat();
                }
            }
        }
    }

    /**
     * Posted to the looper thread. The four-byte packet starts 0xBA 0xC0 followed by two zero
     * bytes, and goes through sendDataToBlueTooth, so it is dropped until notifications are
     * enabled.
     */
    public void requestHeartBeat()
    {
        mSelfHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                byte[] heartbeat = new byte[4];
                heartbeat[0] = (byte) 0xBA;
                heartbeat[1] = (byte) 0xC0;
                sendDataToBlueTooth(heartbeat);
            }
        });
    }

    /**
     * Returns the static value last stored by either version path. It is shared by all instances
     * and keeps whatever FDConst held before any version arrives.
     */
    public String getGamepadVersion()
    {
        return FDConst.GamepadVersion;
    }
}
