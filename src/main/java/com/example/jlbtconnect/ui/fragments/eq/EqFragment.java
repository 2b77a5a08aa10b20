/*
 * Shows the device EQ as a grid of mode buttons and a row of vertical seek bars, one per band, and
 * sends changes through DeviceEqPresenter. Picking a mode sends its mode number. Releasing a bar
 * sends mode 0xFF with every band value held in mValueItems, and the reset button sends 0xFF with
 * zeros. Values from the device, read on resume or pushed on change, arrive in onEqChanged, which
 * selects a mode button and moves the bars. onCreateView runs before onStart, so mPresenter is
 * built in initView before start registers it.
 */
package com.example.jlbtconnect.ui.fragments.eq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.jlbtconnect.R;
import com.example.jlbtconnect.data.eq.EqModeItem;
import com.example.jlbtconnect.data.eq.EqValueItem;
import com.example.jlbtconnect.interfaces.IDeviceEq;
import com.example.jlbtconnect.ui.base.BaseFragment;
import com.example.jlbtconnect.util.Debug;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.util.CHexConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备输出音效(示例应用)
 */
public class EqFragment extends BaseFragment implements IDeviceEq.IDeviceEqView {
    private RecyclerView mRvEqMode;
    /**
     * Holds the seek bars from the band layout, packed in order and indexed like the band values
     * the device sends; slots beyond the bar count stay null.
     */
    private View[] mEqValueViews;
    private EqModeAdapter mEqModeAdapter;
    private IDeviceEq.IDeviceEqPresenter mPresenter;
    /**
     * Holds the current value of each band, filled as bars move or device values arrive, and
     * supplies the bytes sent when a bar is released.
     */
    private List<EqValueItem> mValueItems = new ArrayList<>();

    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (null == mEqModeAdapter) return;
            EqModeItem item = mEqModeAdapter.getItem(position);
            if (null == item) return;
            // Every one of the ten band bytes is 0x7F when a preset mode is picked; only the mode
            // number differs between buttons.
            byte[] value = new byte[10];
            for (int i = 0; i < value.length; i++) {
                value[i] = 0x7F;
            }
            byte mode = CHexConverter.intToByte(item.getMode());
            mPresenter.configureEq(mode, value);
            // The highlight moves at once, before the device answers, and a later onEqChanged can
            // move it again.
            mEqModeAdapter.setSelectedPos(position);
        }
    };

    public static EqFragment newInstance() {
        return new EqFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eq, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.requestEqInfo();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPresenter.destroy();
    }

    @Override
    public void onEqChanged(EqInfo eqInfo) {
        if (null == eqInfo) return;
        Debug.i("zzc", "onEqChanged : " + eqInfo);
        updateEqModeView(eqInfo.getMode());
        updateEqValues(eqInfo.getValue());
    }

    @Override
    public void setPresenter(IDeviceEq.IDeviceEqPresenter presenter) {
        // Only the first presenter given is kept, but initView assigns mPresenter directly with
        // its own DeviceEqPresenter.
        if (mPresenter == null) {
            mPresenter = presenter;
        }
    }

    @Override
    public void initView(View view) {
        mPresenter = new DeviceEqPresenter(this);
        mRvEqMode = view.findViewById(R.id.rv_eq_navigation);
        // Places seven mode buttons per grid row.
        mRvEqMode.setLayoutManager(new GridLayoutManager(view.getContext(), 7));
        ViewGroup layout = view.findViewById(R.id.ll_eq_sb_layout);
        Button btnReset = view.findViewById(R.id.btn_eq_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.resetConfig();
            }
        });
        initEqModeView();
        initEqAdjustView(layout);
    }

    @Override
    public void onError(int code, int opCode, String msg) {

    }

    private void initEqModeView() {
        String[] modeArrays = getResources().getStringArray(R.array.eq_mode_list);
        List<EqModeItem> items = new ArrayList<>();
        // Non-custom names get 1, 2, 3 and so on in list order, and the custom name gets -1. For
        // four names with the custom one last, the modes are 1, 2, 3 and -1.
        int index = 1;
        for (String name : modeArrays) {
            int mode;
            if (name.equals(getString(R.string.eq_mode_custom))) {
                mode = -1;
            } else {
                mode = index++;
            }
            items.add(new EqModeItem(name, mode));
        }
        if (mEqModeAdapter == null) {
            mEqModeAdapter = new EqModeAdapter();
            mEqModeAdapter.setOnItemClickListener(mOnItemClickListener);
        }
        mEqModeAdapter.setNewData(items);
        mRvEqMode.setAdapter(mEqModeAdapter);
    }

    private void updateEqModeView(int mode) {
        if (null == mEqModeAdapter) return;
        // Mode -1 maps to the last position and mode n to position n - 1; with four items, -1
        // gives 3 and 2 gives 1. A result out of range, such as from mode 0, is ignored.
        int modePos = mode == -1 ? mEqModeAdapter.getData().size() : mode;
        --modePos;
        if (isAdded() && !isDetached() && modePos >= 0 && modePos < mEqModeAdapter.getData().size()) {
            mEqModeAdapter.setSelectedPos(modePos);
        }
    }

    private void initEqAdjustView(ViewGroup viewGroup) {
        String[] strArray = getResources().getStringArray(R.array.eq_value_list);
        // Sized by every child of the layout, though only seek-bar children are stored.
        mEqValueViews = new View[viewGroup.getChildCount()];
        // A recreated view starts the band items again, one per seek bar.
        mValueItems.clear();
        for (int i = 0, j = 0; i < mEqValueViews.length; i++) {
            View childV = viewGroup.getChildAt(i);
            if (childV instanceof VerticalRangeSeekBar) {
                mEqValueViews[j] = childV;
                j++;
                VerticalRangeSeekBar childSb = (VerticalRangeSeekBar) childV;
                childSb.setValue(0);
                // The tag holds the child index, which is later read back as the band index for
                // updateEqValue.
                childSb.setTag(i);
                childSb.setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                        int index = (int) view.getTag();
                        Debug.d(tag, "onRangeChanged : " + index + ",value : " + leftValue + ",rightValue : " + rightValue);
                        // Dragging only updates the local band value, truncated to int; nothing is
                        // sent until the touch ends.
                        updateEqValue(index, (int) leftValue);
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                        // On release, all bands are sent together with mode 0xFF.
                        mPresenter.configureEq((byte) 0xFF, getEqValues());
                    }
                });

                EqValueItem item = new EqValueItem();
                // Band names come from eq_value_list at the child index, so that array needs an
                // entry for each child position that holds a bar.
                item.setName(strArray[i]);
                item.setFlag(i);
                item.setValue(0);
                mValueItems.add(item);
            }
        }
    }

    /**
     * 更新音效值
     *
     * @param index 位置
     * @param value 值
     */
    private void updateEqValue(int index, int value) {
        // An index at or beyond the list size is ignored.
        if (index < mValueItems.size()) {
            EqValueItem item = mValueItems.get(index);
            if (null != item) {
                item.setValue(value);
            }
        }
    }

    /**
     * 获取所有音效值
     *
     * @return byte[]
     */
    private byte[] getEqValues() {
        byte[] values = null;
        if (null != mValueItems && mValueItems.size() > 0) {
            values = new byte[mValueItems.size()];
            // j advances only for non-null items, so null items leave trailing zero bytes; with no
            // items the method returns null.
            for (int i = 0, j = 0; i < mValueItems.size(); i++) {
                EqValueItem item = mValueItems.get(i);
                if (null != item) {
                    values[j] = CHexConverter.intToByte(item.getValue());
                    j++;
                }
            }
        }
        if (values != null) {
            Debug.d(tag, "getEqValues :: " + CHexConverter.byte2HexStr(values, values.length));
        }
        return values;
    }

    /**
     * 更新音效值到UI表现层
     *
     * @param values byte[]
     */
    private void updateEqValues(byte[] values) {
        if (!isAdded() || isDetached() || null == values || null == mEqValueViews) return;
        for (int i = 0; i < values.length; i++) {
            // Device values beyond the bar count are dropped.
            if (i >= mEqValueViews.length) return;
            View view = mEqValueViews[i];
            if (view instanceof VerticalRangeSeekBar) {
                VerticalRangeSeekBar sb = (VerticalRangeSeekBar) view;
                // The byte is read as signed, so a device value of 0xFD becomes -3.
                int value = values[i];
                // A value outside -8..8 ends the loop. For {2, -3, 20, 1}, bars 0 and 1 move and
                // bar 3 keeps its old value.
                if (value < -8 || value > 8) return;
                sb.setValue(value);
                updateEqValue(i, value);
            }
        }
    }
}
