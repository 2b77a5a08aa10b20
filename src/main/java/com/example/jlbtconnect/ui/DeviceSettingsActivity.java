/*
 * Shows the device's extra settings as a list and sends a tapped row either to the detail screen
 * or to a confirm dialog. onCreate builds the presenter, starts it and asks for the device's ADV
 * info. onAdvInfo turns the reply into rows through getDeviceSettingsItemList and addItem,
 * replacing the whole list. When the detail screen returns, onActivityResult swaps the changed row
 * in place, or asks the device again when there is no result. Restore and clear run through the
 * presenter after the user confirms, and a successful restore starts a fresh read.
 */
package com.example.jlbtconnect.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.jlbtconnect.R;
import com.example.jlbtconnect.data.settings.DeviceSettingsItem;
import com.example.jlbtconnect.interfaces.IDeviceSettings;
import com.example.jlbtconnect.ui.fragments.settings.DevSettingsDetailFragment;
import com.example.jlbtconnect.ui.fragments.settings.DeviceSettingsAdapter;
import com.example.jlbtconnect.ui.fragments.settings.DeviceSettingsPresenter;
import com.example.jlbtconnect.util.Constant;
import com.example.jlbtconnect.util.ProductUtil;
import com.example.jlbtconnect.util.UIHelper;
import com.jieli.jl_bt_rcsp.constant.AttrAndFunCode;
import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_common_lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多设置: one row per LED scene, then mic channel, work mode and in-ear detection, each named
 * from the product file and opening the detail screen; then restore factory settings and clear
 * paired records when the product file has them. A row whose value has no name is not shown.
 */
public class DeviceSettingsActivity extends FragmentActivity implements IDeviceSettings.IDeviceSettingsView {

