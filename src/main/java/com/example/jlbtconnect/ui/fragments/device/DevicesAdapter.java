/*
 * Binds Bluetooth devices to rows that show the name and address, a status icon and a divider. The
 * icon is blue only when the device matches the connection the shared BluetoothManager reports and
 * that device is still connected; otherwise it is gray. The divider is hidden on the final row.
 */
package com.example.jlbtconnect.ui.fragments.device;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.jlbtconnect.R;
import com.example.jlbtconnect.tool.BluetoothManager;
import com.jieli.jl_bt_connect.util.BluetoothUtil;

import java.util.List;

public class DevicesAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    public DevicesAdapter(@Nullable List<BluetoothDevice> data) {
        // The base adapter starts with its own empty list, so addData lists each device once.
        super(R.layout.item_device_msg, null);
        if (null != data && data.size() > 0) {
            addData(data);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BluetoothDevice item) {
        if (null == item) return;
        String name = item.getName();
        // A device with no name, or an empty one, is shown as "JLDev", so every row still reads as
        // a name followed by the address in brackets.
        if (name == null || name.isEmpty()) {
            name = "JLDev";
        }
        name = name + "【" + item.getAddress() + "】";
        helper.setText(R.id.item_device_msg_tv, name)
                .setImageResource(R.id.item_device_msg_connect_status_img, checkIsConnectedDevice(item) ? R.mipmap.ic_check_flag_blue : R.mipmap.ic_check_flag_gary);
        int total = getData().size();
        // Subtracting the header count gives the index within the data. With three devices and no
        // header, the row at index 2 equals total - 1, so its divider line is set to GONE.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        helper.getView(R.id.item_device_msg_line).setVisibility(position == total - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 检查是否是已连接设备
     *
     * @param device 目标设备
     * @return true/false
     */
    private boolean checkIsConnectedDevice(BluetoothDevice device) {
        if (null == device) return false;
        boolean isConnected;
        BluetoothDevice curDevice = BluetoothManager.getInstance().getBtConnect().getConnectedDevice();
        // Both tests must pass: the device must equal the reported connected device by
        // BluetoothUtil.deviceEquals, and that device must still be connected by
        // BluetoothUtil.isBTConnected.
        isConnected = BluetoothUtil.deviceEquals(device, curDevice);
        isConnected = isConnected && BluetoothUtil.isBTConnected(curDevice);
        return isConnected;
    }
}
