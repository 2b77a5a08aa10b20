/*
 * Binds DeviceSettingsItem rows to one of three row layouts chosen by each item's type, using a
 * BaseMultiItemQuickAdapter. convert fills the views registered for that type from the item's
 * name, value, optional ActionItem, margins and the icon and divider flags.
 */
package com.example.jlbtconnect.ui.fragments.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.jlbtconnect.R;
import com.example.jlbtconnect.data.settings.DeviceSettingsItem;

import java.util.List;

public class DeviceSettingsAdapter extends BaseMultiItemQuickAdapter<DeviceSettingsItem, BaseViewHolder> {

    /**
     * Item types registered with a layout in the constructor. The detail fragment builds only
     * TYPE_THREE rows.
     */
    public static final int TYPE_ONE = 0;
    public static final int TYPE_TWO = 1;
    public static final int TYPE_THREE = 2;

    public DeviceSettingsAdapter(List<DeviceSettingsItem> data) {
        super(data);
        addItemType(TYPE_ONE, R.layout.item_settings_one);
        addItemType(TYPE_TWO, R.layout.item_settings_two);
        addItemType(TYPE_THREE, R.layout.item_settings_three);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DeviceSettingsItem data) {
        if (data == null) return;
        switch (helper.getItemViewType()) {
            case TYPE_ONE:
                // Margins are applied only when exactly four values are given, in left, top,
                // right, bottom order.
                if (data.getMargins() != null && data.getMargins().length == 4) {
                    RelativeLayout layout = helper.getView(R.id.item_settings_one_basics_layout);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    params.setMargins(data.getMargins()[0], data.getMargins()[1], data.getMargins()[2], data.getMargins()[3]);
                    layout.setLayoutParams(params);
                }
                helper.setText(R.id.item_settings_one_title_tv, data.getName());
                helper.setText(R.id.item_settings_one_value_tv, data.getValue());
                helper.getView(R.id.item_settings_one_icon).setVisibility(data.isShowIcon() ? View.VISIBLE : View.GONE);
                break;
            case TYPE_TWO:
                helper.setText(R.id.item_settings_two_title_tv, data.getName());
                DeviceSettingsItem.ActionItem action = data.getAction();
                // Without an ActionItem, the action and value texts of this row are not set here.
                if (action != null) {
                    helper.setText(R.id.item_settings_two_action_tv, action.getKeyName());
                    helper.setText(R.id.item_settings_two_value_tv, action.getAction());
                }
                helper.getView(R.id.item_settings_two_icon).setVisibility(data.isShowIcon() ? View.VISIBLE : View.GONE);
                helper.getView(R.id.item_settings_two_divide).setVisibility(data.isHideLine() ? View.GONE : View.VISIBLE);
                break;
            case TYPE_THREE:
                // An ActionItem, as on key option rows, takes priority over the item's own name
                // and value.
                DeviceSettingsItem.ActionItem actionItem = data.getAction();
                if (actionItem != null) {
                    helper.setText(R.id.item_settings_three_title_tv, actionItem.getKeyName());
                    helper.setText(R.id.item_settings_three_value_tv, actionItem.getAction());
                } else {
                    helper.setText(R.id.item_settings_three_title_tv, data.getName());
                    helper.setText(R.id.item_settings_three_value_tv, data.getValue());
                }
                ImageView iconIV = helper.getView(R.id.item_settings_three_icon);
                iconIV.setVisibility(data.isShowIcon() ? View.VISIBLE : View.GONE);
                // The icon image is chosen only when it is shown: a check when selected, otherwise
                // a small arrow. The fragment sets both flags together, so its rows show only the
                // check.
                if (data.isShowIcon()) {
                    int resId = data.isSelected() ? R.drawable.ic_choose : R.drawable.ic_back_mini;
                    iconIV.setImageResource(resId);
                }
                // The divider is hidden on rows flagged hideLine, which the fragment sets on the
                // last row.
                helper.getView(R.id.item_settings_three_divide).setVisibility(data.isHideLine() ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
