/*
 * Keeps one selected Bluetooth device in a static field, stores its address in preferences and, on
 * first read, finds that address again among the adapter's bonded devices. getBluetoothDevice
 * calls restoreDevice while the field is null, and restoreDevice only searches bonded devices when
 * an adapter exists and is enabled. setBluetoothDevice assigns the field, then saveDevice stores
 * the address only for a bonded device.
 */
package com.dianping.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.base.app.MerApplication;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {
    /**
     * Shared by every method here; null until set or restored.
     */
    private static BluetoothDevice bluetoothDevice;

    private static final String BLUETOOTH_SAVE_KEY = "com.dianping.dppos_bluetooth_device_key";


    @Nullable
    public static BluetoothDevice getBluetoothDevice(Context context) {

        // If no bonded device matches the saved address, or Bluetooth is off, the field stays null
        // and the restore runs again on the next call.
        if (bluetoothDevice == null) {
            restoreDevice(context);
        }
        return bluetoothDevice;
    }

    public static void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        BluetoothUtils.bluetoothDevice = bluetoothDevice;
        // Passing null clears the field but leaves the stored address, so a later
        // getBluetoothDevice can restore the old device.
        saveDevice(MerApplication.instance().getBaseContext());
    }

    public static  ArrayList<BluetoothDevice> getBondedDevices(){
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        // The support check must come first because ifBluetoothEnable calls isEnabled without a
        // null check.
        if(ifSupportBluetooth() && ifBluetoothEnable()){
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!CollectionUtils.isEmpty(bluetoothAdapter.getBondedDevices())) {
                devices.addAll(bluetoothAdapter.getBondedDevices());
            }
        }

        return devices;
    }

    public static boolean startFindDevices() {
        boolean success = false;
        if (ifSupportBluetooth() && ifBluetoothEnable()) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Returns true even when discovery was already running; the result of startDiscovery
            // is not checked.
            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
            }
            success = true;
        }
        return success;
    }

    public static boolean stopFindDevices() {
        boolean success = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // True only when a running discovery was cancelled; false when idle or when there is
            // no adapter.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
                success = true;
            }
        }
        return success;
    }

    public static boolean ifSupportBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return true;
        }
        return false;
    }

    /**
     * Precondition: an adapter exists, otherwise this throws a NullPointerException.
     */
    public static boolean ifBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    public static String getBluetoothDeviceName(BluetoothDevice device) {
        String deviceNmae = "";
        if(device==null){
            return deviceNmae;
        }
        deviceNmae = device.getName();
        // Falls back to the hardware address when the name is null or empty.
        if (TextUtils.isEmpty(deviceNmae)) {
            deviceNmae = device.getAddress();
        }
        return deviceNmae;
    }

    public static void saveDevice(Context context) {
        // Unbonded devices are not saved, since restoreDevice only searches bonded ones.
        if (bluetoothDevice != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            String deviceAddress = bluetoothDevice.getAddress();
            PreferencesUtils.putString(context, BLUETOOTH_SAVE_KEY, deviceAddress);
        }
    }

    public static void restoreDevice(Context context) {
        if (bluetoothDevice == null) {
            String deviceAddress = PreferencesUtils.getString(context, BLUETOOTH_SAVE_KEY, "");
            if (!TextUtils.isEmpty(deviceAddress)) {
                List<BluetoothDevice> devices = getBondedDevices();
                // The loop does not stop at a match, so with duplicate addresses the last one
                // wins.
                for (BluetoothDevice device : devices) {
                    if (device.getAddress().equals(deviceAddress))
                        bluetoothDevice = device;
                }
            }
        }
    }

    /**
     * Matches by address and returns the list's own instance, or null when oriDevice is null or
     * absent.
     */
    public static BluetoothDevice findDeviceInList(List<BluetoothDevice> devices, BluetoothDevice oriDevice) {
        if (oriDevice != null) {
            for (BluetoothDevice device : devices) {
                if (device.getAddress().equals(oriDevice.getAddress())) {
                    return device;
                }
            }
        }
        return null;
    }

    public static boolean ifHasEnableBluetoothDevice(){
       // The restore inside getBluetoothDevice may set the field read next; a device unbonded
       // after selection gives false.
       if(ifSupportBluetooth() && ifBluetoothEnable() && getBluetoothDevice(MerApplication.instance())!=null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED){
            return true;
        }
        return false;
    }
}