    /**
     * Set in onCreate and replaceable through setPresenter; whichever presenter is held is
     * destroyed in onDestroy.
     */
    private IDeviceSettings.IDeviceSettingsPresenter mPresenter;
    /**
     * Starts empty. onAdvInfo replaces all of its data, while onActivityResult edits single rows
     * in the adapter's own list.
     */
    private DeviceSettingsAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIHelper.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_device_settings);
        // The settings page re-reads the device with any result, so back needs to set none.
        UIHelper.updateTopBar(this, getString(R.string.more), R.drawable.ic_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, 0, null);
        RecyclerView listView = findViewById(R.id.device_settings_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceSettingsAdapter(new ArrayList<DeviceSettingsItem>());
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        listView.setAdapter(mAdapter);
        mPresenter = new DeviceSettingsPresenter(this);
        // start() comes before the first updateAdvInfo(), as BasePresenter asks the view to start
        // its presenter when it starts.
        mPresenter.start();
        mPresenter.updateAdvInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes used by the click listener are handled; a result for any
        // other request is ignored.
        if (requestCode != Constant.SETTINGS_REQUEST_CODE && requestCode != Constant.SETTINGS_LED_REQUEST_CODE) {
            return;
        }
        // A missing intent, a missing bundle or a missing parcel each ends in a null result and so
        // in a fresh read below.
        Bundle bundle = data == null ? null : data.getBundleExtra(Constant.KEY_FRAGMENT_BUNDLE);
        DeviceSettingsItem result = bundle == null ? null : bundle.<DeviceSettingsItem>getParcelable(Constant.KEY_DEVICE_SETTINGS);
        if (result == null) {
            // The system back button brings no result: read the device again.
            mPresenter.updateAdvInfo();
            return;
        }
        // The change is made in the adapter's own list, so notifyItemChanged redraws just that row
        // instead of rebuilding the list.
        List<DeviceSettingsItem> items = mAdapter.getData();
        for (int i = 0; i < items.size(); i++) {
            // Example: a mic channel result replaces the first row with the mic channel code. An
            // LED result for scene 2 replaces only the LED row whose nameCode is 2. Once a row is
            // replaced, the loop stops.
            DeviceSettingsItem item = items.get(i);
            // LED rows share code 3 and are told apart by their scene.
            if (item.getCode() == result.getCode() && (result.getCode() != AttrAndFunCode.ADV_TYPE_LED_SETTINGS || item.getNameCode() == result.getNameCode())) {
                items.set(i, result);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onAdvInfo(ADVInfoResponse info, boolean isUpdate) {
        // A reply without key settings is a battery update and carries none of these values.
        if (!isUpdate) {
            // setNewData replaces every row, so a row whose value no longer has a name disappears
            // on this refresh.
            mAdapter.setNewData(getDeviceSettingsItemList(info));
        }
    }

    @Override
    public void onRestoreSettings(int result) {
        // 0 is taken as success; any other result shows the failure toast.
        ToastUtil.showToastShort(result == 0 ? R.string.settings_success : R.string.settings_failed);
        if (result == 0) {
            // After a restore the device's values have changed, so they are read again to redraw
            // the list.
            mPresenter.updateAdvInfo();
        }
    }

    @Override
    public void onClearPairedRecord(int result) {
        // Clearing paired records changes none of the listed values, so no re-read follows.
        ToastUtil.showToastShort(result == 0 ? R.string.settings_success : R.string.settings_failed);
    }

    @Override
    public void onNeedReboot() {
        ToastUtil.showToastShort(R.string.device_need_reboot);
    }

    @Override
    public void onError(int code, int opCode, String message) {
        // opCode is the command: the system operation is restore or clear.
        if (opCode == Command.CMD_ADV_SYSTEM_OPERATION) {
            // Errors from any other command show no toast here.
            ToastUtil.showToastShort(R.string.settings_failed);
        }
    }

    @Override
    public void onModifyResult(int result) {
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
    }

    @Override
    public void onAdvBroadcast(BroadcastMessage message) {
    }

    @Override
    public void setPresenter(IDeviceSettings.IDeviceSettingsPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 获得更多设置列表（从ADV信息获取）
     *
     * @param info 设备信息
     * @return 设置列表
     */
    private List<DeviceSettingsItem> getDeviceSettingsItemList(ADVInfoResponse info) {
        // Row order: one LED row per entry in the device's list, then mic channel, work mode,
        // in-ear detection, restore and clear.
        List<DeviceSettingsItem> itemList = new ArrayList<>();
        // A null reply yields an empty list, which onAdvInfo then shows as an empty screen.
        if (info == null) return itemList;
        if (info.getLedSettingsList() != null) {
            for (ADVInfoResponse.LedSettings led : info.getLedSettingsList()) {
                // The scene goes in nameCode and the effect in valueCode. The row's name is the
                // scene's title and its value the effect's title, so a scene or effect without a
                // title drops that LED row.
                addItem(itemList, AttrAndFunCode.ADV_TYPE_LED_SETTINGS, ProductUtil.getLedSettingsName(this, Constant.KEY_FIELD_LED_SCENE, led.getScene()), led.getScene(),
                        ProductUtil.getLedSettingsName(this, Constant.KEY_FIELD_LED_EFFECT, led.getEffect()), led.getEffect());
            }
        }
        // Rows other than LED rows carry nameCode 0; onActivityResult compares nameCode only for
        // LED rows.
        addItem(itemList, AttrAndFunCode.ADV_TYPE_MIC_CHANNEL_SETTINGS, getString(R.string.mic_channel), 0,
                ProductUtil.getMicChannelName(this, info.getMicChannel()), info.getMicChannel());
        addItem(itemList, AttrAndFunCode.ADV_TYPE_WORK_MODE, getString(R.string.work_mode), 0,
                ProductUtil.getWorkModeName(this, info.getWorkModel()), info.getWorkModel());
        addItem(itemList, AttrAndFunCode.ADV_TYPE_IN_EAR_CHECK, getString(R.string.in_ear_check), 0,
                ProductUtil.getInEarCheckOption(this, info.getInEarSettings()), info.getInEarSettings());
        // Operations: no value and no chevron; recognised by their text.
        if (ProductUtil.isHasRestoreSettings(this)) {
            // Code 0 marks an operation row: addItem hides its chevron, and the click listener
            // opens a dialog instead of the detail screen. The empty value is non-null, so the row
            // is kept.
            addItem(itemList, 0, getString(R.string.restore_factory_settings), 0, "", 0);
        }
        if (ProductUtil.isHasClearPairedRecord(this)) {
            addItem(itemList, 0, getString(R.string.clear_paired_record), 0, "", 0);
        }
        return itemList;
    }

    /**
     * Adds a row of type one, unless its name or value is unnamed (null).
     */
    private void addItem(List<DeviceSettingsItem> itemList, int code, String name, int nameCode, String value, int valueCode) {
        // The row is filled in completely before the null check decides whether it is added.
        DeviceSettingsItem item = new DeviceSettingsItem();
        item.setItemType(DeviceSettingsAdapter.TYPE_ONE);
        item.setCode(code);
        item.setName(name);
        item.setNameCode(nameCode);
        item.setValue(value);
        item.setValueCode(valueCode);
        // Only rows with a non-zero code show the chevron.
        item.setShowIcon(code != 0);
        // If the name lookup or the value lookup returns null, the row is dropped and the list
        // keeps its other rows.
        if (name != null && value != null) {
            itemList.add(item);
        }
    }

    private final BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // getItem can return null for a position outside the data, so the next line checks for
            // it.
            DeviceSettingsItem item = mAdapter.getItem(position);
            // While no device is connected, taps do nothing.
            if (item == null || !mPresenter.isDeviceConnected()) return;
            if (item.getCode() != 0) {
                Bundle args = new Bundle();
                args.putParcelable(Constant.KEY_DEVICE_SETTINGS, item);
                // LED rows use their own request code. Both codes come back to onActivityResult,
                // which tells LED rows apart by scene.
                SettingsSubActivity.startSubSettings(DeviceSettingsActivity.this,
                        item.getCode() == AttrAndFunCode.ADV_TYPE_LED_SETTINGS ? Constant.SETTINGS_LED_REQUEST_CODE : Constant.SETTINGS_REQUEST_CODE,
                        DevSettingsDetailFragment.class.getSimpleName(), args);
                return;
            }
            // Operation rows are recognised by their text. Any code-0 row not named for restore is
            // treated as clear paired records.
            final boolean isRestore = getString(R.string.restore_factory_settings).equals(item.getName());
            new AlertDialog.Builder(DeviceSettingsActivity.this)
                    .setMessage(isRestore ? R.string.confirm_restore_factory_settings : R.string.confirm_clear_paired_record)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isRestore is final so the dialog's listener can read the choice made
                            // when the row was tapped.
                            if (isRestore) {
                                mPresenter.restoreSettings();
                            } else {
                                mPresenter.clearPairedRecord();
                            }
                        }
                    })
                    .show();
        }
    };
}
