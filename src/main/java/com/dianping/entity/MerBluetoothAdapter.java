/*
 * Supplies list rows for Bluetooth devices, each showing the device name and a radio button. The
 * button is checked only when the row's device is bonded and matches the currently selected
 * device. Rows are inflated once and then reused through a ViewHolder kept in the view's tag.
 */
package com.dianping.entity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.CollectionUtils;

import java.util.ArrayList;

public class MerBluetoothAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BluetoothDevice> deviceArrayList;
    private DeviceSwitchListener deviceSwitchListener;

    public MerBluetoothAdapter(Context context, ArrayList<BluetoothDevice> deviceArrayList) {
        this.context = context;
        this.deviceArrayList = deviceArrayList;
    }

    @Override
    public int getCount() {
        // A list that CollectionUtils reports as empty yields zero rows, so getView is not asked
        // for any position in that case.
        return CollectionUtils.isEmpty(deviceArrayList) ? 0 : deviceArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return deviceArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated; a recycled row already
        // carries its ViewHolder in its tag, which avoids repeating findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.deviceNameText = (TextView) convertView.findViewById(R.id.deviceName);
            viewHolder.deviceButton = (RadioButton) convertView.findViewById(R.id.deviceButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BluetoothDevice bluetoothDevice = deviceArrayList.get(position);
        viewHolder.deviceNameText.setText(BluetoothUtils.getBluetoothDeviceName(bluetoothDevice));

        // The selected device and the enable check are looked up again each time a row is bound,
        // not cached in the adapter.
        BluetoothDevice currentSelectedDevice = BluetoothUtils.getBluetoothDevice(context);
        boolean enableSyncDevice = BluetoothUtils.ifHasEnableBluetoothDevice();
        // All three conditions are needed to check the button: the enable check is true, this
        // device is bonded, and its address equals the selected device's address, so addresses
        // rather than object identity decide the match.
        viewHolder.deviceButton.setChecked(enableSyncDevice && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED && currentSelectedDevice.getAddress().equals(bluetoothDevice.getAddress()));
        // The row position is stored on the button so that code holding the button can find its
        // row.
        viewHolder.deviceButton.setTag(Integer.valueOf(position));
        return convertView;
    }


    public void setDeviceSwitchListener(DeviceSwitchListener deviceSwitchListener) {
        this.deviceSwitchListener = deviceSwitchListener;
    }

    class ViewHolder {
        public TextView deviceNameText;
        public RadioButton deviceButton;
    }

    public interface DeviceSwitchListener {
        void deviceSwitch();
    }
}
