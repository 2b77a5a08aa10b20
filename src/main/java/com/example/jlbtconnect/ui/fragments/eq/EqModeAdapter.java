/*
 * Draws each EQ mode as a text label, colored with colorAccent when its row is the selected one
 * and with R.color.gary otherwise.
 */
package com.example.jlbtconnect.ui.fragments.eq;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.jlbtconnect.R;
import com.example.jlbtconnect.data.eq.EqModeItem;

/**
 * 设备输出音效模式适配器(示例应用UI表现)
 */
public class EqModeAdapter extends BaseQuickAdapter<EqModeItem, BaseViewHolder> {
    /**
     * Holds an index into the data, not counting headers; the first mode starts selected.
     */
    private int selectedPos = 0;

    public EqModeAdapter() {
        super(R.layout.item_eq_mode);
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int pos) {
        // Redraws only on a real change; notifyDataSetChanged rebinds every row, so both the old
        // and the new highlight update.
        if (pos != selectedPos) {
            selectedPos = pos;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, EqModeItem item) {
        if (null == item) return;
        TextView tv = helper.getView(R.id.item_eq_mode_tv);
        if (null == tv) return;
        tv.setText(item.getName());
        // The header count is subtracted so the layout position matches the data index held in
        // selectedPos.
        tv.setTextColor(helper.getLayoutPosition() - getHeaderLayoutCount() == selectedPos ? mContext.getResources().getColor(R.color.colorAccent) : mContext.getResources().getColor(R.color.gary));
    }
}
