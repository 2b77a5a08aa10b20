/*
 * Shows the options for one device setting as a single-choice list, asks the presenter to apply a
 * tapped option, and hands the edited item back to the host activity. The settings cover key
 * actions, LED effects, mic channel, work mode and in-ear check. onActivityCreated reads a
 * DeviceSettingsItem from the fragment bundle. updateDeviceSettings then sets the top bar and
 * subtitle, and getDeviceSettingsList builds rows from cached option lists, marking the row that
 * matches the item's stored value. A tap turns the row into a byte payload for modifyAdvInfo and
 * records changeIndex; onModifyResult or onError later settles it. The top-bar back button calls
 * callbackResult, which writes the marked row's value into the item, returns it as the RESULT_OK
 * intent and finishes the activity.
 */
package com.example.jlbtconnect.ui.fragments.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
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
import com.example.jlbtconnect.data.product.KeySettingsBean;
import com.example.jlbtconnect.data.product.LedSettingsBean;
import com.example.jlbtconnect.data.product.ValueBean;
import com.example.jlbtconnect.data.settings.DeviceSettingsItem;
import com.example.jlbtconnect.interfaces.IDeviceSettings;
import com.example.jlbtconnect.ui.DeviceSettingsActivity;
import com.example.jlbtconnect.ui.SettingsSubActivity;
import com.example.jlbtconnect.ui.base.BaseFragment;
import com.example.jlbtconnect.util.Constant;
import com.example.jlbtconnect.util.Debug;
import com.example.jlbtconnect.util.ProductUtil;
import com.example.jlbtconnect.util.UIHelper;
import com.jieli.jl_bt_connect.util.CHexConverter;
import com.jieli.jl_bt_rcsp.constant.AttrAndFunCode;
import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_common_lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DevSettingsDetailFragment extends BaseFragment implements IDeviceSettings.IDeviceSettingsView {

    /**
     * Stays null unless the host is a SettingsSubActivity; while null, neither the top bar nor
     * callbackResult does anything.
     */
    private SettingsSubActivity mActivity;
    /**
     * Created in initView; setPresenter only fills it while it is still null.
     */
    private IDeviceSettings.IDeviceSettingsPresenter mPresenter;
    private RecyclerView mContentView;
    private TextView mTitleTv;
    /**
     * The setting being edited. Its code picks the titles, the option source and the payload
     * layout, and applyValue writes chosen values back into it.
     */
    private DeviceSettingsItem mSettingsItem;
    private DeviceSettingsAdapter mAdapter;

    /**
     * Position of the row that carries the check mark, or -1 for none. getDeviceSettingsList and a
     * successful onModifyResult set it; the click guard and callbackResult read it.
     */
    private int selectedIndex = -1;
    /**
     * Position of a tapped row whose modify request has not been answered yet, or -1.
     */
    private int changeIndex = -1;

    public DevSettingsDetailFragment() {

    }

    public static DevSettingsDetailFragment newInstance() {
        return new DevSettingsDetailFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setActivity ignores later calls once mActivity is set, so calling it from both onAttach
        // and onCreate keeps the first SettingsSubActivity found.
        setActivity(getActivity());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setActivity(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dev_settings_detail, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a bundle no list is built. A missing parcelable leaves mSettingsItem null, and
        // updateDeviceSettings then does nothing.
        Bundle bundle = getBundle();
        if (bundle != null) {
            mSettingsItem = bundle.getParcelable(Constant.KEY_DEVICE_SETTINGS);
            updateDeviceSettings(mSettingsItem);
        }
    }

    @Override
    public void initView(View view) {
        // The presenter must exist before onActivityCreated, because getDeviceSettingsList calls
        // getAdvInfo, and before onStart calls start().
        mPresenter = new DeviceSettingsPresenter(this);
        mTitleTv = view.findViewById(R.id.device_settings_sub_title_tv);
        mContentView = view.findViewById(R.id.device_settings_sub_content_view);
        mContentView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with start() in onStart, but it runs only once, when the fragment is detached.
        mPresenter.destroy();
    }

    @Override
    public void onAdvInfo(ADVInfoResponse advInfo, boolean isUpdate) {
        // A full info report rebuilds the list from the device's current values; an update
        // without key settings leaves it alone.
        if (!isUpdate) {
            updateDeviceSettings(mSettingsItem);
        }
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {

    }

    @Override
    public void onAdvBroadcast(BroadcastMessage msg) {

    }

    @Override
    public void onNeedReboot() {

    }

    @Override
    public void onClearPairedRecord(int resultCode) {

    }

    @Override
    public void onModifyResult(int resultCode) {
        // Code 0 means success and 1 means refused because of game mode; any other code is a
        // general failure.
        if (resultCode == 0) {
            ToastUtil.showToastShort(R.string.settings_success);
            // When the view or adapter is gone, only the toast is shown; this return also skips
            // the reset of changeIndex at the end.
            if (null == mAdapter || !isAdded() || isDetached()) {
                return;
            }
            Debug.d("zzc", "changeIndex : " + changeIndex + ", data size : " + mAdapter.getData().size());
            // The range check also covers changeIndex == -1, when no tap is pending.
            if (changeIndex >= 0 && changeIndex < mAdapter.getData().size()) {
                DeviceSettingsItem changeItem = mAdapter.getItem(changeIndex);
                if (changeItem != null) {
                    // Unmarks the old row before marking the new one, so one row stays checked.
                    // Example: selectedIndex 0 and changeIndex 2 unmark row 0, mark row 2 and set
                    // selectedIndex to 2.
                    if (selectedIndex >= 0 && selectedIndex < mAdapter.getData().size()) {
                        DeviceSettingsItem lastItem = mAdapter.getItem(selectedIndex);
                        if (lastItem != null) {
                            lastItem.setShowIcon(false);
                            lastItem.setSelected(false);
                        }
                    }
                    changeItem.setShowIcon(true);
                    changeItem.setSelected(true);
                    selectedIndex = changeIndex;
                    // The item takes the confirmed value, so a later refresh rebuilds the list
                    // with it.
                    applyValue(changeItem);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode == 1) {
            ToastUtil.showToastShort(R.string.settings_failed_by_game_mode);
        } else {
            ToastUtil.showToastShort(R.string.settings_failed);
        }
        Debug.i("zzc", "onModifyResult :: " + changeIndex);
        changeIndex = -1;
    }

    @Override
    public void onRestoreSettings(int resultCode) {

    }

    @Override
    public void onError(int code, int opCode, String message) {
        // only a failed modify request is reported here
        switch (opCode) {
            // Only the modify command clears the pending row; any other error leaves changeIndex set.
            case Command.CMD_ADV_SETTINGS:
                ToastUtil.showToastShort(R.string.settings_failed);
                Debug.i("zzc", "onError :: " + changeIndex + ", message : " + message);
                changeIndex = -1;
                break;
        }

    }


    @Override
    public void setPresenter(IDeviceSettings.IDeviceSettingsPresenter presenter) {
        // A presenter created in initView is kept; a later one passed in here is ignored.
        if (mPresenter == null) {
            mPresenter = presenter;
        }
    }

    private void setActivity(Activity activity) {
        if (mActivity == null) {
            if (activity instanceof SettingsSubActivity) {
                mActivity = (SettingsSubActivity) activity;
            }
        }
    }

    private void updateTopBar(String title) {
        if (mActivity != null) {
            // The back icon runs callbackResult, so leaving through it returns the marked value.
            UIHelper.updateTopBar(mActivity, title, R.drawable.ic_back_black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackResult();
                }
            }, 0, null);
        }
    }

    private void updateAction(String action) {
        // Guards calls made before initView has found the subtitle view.
        if (mTitleTv == null) return;
        // A null action hides the subtitle; only key settings show one.
        if (action != null) {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(action);
        } else {
            mTitleTv.setVisibility(View.GONE);
        }
    }

    private void updateDeviceSettings(DeviceSettingsItem deviceSettings) {
        if (deviceSettings != null) {
            mSettingsItem = deviceSettings;
            int code = mSettingsItem.getCode();
            // Key settings title the bar with the key name and show the item name below it. The
            // other four codes use the item name as the title and hide the subtitle.
            switch (code) {
                case AttrAndFunCode.ADV_TYPE_KEY_SETTINGS:
                    updateTopBar(mSettingsItem.getAction().getKeyName());
                    updateAction(mSettingsItem.getName());
                    break;
                case AttrAndFunCode.ADV_TYPE_LED_SETTINGS:
                case AttrAndFunCode.ADV_TYPE_MIC_CHANNEL_SETTINGS:
                case AttrAndFunCode.ADV_TYPE_WORK_MODE:
                case AttrAndFunCode.ADV_TYPE_IN_EAR_CHECK:
                    updateTopBar(mSettingsItem.getName());
                    updateAction(null);
                    break;
                // An unknown code keeps the previous titles, and its list comes back empty.
                default:
                    break;
            }
            updateSettingsView(getDeviceSettingsList(mSettingsItem));
        }
    }

    private void updateSettingsView(List<DeviceSettingsItem> data) {
        // getDeviceSettingsList returns null when adv info or cached options are missing; an empty
        // list still lets the adapter attach.
        if (data == null) {
            data = new ArrayList<>();
        }
        // The adapter and its click listener are created once; later rebuilds only swap the data.
        if (mAdapter == null) {
            mAdapter = new DeviceSettingsAdapter(data);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        } else {
            mAdapter.setNewData(data);
        }
        mContentView.setAdapter(mAdapter);
    }

    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (null != mAdapter && mSettingsItem != null) {
                // Tapping the checked row sends nothing.
                if (selectedIndex == position) return;
                if (position < mAdapter.getData().size()) {
                    DeviceSettingsItem itemData = mAdapter.getItem(position);
                    if (itemData != null) {
                        // payload layout depends on the settings code
                        byte[] data = null;
                        int code = mSettingsItem.getCode();
                        switch (code) {
                            case AttrAndFunCode.ADV_TYPE_KEY_SETTINGS:
                                // Key payload: the edited key's number, the item's name code, then
                                // the tapped row's option value. Example: key number 1, name code
                                // 2 and option 5 give {0x01, 0x02, 0x05}. The byte cast keeps only
                                // the low 8 bits.
                                data = new byte[3];
                                data[0] = (byte) mSettingsItem.getAction().getKeyNum();
                                data[1] = (byte) mSettingsItem.getNameCode();
                                data[2] = (byte) itemData.getAction().getKeyNum();
                                break;
                            case AttrAndFunCode.ADV_TYPE_LED_SETTINGS:
                                // LED payload: the item's name code, then the tapped effect's
                                // value.
                                data = new byte[2];
                                data[0] = (byte) mSettingsItem.getNameCode();
                                data[1] = (byte) itemData.getNameCode();
                                break;
                            case AttrAndFunCode.ADV_TYPE_MIC_CHANNEL_SETTINGS:
                            case AttrAndFunCode.ADV_TYPE_WORK_MODE:
                            case AttrAndFunCode.ADV_TYPE_IN_EAR_CHECK:
                                // These three settings send only the tapped option's value.
                                data = new byte[1];
                                data[0] = (byte) itemData.getNameCode();
                                break;
                            default:
                                // Unknown codes send nothing and leave changeIndex untouched.
                                return;
                        }

                        // The check mark does not move yet; it moves only when onModifyResult
                        // reports success for this row.
                        changeIndex = position;
                        Debug.i("zzc", "OnItemClickListener :: " + changeIndex + ", code : " + code + ", data : [" + CHexConverter.byte2HexStr(data, data.length) + "]");
                        mPresenter.modifyAdvInfo(mSettingsItem.getCode(), data);
                    }
                }

            }
        }
    };

    private List<DeviceSettingsItem> getDeviceSettingsList(DeviceSettingsItem item) {
        // A null return means "no options"; adv info is only checked for presence here and is not
        // read further.
        if (item == null) return null;
        ADVInfoResponse info = mPresenter.getAdvInfo();
        if (info == null) return null;
        int code = item.getCode();
        List<DeviceSettingsItem> result = new ArrayList<>();
        List<ValueBean> dataList = null;
        switch (code) {
            case AttrAndFunCode.ADV_TYPE_KEY_SETTINGS:
                DeviceSettingsItem.ActionItem actionItem = item.getAction();
                if (actionItem == null) return null;
                // The item's name code selects which key's functions are listed, and the current
                // action code decides which of them is checked.
                int keyIndex = item.getNameCode();
                int action = actionItem.getActionCode();
                KeySettingsBean keySettingsBean = ProductUtil.getCacheKeySettings(getContext());
                if (keySettingsBean == null) return null;
                List<ValueBean> actionList = keySettingsBean.getKeyFunctions();
                dataList = ProductUtil.getKeyFunctionListByMode(actionList, keyIndex);
                if (dataList == null) return null;
                for (int i = 0; i < dataList.size(); i++) {
                    ValueBean bean = dataList.get(i);
                    DeviceSettingsItem temp = new DeviceSettingsItem();
                    // Key rows keep the key's name and name code and put each option's label and
                    // value in an ActionItem, so the adapter shows the ActionItem text.
                    temp.setItemType(DeviceSettingsAdapter.TYPE_THREE);
                    temp.setName(item.getName());
                    temp.setNameCode(item.getNameCode());
                    actionItem = new DeviceSettingsItem.ActionItem();
                    actionItem.setKeyName(ProductUtil.getValue(bean));
                    actionItem.setKeyNum(bean.getValue());
                    temp.setAction(actionItem);
                    // Example: action 3 with option values [0, 3, 5] checks row 1 and sets
                    // selectedIndex to 1. selectedIndex is not reset first, so if nothing matches
                    // it keeps its earlier value.
                    boolean isSelected = action == bean.getValue();
                    temp.setSelected(isSelected);
                    temp.setShowIcon(isSelected);
                    if (isSelected) {
                        selectedIndex = i;
                    }
                    // The last row hides its divider line.
                    if (i == dataList.size() - 1) {
                        temp.setHideLine(true);
                    }
                    result.add(temp);
                }
                break;
            case AttrAndFunCode.ADV_TYPE_LED_SETTINGS:
                LedSettingsBean ledSettingsBean = ProductUtil.getCacheLedSettings(getContext());
                // For LED, the item's value code holds the current effect. Rows carry the label
                // and value directly with no ActionItem.
                int ledIndex = item.getValueCode();
                dataList = ledSettingsBean == null ? null : ledSettingsBean.getEffects();
                if (dataList == null) return null;
                for (int i = 0; i < dataList.size(); i++) {
                    ValueBean bean = dataList.get(i);
                    DeviceSettingsItem temp = new DeviceSettingsItem();
                    temp.setItemType(DeviceSettingsAdapter.TYPE_THREE);
                    temp.setName(ProductUtil.getValue(bean));
                    temp.setNameCode(bean.getValue());
                    boolean isSelected = ledIndex == bean.getValue();
                    temp.setSelected(isSelected);
                    temp.setShowIcon(isSelected);
                    if (isSelected) {
                        selectedIndex = i;
                    }
                    if (i == dataList.size() - 1) {
                        temp.setHideLine(true);
                    }
                    result.add(temp);
                }
                break;
            case AttrAndFunCode.ADV_TYPE_MIC_CHANNEL_SETTINGS:
            case AttrAndFunCode.ADV_TYPE_WORK_MODE:
            case AttrAndFunCode.ADV_TYPE_IN_EAR_CHECK:
                int index = item.getValueCode();
                // The cached option list is looked up by the setting code itself.
                dataList = ProductUtil.getCacheList(getContext(), item.getCode());
                if (dataList == null) return null;
                for (int i = 0; i < dataList.size(); i++) {
                    ValueBean bean = dataList.get(i);
                    DeviceSettingsItem temp = new DeviceSettingsItem();
                    temp.setItemType(DeviceSettingsAdapter.TYPE_THREE);
                    temp.setName(ProductUtil.getValue(bean));
                    temp.setNameCode(bean.getValue());
                    boolean isSelected = index == bean.getValue();
                    temp.setSelected(isSelected);
                    temp.setShowIcon(isSelected);
                    if (isSelected) {
                        selectedIndex = i;
                    }
                    if (i == dataList.size() - 1) {
                        temp.setHideLine(true);
                    }
                    result.add(temp);
                }
                break;
            default:
                break;
        }

        return result;
    }

    private void callbackResult() {
        // With no host activity, no item or no checked row, the back button neither returns a
        // result nor finishes.
        if (mActivity != null && mSettingsItem != null && selectedIndex != -1) {
            // If the checked row is out of range or null, the activity finishes without setting a
            // result.
            if (mAdapter != null && selectedIndex < mAdapter.getData().size()) {
                DeviceSettingsItem item = mAdapter.getItem(selectedIndex);
                if (item != null) {
                    // selectedIndex moves only on a confirmed change or from the stored value, so
                    // the item returned is the confirmed or original choice, not a pending tap.
                    applyValue(item);
                    Bundle bundle = new Bundle();
                    // The item goes back under the same key it came in with, wrapped in
                    // KEY_FRAGMENT_BUNDLE.
                    bundle.putParcelable(Constant.KEY_DEVICE_SETTINGS, mSettingsItem);
                    Intent intent = new Intent(mActivity, DeviceSettingsActivity.class);
                    intent.putExtra(Constant.KEY_FRAGMENT_BUNDLE, bundle);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                }
            }
            mActivity.finish();
        }
    }

    /**
     * Writes the value of the picked row into the item being edited.
     */
    private void applyValue(DeviceSettingsItem item) {
        // mSettingsItem must be non-null here; both callers reach this point only after checking
        // it.
        switch (mSettingsItem.getCode()) {
            case AttrAndFunCode.ADV_TYPE_KEY_SETTINGS:
                DeviceSettingsItem.ActionItem changeAction = mSettingsItem.getAction();
                DeviceSettingsItem.ActionItem actionItem = item.getAction();
                if (changeAction != null && actionItem != null) {
                    // For keys, the row's option value becomes the action code and its label
                    // becomes the action text. These are the fields getDeviceSettingsList matches
                    // against on a rebuild.
                    changeAction.setActionCode(actionItem.getKeyNum());
                    changeAction.setAction(actionItem.getKeyName());
                }
                break;
            case AttrAndFunCode.ADV_TYPE_LED_SETTINGS:
            case AttrAndFunCode.ADV_TYPE_MIC_CHANNEL_SETTINGS:
            case AttrAndFunCode.ADV_TYPE_WORK_MODE:
            case AttrAndFunCode.ADV_TYPE_IN_EAR_CHECK:
                // For the other settings, the row's label and value become the item's value text
                // and value code.
                mSettingsItem.setValue(item.getName());
                mSettingsItem.setValueCode(item.getNameCode());
                break;
        }
    }

}
