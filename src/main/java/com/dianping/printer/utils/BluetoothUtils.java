/*
 * Keeps one chosen Bluetooth device in a static field, saves its address in preferences and
 * rebuilds it on demand from the adapter's bonded devices. getBluetoothDevice lazily calls
 * restoreDevice, which reads the saved address and matches it against getBondedDevices.
 * setBluetoothDevice updates the field and then calls saveDevice. The other helpers wrap the
 * default adapter for discovery control, support and enabled checks, and display names. Every
 * caller in the process shares the static field.
 */
package com.dianping.printer.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.app.NovaApplication;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {

    private static final String BLUETOOTH_SAVE_KEY = "com.dianping.dppos_bluetooth_device_key";
    /**
     * Process-wide selection. It is null until it is set or restored, and restoreDevice leaves it
     * alone once it is non-null.
     */
    private static BluetoothDevice bluetoothDevice;

    /**
     * Returns null when no address was saved, or when the saved address is not among the devices
     * bonded right now.
     */
    public static BluetoothDevice getBluetoothDevice(Context context) {
        if (bluetoothDevice == null) {
            restoreDevice(context);
        }
        return bluetoothDevice;
    }

    public static void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        BluetoothUtils.bluetoothDevice = bluetoothDevice;
        // The save uses the application's base context. A null or unbonded device is not saved, so
        // the previously stored address stays in preferences.
        saveDevice(NovaApplication.instance().getBaseContext());
    }

    /**
     * Returns a new list, which is empty when the adapter is missing, disabled or has no bonded
     * devices, so callers can iterate without a null check.
     */
    public static ArrayList<BluetoothDevice> getBondedDevices() {
        ArrayList<BluetoothDevice> bondedBluetoothdevices = new ArrayList<>();
        if (ifSupportBluetooth() && ifBluetoothEnable()) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!CollectionUtils.isEmpty(mBluetoothAdapter.getBondedDevices())) {
                bondedBluetoothdevices.addAll(mBluetoothAdapter.getBondedDevices());
            }
        }
        return bondedBluetoothdevices;
    }

    /**
     * 开始查找设备
     *
     * @return 是否可以查找设备
     */
    public static boolean startFindDevices() {
        // True means discovery was already running or has just been requested; it does not confirm
        // that startDiscovery succeeded.
        boolean ifCanStart = false;
        if (BluetoothUtils.ifSupportBluetooth() && BluetoothUtils.ifBluetoothEnable()) {
            ifCanStart = true;
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.startDiscovery();
            }
        }
        return ifCanStart;
    }

    /**
     * 关闭查找设备
     */
    public static boolean stopFindDevices() {
        // Returns true only when a discovery was in progress and a cancel was issued for it.
        boolean ifCanStop = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            ifCanStop = true;
            mBluetoothAdapter.cancelDiscovery();
        }
        return ifCanStop;
    }

    /**
     * 判断设备是否支持蓝牙
     */
    public static boolean ifSupportBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null;
    }

    public static boolean ifBluetoothEnable() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getBondedDevices, startFindDevices and ifHasEnableBluetoothDevice all call
        // ifSupportBluetooth before this, so the adapter is non-null there.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 获取显示的蓝牙名称
     */
    public static String getBluetoothDeviceName(BluetoothDevice bluetoothDevice) {
        // With a null device the result is an empty string. A device that reports no name is shown
        // by its hardware address instead.
        String name = "";
        if (bluetoothDevice == null) {
            name = "";
        } else {
            name = bluetoothDevice.getName();
            if (TextUtils.isEmpty(name)) {
                name = bluetoothDevice.getAddress();
            }
        }
        return name;
    }

    /**
     * save the bluetooth
     */
    public static void saveDevice(Context context) {
        // Only bonded devices are saved, because restoreDevice can find a device again only among
        // the bonded ones.
        if (bluetoothDevice != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            String record = bluetoothDevice.getAddress();
            PreferencesUtils.putString(context, BLUETOOTH_SAVE_KEY, record);
        }
    }

    /**
     * restore the bluetooth
     */
    public static void restoreDevice(Context context) {
        if (bluetoothDevice != null) {
            return;
        }
        // The empty default means nothing was saved, and in that case no lookup is done.
        String address = PreferencesUtils.getString(context, BLUETOOTH_SAVE_KEY, "");
        if (!TextUtils.isEmpty(address)) {
            List<BluetoothDevice> list = getBondedDevices();
            // The loop variable shadows the static field, so the assignment below names the class
            // to reach the field.
            for (BluetoothDevice bluetoothDevice : list) {
                if (bluetoothDevice.getAddress().equals(address)) {
                    BluetoothUtils.bluetoothDevice = bluetoothDevice;
                }
            }
        }
    }

    /**
     * Matches by address rather than by object identity, so a device object from a new scan can be
     * paired with one held earlier. Returns null when the original is null or when nothing
     * matches.
     */
    public static BluetoothDevice findDeviceInList(List<BluetoothDevice> list, BluetoothDevice oriDevice) {
        BluetoothDevice ret = null;

        if (oriDevice != null) {
            for (BluetoothDevice bluetoothDevice : list) {
                if (bluetoothDevice.getAddress().equals(oriDevice.getAddress())) {
                    ret = bluetoothDevice;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * 确认是否有可用的蓝牙设备
     */
    public static boolean ifHasEnableBluetoothDevice() {
        // getBluetoothDevice may restore the field from preferences at this point, and the bond
        // check then reads the field directly. A device that has been unbonded since it was saved
        // makes the result false.
        return ifSupportBluetooth() && ifBluetoothEnable() && BluetoothUtils.getBluetoothDevice(NovaApplication.instance())
                != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }


}
