/*
 * Shows the connected device's connection state, the battery levels of the left unit, right unit
 * and charging bin, and a menu of key settings, and polls the battery levels while the page is
 * visible. A DeviceSettingsPresenter created in initView sends the requests, and its answers come
 * back through the IDeviceSettingsView callbacks. onAdvInfo redraws the battery rows on every
 * reply but rebuilds the menu only for non-update replies. The poll is a single handler message:
 * onResume sends it, each update reply re-arms it after one second, and onError retries it after
 * half a second while connected. Pausing, hiding, disconnecting or selecting another page removes
 * it, and returning from either settings screen re-reads the ADV info.
 */
package com.example.jlbtconnect.ui.fragments.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.jlbtconnect.R;
import com.example.jlbtconnect.data.settings.DeviceSettingsItem;
import com.example.jlbtconnect.interfaces.IDeviceSettings;
import com.example.jlbtconnect.ui.DeviceSettingsActivity;
import com.example.jlbtconnect.ui.MainActivity;
import com.example.jlbtconnect.ui.SettingsSubActivity;
import com.example.jlbtconnect.ui.base.BaseFragment;
import com.example.jlbtconnect.util.Constant;
import com.example.jlbtconnect.util.ProductUtil;
import com.jieli.jl_bt_rcsp.constant.AttrAndFunCode;
import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_common_lib.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AdvSettingFragment
 * @Description: adv 设置界面
 */
public class AdvSettingFragment extends BaseFragment implements IDeviceSettings.IDeviceSettingsView {

    /**
     * Assigned by initView, which replaces any presenter set earlier through setPresenter; the
     * handler, lifecycle callbacks and click listener all dereference it.
     */
    private IDeviceSettings.IDeviceSettingsPresenter mPresenter;
    /**
     * Delay in milliseconds before the battery poll is retried after onError.
     */
    private static final int FAIL_RETRY_TIME = 500;
    /**
     * Interval in milliseconds between battery polls, applied after each update reply.
     */
    private static final int UPDATE_TIME = 1000;
    /**
     * The only message type this handler uses, so removing messages with this code cancels any
     * pending poll.
     */
    private static final int MSG_UPDATE_DEVICE_BATTERY = 0x146;

    /**
     * Keeps at most one delayed close request pending in onAdvBroadcast; it is set when a close is
     * scheduled and cleared when the close runs.
     */
    private boolean isNeedCloseBroadcast = false;

    /**
     * 设备连接状态
     */
    private TextView mDeviceStatusTv;

    /**
     * 左耳名称
     */
    private TextView mLeftDeviceNameTv;

    /**
     * 左耳电量图标
     */
    private ImageView mLeftBatQuantityImg;

    /**
     * 左耳电量值
     */
    private TextView mLeftBatQuantityTv;

    /**
     * 右耳名称
     */
    private TextView mRightDeviceNameTv;

    /**
     * 右耳电量图标
     */
    private ImageView mRightBatQuantityImg;

    /**
     * 右耳电量值
     */
    private TextView mRightBatQuantityTv;

    /**
     * 充电仓名称
     */
    private TextView mChargingBinDeviceNameTv;

    /**
     * 充电仓电量图标
     */
    private ImageView mChargingBinBatQuantityImg;

    /**
     * 充电仓电量值
     */
    private TextView mChargingBinBatQuantityTv;

    /**
     * 功能菜单列表
     */
    private RecyclerView mMenuView;

    /**
     * 设备设置适配器
     */
    private DeviceSettingsAdapter mAdapter;

    /**
     * 主界面
     */
    private MainActivity mActivity;

