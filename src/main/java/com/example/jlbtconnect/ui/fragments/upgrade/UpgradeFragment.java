/*
 * Screen that lists firmware files from the app's otafile folder, lets the user start or cancel an
 * OTA upgrade, and shows its progress and the device connection state. The presenter is built in
 * onCreate, started in onStart and destroyed in onDetach. onResume refreshes the connection label
 * and rereads the file list, which the presenter hands back through updateUpgradeFileList.
 * Presenter callbacks funnel into a few update helpers that each check isAdded and their views
 * before touching them. Button visibility and the progress bar both follow the presenter's isOta
 * flag.
 */
package com.example.jlbtconnect.ui.fragments.upgrade;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.jlbtconnect.R;
import com.example.jlbtconnect.interfaces.IUpgrade;
import com.example.jlbtconnect.ui.MainActivity;
import com.example.jlbtconnect.ui.base.BaseFragment;
import com.example.jlbtconnect.util.Debug;

import java.io.File;
import java.util.List;

public class UpgradeFragment extends BaseFragment implements IUpgrade.IUpgradeView {

    /**
     * Static, so it is shared by every instance; set in onCreate under the app's external files
     * directory and read in onResume.
     */
    private static String filePath;

    private TextView mDeviceStatusTv;
    private TextView mOtaMessageTv;
    private TextView mOtaProgressTv;
    private ProgressBar mOtaPb;
    private Button mOtaBtn;
    private Button mCancelBtn;
    private RecyclerView mFileSelectorView;

