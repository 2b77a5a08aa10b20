/*
 * Shows files as a single-choice radio list and tracks the chosen row's index in the data list.
 * Binding selects the first row when nothing is chosen, and a tap stores the tapped row and
 * redraws all rows. Replacing or adding data clears the choice.
 */
package com.example.jlbtconnect.ui.fragments.upgrade;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.jlbtconnect.R;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * 文件选择Adapter
 */
public class FileSelectorAdapter extends BaseQuickAdapter<File, BaseViewHolder> implements View.OnClickListener {
    /**
     * Stays -1 until the first row is bound or a row is tapped, so it can be -1 while data exists.
     */
    private int selectedIndex = -1;

    public FileSelectorAdapter() {
        super(R.layout.item_file_selector, null);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void addData(@NonNull Collection<? extends File> newData) {
        super.addData(newData);
        selectedIndex = -1;
    }

    @Override
    public void setNewData(@Nullable List<File> data) {
        super.setNewData(data);
        selectedIndex = -1;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, File item) {
        if (item == null) return;
        RadioButton btn = helper.getView(R.id.item_file_selector_rbtn);
        btn.setText(item.getName());
        // Header rows are subtracted so the tag is an index into getData, which onClick stores
        // directly.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        btn.setTag(position);
        btn.setOnClickListener(this);
        if (selectedIndex == -1 && position == 0) {
            btn.setChecked(true);
            selectedIndex = 0;
        } else {
            btn.setChecked(selectedIndex == position);
        }
        // The divider is hidden only under the last item.
        if (position == getData().size() - 1) {
            helper.getView(R.id.item_file_selector_line).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.item_file_selector_line).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != v) {
            selectedIndex = (int) v.getTag();
            notifyDataSetChanged();
        }
    }
}