    /**
     * Built without an explicit Looper, so it runs on the thread that constructed the fragment,
     * and every poll and posted runnable below executes there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // A poll that arrives after the fragment has left its activity is dropped without
            // touching the presenter.
            if (isDetached() || !isAdded()) return false;
            switch (msg.what) {
                case MSG_UPDATE_DEVICE_BATTERY:
                    // The handler does not send the message again; only onAdvInfo with isUpdate
                    // set or onError schedules the next poll, so a request that gets neither reply
                    // stops the polling.
                    mPresenter.updateBatteryQuantity();
                    break;
            }
            return false;
        }
    });

    /**
     * No arguments are stored; the fragment gets all its data from the presenter created in
     * initView.
     */
    public static AdvSettingFragment newInstance() {
        return new AdvSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setActivity is called from both onCreate and onAttach, and its null check makes
        // whichever call comes second do nothing once the listener is registered.
        setActivity(getActivity());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so this is normally the call that registers the page
        // listener.
        setActivity(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_adv_setting, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        // A new presenter is built each time the view is created.
        mPresenter = new DeviceSettingsPresenter(this);
        mDeviceStatusTv = view.findViewById(R.id.adv_device_status_tv);
        mLeftDeviceNameTv = view.findViewById(R.id.left_device_name);
        mLeftBatQuantityImg = view.findViewById(R.id.left_battery_quantity_img);
        mLeftBatQuantityTv = view.findViewById(R.id.left_battery_quantity_tv);
        mRightDeviceNameTv = view.findViewById(R.id.right_device_name);
        mRightBatQuantityImg = view.findViewById(R.id.right_battery_quantity_img);
        mRightBatQuantityTv = view.findViewById(R.id.right_battery_quantity_tv);
        mChargingBinDeviceNameTv = view.findViewById(R.id.charging_bin_device_name);
        mChargingBinBatQuantityImg = view.findViewById(R.id.charging_bin_battery_quantity_img);
        mChargingBinBatQuantityTv = view.findViewById(R.id.charging_bin_battery_quantity_tv);
        mMenuView = view.findViewById(R.id.adv_home_settings_menu);
        // The layout manager needs a context, so it is skipped when the fragment has no activity.
        if (getActivity() != null) {
            mMenuView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        // The status text starts from the presenter's current connection flag, and later changes
        // arrive through onConnection.
        updateDeviceStatusTv(getString(mPresenter.isDeviceConnected() ? R.string.device_connected : R.string.device_disconnected));
        // Requests the ADV info that fills the battery rows and the menu.
        mPresenter.updateAdvInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, after initView has already created the presenter.
        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts polling at once when the page resumes instead of waiting one interval.
        mHandler.sendEmptyMessage(MSG_UPDATE_DEVICE_BATTERY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only a pending poll; a request already sent can still answer and schedule
        // another through onAdvInfo or onError.
        mHandler.removeMessages(MSG_UPDATE_DEVICE_BATTERY);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is destroyed first, and clearing the handler afterwards also drops any
        // pending broadcast-close runnable and any posted status updates.
        mPresenter.destroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding stops the poll; showing the page again does not restart it, so polling
        // resumes only on the next onResume or reply.
        if (hidden) {
            mHandler.removeMessages(MSG_UPDATE_DEVICE_BATTERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes come from this fragment's own launches in the item click listener;
        // the result code and data are ignored and the info is read again in full.
        switch (requestCode) {
            case Constant.DEVICE_SETTINGS_REQUEST_CODE:
            case Constant.SETTINGS_REQUEST_CODE:
                mPresenter.updateAdvInfo();
                break;
        }
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
        // The connection's own states: 0 (disconnected) stops the battery poll and shows the
        // disconnected text; 2 (connected) shows the connected text and reads the settings, as
        // the page may have been made before the connection. Other statuses leave the screen
        // unchanged. The update is posted so it runs on the handler's thread.
        switch (status) {
            // There is no break here, so the disconnected case falls through and posts the same
            // runnable as the connected case.
            case BluetoothProfile.STATE_DISCONNECTED:
                mHandler.removeMessages(MSG_UPDATE_DEVICE_BATTERY);
            case BluetoothProfile.STATE_CONNECTED:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDeviceStatusTv(getString(status == BluetoothProfile.STATE_DISCONNECTED ? R.string.bt_connect_disconnected : R.string.device_connected));
                        if (status == BluetoothProfile.STATE_CONNECTED) mPresenter.updateAdvInfo();
                    }
                });
                break;
        }
    }

    @Override
    public void onAdvBroadcast(BroadcastMessage message) {
        // Several broadcasts within one second produce only one close request, which is sent one
        // second after the first of them.
        if (!isNeedCloseBroadcast) {
            isNeedCloseBroadcast = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared after the close so that a later broadcast can schedule
                    // another one.
                    mPresenter.closeAdvBroadcast();
                    isNeedCloseBroadcast = false;
                }
            }, 1000);
        }
    }

    /**
     * Left empty, like onClearPairedRecord, onModifyResult and onNeedReboot, because this page
     * reacts to none of these results.
     */
    @Override
    public void onRestoreSettings(int status) {
    }

    @Override
    public void onClearPairedRecord(int status) {
    }

    @Override
    public void onModifyResult(int code) {
    }

    @Override
    public void onAdvInfo(ADVInfoResponse response, boolean isUpdate) {
        // The menu is rebuilt only from a non-update reply, so poll replies leave the menu items
        // as they are.
        if (!isUpdate) {
            updateMenuView(getDeviceSettingsItemList(response));
        }
        updateAdvInfo(response);
        // Only an update (ADV info without key settings, as the battery poll gets) re-arms the
        // battery poll, so polling continues as long as the device keeps answering; a full reply
        // redraws the menu but leaves the timer alone.
        if (isUpdate) {
            // Removing the message first keeps at most one poll pending, even if another path has
            // already queued one.
            mHandler.removeMessages(MSG_UPDATE_DEVICE_BATTERY);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DEVICE_BATTERY, UPDATE_TIME);
        }
    }

    @Override
    public void onNeedReboot() {
    }

    @Override
    public void onError(int code, int opCode, String msg) {
        // A failed command cancels the pending poll; it is retried after FAIL_RETRY_TIME (500 ms)
        // only while the device is still connected, otherwise polling stops until onResume or a
        // new update.
        mHandler.removeMessages(MSG_UPDATE_DEVICE_BATTERY);
        if (mPresenter.isDeviceConnected()) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DEVICE_BATTERY, FAIL_RETRY_TIME);
        }
    }

    @Override
    public void setPresenter(IDeviceSettings.IDeviceSettingsPresenter presenter) {
        // Ignored once a presenter exists, so a later call cannot replace the presenter that
        // initView built.
        if (mPresenter == null) {
            mPresenter = presenter;
        }
    }

    /**
     * 设置主界面并注册页面切换监听
     */
    private void setActivity(Activity activity) {
        // The page listener is registered only when the host is a MainActivity, and only once.
        if (mActivity == null && activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
            mActivity.setOnPageSelectListener(mOnPageSelectListener);
        }
    }

    private void updateDeviceStatusTv(String status) {
        // A null status, or a view that has not been built yet, leaves the text unchanged.
        if (mDeviceStatusTv != null && status != null) {
            mDeviceStatusTv.setText(status);
        }
    }

    /**
     * 更新电量
     *
     * @param quantityTv 电量值布局
     * @param quantityImg 电量图标
     * @param isCharging 设备是否正在充电
     * @param quantity 电量值
     */
    private void updateQuantity(TextView quantityTv, ImageView quantityImg, boolean isCharging, int quantity) {
        if (quantityTv != null) {
            // A level of 0 or below hides both the text and the icon, and a level above 100 is
            // shown as 100%.
            if (quantity > 0) {
                if (quantity > 100) quantity = 100;
                quantityTv.setVisibility(View.VISIBLE);
                quantityTv.setText(quantity + "%");
                int resId;
                // Example: a level of 30 that is not charging shows 30% with the 25 icon, because
                // 20 to 35 maps to 25; 19 gets the 0 icon and 80 gets the 100 icon; while
                // charging, the charging icon is used at any level.
                if (isCharging) {
                    resId = R.drawable.ic_battery_charging;
                } else if (quantity < 20) {
                    resId = R.drawable.ic_battery_0;
                } else if (quantity <= 35) {
                    resId = R.drawable.ic_battery_25;
                } else if (quantity <= 50) {
                    resId = R.drawable.ic_battery_50;
                } else if (quantity <= 75) {
                    resId = R.drawable.ic_battery_75;
                } else {
                    resId = R.drawable.ic_battery_100;
                }
                if (quantityImg != null) {
                    quantityImg.setVisibility(View.VISIBLE);
                    quantityImg.setImageResource(resId);
                }
            } else {
                quantityTv.setVisibility(View.GONE);
                if (quantityImg != null) {
                    quantityImg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null text hides the view with INVISIBLE, so it keeps its space in the layout, and clears
     * its text; any other value shows the view.
     */
    private void updateTextView(TextView tv, String text) {
        if (tv != null) {
            if (text != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            } else {
                tv.setVisibility(View.INVISIBLE);
                tv.setText("");
            }
        }
    }

    private void updateAdvInfo(ADVInfoResponse response) {
        // Replies that arrive after the fragment has left its activity are ignored, because
        // getString and ProductUtil need a context.
        if (!isAdded() || isDetached() || getActivity() == null || response == null) {
            return;
        }
        int leftBatQuantity = response.getLeftDeviceQuantity();
        int rightBatQuantity = response.getRightDeviceQuantity();
        int chargeBinBatQuantity = response.getChargingBinQuantity();
        String productType = ProductUtil.getProductType(getActivity());
        String leftName;
        String rightName;
        String chargingBinName;
        // For a sound box the two units get first and second names and the third name is empty, so
        // a charging-bin row with a positive level shows an empty name.
        if (Constant.DEVICE_SOUND_BOX.equals(productType)) {
            leftName       = getString(R.string.sound_box_first);
            rightName      = getString(R.string.sound_box_second);
            chargingBinName = "";
        } else {
            leftName       = getString(R.string.headset_left);
            rightName      = getString(R.string.headset_right);
            chargingBinName = getString(R.string.headset_charging_bin);
        }
        // A name appears only when its unit reports a positive level, matching updateQuantity,
        // which hides the level for 0 or below.
        updateTextView(mLeftDeviceNameTv, leftBatQuantity > 0 ? leftName : null);
        updateQuantity(mLeftBatQuantityTv, mLeftBatQuantityImg, response.isLeftCharging(), leftBatQuantity);
        updateTextView(mRightDeviceNameTv, rightBatQuantity > 0 ? rightName : null);
        updateQuantity(mRightBatQuantityTv, mRightBatQuantityImg, response.isRightCharging(), rightBatQuantity);
        updateTextView(mChargingBinDeviceNameTv, chargeBinBatQuantity > 0 ? chargingBinName : null);
        updateQuantity(mChargingBinBatQuantityTv, mChargingBinBatQuantityImg, response.isDeviceCharging(), chargeBinBatQuantity);
    }

    /**
     * 更新设备菜单栏
     *
     * @param itemList 设备菜单栏列表
     */
    private void updateMenuView(List<DeviceSettingsItem> itemList) {
        // A null list, which comes from a detached fragment or a missing reply, becomes an empty
        // list so the adapter is still set.
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        // The adapter and its click listener are created once, and later menus swap their data
        // into the same adapter.
        if (mAdapter == null) {
            mAdapter = new DeviceSettingsAdapter(itemList);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        } else {
            mAdapter.setNewData(itemList);
        }
        mMenuView.setAdapter(mAdapter);
    }

    /**
     * 获得设备配置列表（从ADV信息获取）
     *
     * @param info 设备信息
     * @return 设备配置列表
     */
    private List<DeviceSettingsItem> getDeviceSettingsItemList(ADVInfoResponse info) {
        // Returns null without an activity or info, and updateMenuView turns that into an empty
        // menu; when the key settings list is null the result is empty and even the More item is
        // left out.
        if (!isAdded() || isDetached() || getActivity() == null || info == null) {
            return null;
        }
        List<DeviceSettingsItem> itemList = new ArrayList<>();
        List<ADVInfoResponse.KeySettings> keySettingsList = info.getKeySettingsList();
        if (null != keySettingsList) {
            List<DeviceSettingsItem> functionList = new ArrayList<>();
            for (ADVInfoResponse.KeySettings keySettings : keySettingsList) {
                String actionName = ProductUtil.getKeySettingsName(getActivity(), Constant.KEY_FIELD_KEY_ACTION, keySettings.getAction());
                // An action with no known display name is skipped completely.
                if (actionName == null) continue;
                boolean hasKeyFunc = false;
                // 判断动作是否已存在
                for (DeviceSettingsItem item : functionList) {
                    // An entry whose action matches an earlier one becomes a TYPE_THREE row
                    // without a divider, so only the first entry for each action is a TYPE_TWO
                    // row; for example, actions A, A, B give TYPE_TWO, TYPE_THREE, TYPE_TWO.
                    if (keySettings.getAction() == item.getNameCode()) {
                        hasKeyFunc = true;
                        break;
                    }
                }
                DeviceSettingsItem item =  new DeviceSettingsItem();

                if (!hasKeyFunc) {
                    item.setItemType(DeviceSettingsAdapter.TYPE_TWO);
                } else {
                    item.setHideLine(true);
                    item.setItemType(DeviceSettingsAdapter.TYPE_THREE);
                }
                // Call-mode actions get the talk-mode label in brackets appended to their display
                // name.
                if (ProductUtil.isCallMode(keySettings.getAction())) {
                    String callMode = "(" + getString(R.string.talk_mode) + ")";
                    actionName += callMode;
                }
                item.setName(actionName);
                item.setNameCode(keySettings.getAction());
                // Marks the item as a key setting, and the click listener uses this code to open
                // the detail page.
                item.setCode(AttrAndFunCode.ADV_TYPE_KEY_SETTINGS);
                DeviceSettingsItem.ActionItem action = new DeviceSettingsItem.ActionItem();

                // 按键
                action.setKeyName(ProductUtil.getKeySettingsName(getActivity(), Constant.KEY_FIELD_KEY_NUM, keySettings.getKeyNum()));
                action.setKeyNum(keySettings.getKeyNum());
                action.setActionCode(keySettings.getFunction());
                action.setAction(ProductUtil.getKeySettingsName(getActivity(), Constant.KEY_FIELD_KEY_FUNCTION, keySettings.getFunction()));

                item.setAction(action);
                item.setShowIcon(true);
                functionList.add(item);
            }
            if (functionList.size() > 0) {
                itemList.addAll(functionList);
            }
            // The More entry is appended after all key items with a 30 dp top margin; the click
            // listener recognises it by its label, not by its code.
            DeviceSettingsItem item = new DeviceSettingsItem();
            item.setItemType(DeviceSettingsAdapter.TYPE_ONE);
            item.setShowIcon(true);
            item.setCode(4);
            item.setMargins(new int[]{0,
                    ContextUtil.dp2px(getActivity(), 30), 0, 0});
            item.setName(getString(R.string.more));
            itemList.add(item);
        }
        return itemList;
    }

    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Taps do nothing while the device is disconnected.
            if (!mPresenter.isDeviceConnected()) {
                return;
            }
            if (mAdapter != null && getActivity() != null) {
                DeviceSettingsItem item = mAdapter.getItem(position);
                if (item != null) {
                    String name = item.getName();
                    int code = item.getCode();
                    // More is matched by its displayed label before the item code is checked.
                    if (getString(R.string.more).equals(name)) { // 跳转到更多页面
                        startActivityForResult(new Intent(getActivity(), DeviceSettingsActivity.class),
                                Constant.DEVICE_SETTINGS_REQUEST_CODE);
                        return;
                    }
                    if (code == AttrAndFunCode.ADV_TYPE_KEY_SETTINGS) { // 设置按键
                        Bundle args = new Bundle();
                        // The whole item, including its ActionItem, goes to the detail page, and
                        // the result of that page reaches onActivityResult, which reads the info
                        // again.
                        args.putParcelable(Constant.KEY_DEVICE_SETTINGS, item);
                        SettingsSubActivity.startSubSettings(AdvSettingFragment.this,
                                Constant.SETTINGS_REQUEST_CODE, DevSettingsDetailFragment.class.getSimpleName(), args);
                    }
                }
            }
        }
    };

    private MainActivity.OnPageSelectListener mOnPageSelectListener = new MainActivity.OnPageSelectListener() {
        @Override
        public void onSelectPage(Fragment fragment) {
            // When another page is selected, polling stops; it starts again only on the next
            // onResume or update.
            if (!(fragment instanceof AdvSettingFragment)) {
                mHandler.removeMessages(MSG_UPDATE_DEVICE_BATTERY);
            }
        }
    };
}
