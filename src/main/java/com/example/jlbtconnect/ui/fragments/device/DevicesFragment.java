/*
 * Lists headsets found by BLE scanning and connects or disconnects the tapped one. initView
 * creates the presenter and adapter on first use and keeps both when the view is rebuilt. The
 * fragment lifecycle drives the presenter: onStart registers for Bluetooth events, onResume and
 * onPause start and stop the repeating scan, and onDetach destroys it. Scan events switch the
 * status text and add devices not yet listed, while connection events redraw every row so each
 * device's connected flag is current.
 */
package com.example.jlbtconnect.ui.fragments.device;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.jlbtconnect.R;
import com.example.jlbtconnect.interfaces.IDevices;
import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.ui.base.BaseFragment;
import com.example.jlbtconnect.util.Debug;
import com.jieli.jl_bt_connect.util.BluetoothUtil;

import java.util.Collections;

/**
 * 设备列表: scans for headsets while shown and connects or disconnects the tapped one.
 */
public class DevicesFragment extends BaseFragment implements IDevices.IDeviceConnectView {
    /**
     * Null until onCreateView runs; updateScanStatus checks for that.
     */
    private TextView mScanStatusTv;
    private RecyclerView mDevicesView;

    private DevicesAdapter mAdapter;
    /**
     * Created on the first initView and reused afterwards; setPresenter only fills it while none
     * is held.
     */
    private IDevices.IDeviceConnectPresenter mPresenter;

    /**
     * A tap on the connected device disconnects it; a tap on any other device connects that one.
     */
    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            BluetoothDevice device = mAdapter.getItem(position);
            if (null == device) return;
            // The tapped device is compared with the one the shared connection reports as
            // connected, using BluetoothUtil.deviceEquals.
            BluetoothDevice connected = BluetoothManager.getInstance().getBtConnect().getConnectedDevice();
            if (BluetoothUtil.deviceEquals(device, connected)) {
                mPresenter.disconnectDevice(device);
            } else {
                mPresenter.connectDevice(device);
            }
        }
    };

    public static DevicesFragment newInstance() {
        return new DevicesFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        // Reused when the view is rebuilt, so the callback registration and the scan task stay
        // tied to one presenter.
        if (null == mPresenter) {
            mPresenter = new DevicesPresenter(view.getContext(), this);
        }
        mScanStatusTv = view.findViewById(R.id.devices_scan_status_tv);
        mDevicesView = view.findViewById(R.id.devices_list_rv);
        mDevicesView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The list is kept while the page's view is rebuilt; a list passed in would be added twice.
        if (null == mAdapter) {
            mAdapter = new DevicesAdapter(null);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        }
        mDevicesView.setAdapter(mAdapter);
        // The text starts as stopped; the start event from the scan begun in onResume switches it.
        updateScanStatus(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The event callback is registered here, before onResume starts scanning, so the first
        // scan's start event reaches the view.
        mPresenter.start();
    }

    /**
     * Only the shown page is resumed, so scanning runs while the device list is on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.startScanBle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops as soon as this page is no longer the resumed one, for example when
        // another tab is picked.
        mPresenter.stopScanBle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // destroy stops scanning and unregisters the event callback; it runs once the fragment
        // leaves the activity.
        mPresenter.destroy();
    }

    @Override
    public void setPresenter(IDevices.IDeviceConnectPresenter presenter) {
        if (null == mPresenter) {
            mPresenter = presenter;
        }
    }

    @Override
    public void handleScanEvent(int event, BluetoothDevice device) {
        switch (event) {
            case DevicesPresenter.SCAN_EVENT_START:
                updateScanStatus(true);
                break;
            case DevicesPresenter.SCAN_EVENT_STOP:
                updateScanStatus(false);
                break;
            case DevicesPresenter.SCAN_EVENT_FOUND:
                // A device is listed once: contains uses BluetoothDevice.equals, which compares
                // addresses, so repeat discoveries are skipped.
                if (null != device && null != mAdapter && !mAdapter.getData().contains(device)) {
                    // addData appends the device at the end and notifies the adapter of the new
                    // row.
                    mAdapter.addData(Collections.singletonList(device));
                }
                break;
        }
    }

    @Override
    public void handleConnectionEvent(BluetoothDevice device, int status) {
        Debug.i(tag, "handleConnectionEvent : " + status);
        // Redraws the flags: blue for the connected device, grey for the others.
        if (null != mAdapter) {
            // The whole list is redrawn because a change can flip two rows, the old connected
            // device and the new one.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateScanStatus(boolean isScanning) {
        // Skipped before the view exists and once the fragment is no longer added to its activity.
        if (null != mScanStatusTv && isAdded()) {
            mScanStatusTv.setText(isScanning ? R.string.scan_status_scanning : R.string.scan_status_stopped);
        }
    }
}