    private FileSelectorAdapter mAdapter;
    private MainActivity mActivity;
    private IUpgrade.IUpgradePresenter mPresenter;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null == v) return;
            if (v.getId() == R.id.upgrade_ota_btn) {
                if (null != mAdapter) {
                    if (mAdapter.getData().size() > 0) {
                        // Uses the adapter's selected index, which binding sets to 0 for the first
                        // row when nothing has been tapped.
                        File otaFile = mAdapter.getItem(mAdapter.getSelectedIndex());
                        // Only an existing regular file starts OTA; a vanished or directory entry
                        // does nothing.
                        if (otaFile != null && otaFile.exists() && otaFile.isFile()) {
                            mPresenter.startOta(otaFile.getPath());
                        }
                    }
                }
            } else if (v.getId() == R.id.upgrade_ota_cancel_btn) {
                mPresenter.cancelOta();
            }
        }
    };

    public static UpgradeFragment newInstance() {
        return new UpgradeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeated in onAttach; whichever runs first with a MainActivity host sets the reference.
        if (mActivity == null && getActivity() != null && getActivity() instanceof MainActivity) {
            mActivity = (MainActivity) getActivity();
        }
        if (getActivity() != null) {
            // The file list is read from the otafile subfolder of the app's external files
            // directory.
            filePath = getContext().getExternalFilesDir("/") + "/otafile/";
            // The presenter is created here only when a host activity exists; setPresenter keeps
            // this one instead of any later one.
            mPresenter = new UpgradePresenter(getActivity(), this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != mPresenter) {
            mPresenter.start();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mActivity == null && getActivity() != null && getActivity() instanceof MainActivity) {
            mActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        mDeviceStatusTv = view.findViewById(R.id.upgrade_device_status_tv);

        mOtaMessageTv = view.findViewById(R.id.upgrade_ota_message_tv);
        mOtaProgressTv = view.findViewById(R.id.upgrade_ota_progress_tv);
        mOtaPb = view.findViewById(R.id.upgrade_ota_pb);
        mOtaBtn = view.findViewById(R.id.upgrade_ota_btn);
        mOtaBtn.setOnClickListener(mOnClickListener);
        mCancelBtn = view.findViewById(R.id.upgrade_ota_cancel_btn);
        mCancelBtn.setOnClickListener(mOnClickListener);
        mFileSelectorView = view.findViewById(R.id.upgrade_file_selector_view);
        mFileSelectorView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so returning to the page redraws state and picks up newly copied
        // files.
        updateDeviceStatus(null != mPresenter.getConnectedDevice());
        mPresenter.readUpgradeFileList(filePath);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPresenter.destroy();
    }

    @Override
    public void updateUpgradeFileList(List<File> list) {
        // The adapter is created once and its list emptied in place; addData then resets the
        // selection to -1, so the first row is selected again when bound.
        if (null == mAdapter) {
            mAdapter = new FileSelectorAdapter();
        } else {
            mAdapter.getData().clear();
        }
        mAdapter.addData(list);
        // Set on each update to rebind the list to the refreshed data.
        mFileSelectorView.setAdapter(mAdapter);
    }

    @Override
    public void handlerDeviceConnectStatus(BluetoothDevice device, int status) {
        switch (status) {
            // Status 2 is treated as connected and 0 as disconnected; other values leave the page
            // unchanged.
            case BluetoothProfile.STATE_CONNECTED:
                updateDeviceStatus(true);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                updateDeviceStatus(false);
                break;
        }
    }

    @Override
    public void onOtaStart() {
        updateOtaMessageTv(getString(R.string.ota_checking_upgrade_file));
        // The button is enabled and its visibility follows isOta, so the cancel button shows if
        // the presenter already reports OTA running.
        updateOtaBtn(true, mPresenter.isOta());
        updateOtaProgressUI(true, 0);
    }

    @Override
    public void onOtaProgress(int type, float progress) {
        // Type 0 shows the file-check text, any other type the upgrading text.
        updateOtaMessageTv(getString(type == 0 ? R.string.ota_check_file : R.string.ota_upgrading));
        updateOtaProgressUI(mPresenter.isOta(), progress);
    }

    @Override
    public void onOtaStop() {
        updateOtaMessageTv(getString(R.string.ota_complete));
        // Treated as disconnected: the button stays disabled until a connect event or resume
        // reports the device again.
        updateDeviceStatus(false);
    }

    @Override
    public void onOtaCancel() {
        updateOtaMessageTv(getString(R.string.ota_upgrade_cancel));
        // Unlike stop and error, cancel re-checks the presenter for a connected device.
        updateDeviceStatus(null != mPresenter.getConnectedDevice());
    }

    @Override
    public void onOtaError(int code, String message) {
        Debug.e("zzc", "onOtaError :: code : " + code + ",message : " + message);
        updateOtaMessageTv(getString(R.string.ota_upgrade_failed));
        updateDeviceStatus(false);
    }

    @Override
    public void setPresenter(IUpgrade.IUpgradePresenter presenter) {
        // Keeps the presenter made in onCreate; a passed one is used only if none exists.
        if (null == mPresenter) {
            mPresenter = presenter;
        }
    }

    private void updateDeviceStatusTv(boolean isConnected) {
        if (null != mDeviceStatusTv && isAdded()) {
            String status = getString(isConnected ? R.string.device_connected : R.string.device_disconnected);
            mDeviceStatusTv.setText(status);
        }
    }

    private void updateOtaBtn(boolean enable, boolean isOTA) {
        if (null != mOtaBtn && isAdded()) {
            // While OTA runs the button is hidden but keeps its layout space, where cancel shows.
            mOtaBtn.setVisibility(isOTA ? View.INVISIBLE : View.VISIBLE);
            mCancelBtn.setVisibility(isOTA ? View.VISIBLE : View.GONE);
            mOtaBtn.setEnabled(enable);
            mOtaBtn.setBackgroundResource(enable ? R.drawable.dbg_btn_blue_selector : R.drawable.dbg_btn_gary_shape);
        }
    }

    private void updateOtaMessageTv(String message) {
        if (null != mOtaMessageTv && isAdded()) {
            mOtaMessageTv.setText(message);
        }
    }

    private void updateOtaProgressUI(boolean isOta, float progress) {
        if (null != mOtaPb && null != mOtaProgressTv && isAdded()) {
            mOtaPb.setVisibility(isOta ? View.VISIBLE : View.INVISIBLE);
            mOtaProgressTv.setVisibility(isOta ? View.VISIBLE : View.GONE);
            // Rounded and capped at the bar maximum, so the end shows 100%.
            int value = Math.min(Math.round(progress), mOtaPb.getMax());
            mOtaPb.setProgress(value);
            mOtaProgressTv.setText(value + "%");
        }
    }

    private void updateDeviceStatus(boolean isConnected) {
        if (!isAdded()) return;
        updateDeviceStatusTv(isConnected);
        // The not-started text replaces an earlier message only when connected and idle; when
        // disconnected the last OTA message stays.
        if (isConnected && !mPresenter.isOta()) {
            updateOtaMessageTv(getString(R.string.ota_upgrade_not_started));
        }
        // Resets the bar to 0 on each status change; it stays visible only while OTA runs.
        updateOtaProgressUI(mPresenter.isOta(), 0);
        updateOtaBtn(isConnected, mPresenter.isOta());
    }
}
