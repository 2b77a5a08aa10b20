/*
 * Helpers for a window's status bar and for a top bar shared by several layouts.
 * setStatusBarLightMode toggles the light status bar flag on Android 6.0 and later and does
 * nothing on older versions. The shorter updateTopBar overloads pass 0 for a missing icon or null
 * for missing text to the full version. The full version finds the bar's views by fixed IDs in the
 * activity's layout and shows text, icon or both on each side, hiding a side that has neither. Any
 * view the layout lacks is skipped.
 */
package com.example.jlbtconnect.util;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.example.jlbtconnect.R;

/**
 * UI 帮助类
 *
 */
public class UIHelper {

    /**
     * 设置状态栏主题
     *
     * @param activity  界面
     * @param lightMode 是否为亮色模式
     */
    public static void setStatusBarLightMode(Activity activity, boolean lightMode) {
        if (activity == null) return;
        setStatusBarLightMode(activity.getWindow(), lightMode);
    }

    /**
     * 设置状态栏主题
     *
     * @param window    界面window
     * @param lightMode 是否为亮色模式
     */
    public static void setStatusBarLightMode(Window window, boolean lightMode) {
        if (window == null) return;
        // >= android 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            if (decorView == null) return;
            // The current flags are read first and only the light status bar bit is changed, so
            // any other system UI flags stay set.
            int visibility = decorView.getSystemUiVisibility();
            if (lightMode) {
                // With this bit set, the status bar icons are drawn dark for a light background.
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(visibility);
        }
    }

    public static void updateTopBar(Activity activity, String centerText, String leftText,
                                    View.OnClickListener leftOnClick, String rightText, View.OnClickListener rightOnClick) {
        // An icon ID of 0 means no icon, so this overload shows text only.
        updateTopBar(activity, centerText, leftText, 0, leftOnClick, rightText, 0, rightOnClick);
    }

    public static void updateTopBar(Activity activity, String centerText, @DrawableRes int leftIconResId,
                                    View.OnClickListener leftOnClick, @DrawableRes int rightIconResId, View.OnClickListener rightOnClick) {
        // null text means no label, so this overload shows icons only.
        updateTopBar(activity, centerText, null, leftIconResId, leftOnClick, null, rightIconResId, rightOnClick);
    }

    public static void updateTopBar(Activity activity, String centerText, String leftText,
                                    @DrawableRes int leftIconResId, View.OnClickListener leftOnClick,
                                    String rightText,@DrawableRes int rightIconResId, View.OnClickListener rightOnClick) {
        if (activity == null) return;
        ImageView leftImgView = activity.findViewById(R.id.top_bar_left_img);
        ImageView rightImgView = activity.findViewById(R.id.top_bar_right_img);
        TextView leftTextView = activity.findViewById(R.id.top_bar_left_tv);
        TextView rightTextView = activity.findViewById(R.id.top_bar_right_tv);
        TextView centerTextView = activity.findViewById(R.id.top_bar_center_tv);
        LinearLayout leftLayout = activity.findViewById(R.id.top_bar_left_view);
        LinearLayout rightLayout = activity.findViewById(R.id.top_bar_right_view);
        // Empty center text leaves the view's current text and visibility as they were rather than
        // hiding it.
        if (centerTextView != null && !TextUtils.isEmpty(centerText)) {
            centerTextView.setVisibility(View.VISIBLE);
            centerTextView.setText(centerText);
        }

        if (leftLayout != null) {
            // A side stays visible when it has text, an icon, or both.
            leftLayout.setVisibility(TextUtils.isEmpty(leftText) && leftIconResId == 0 ? View.GONE : View.VISIBLE);
        }

        if (leftTextView != null) {
            if (!TextUtils.isEmpty(leftText)) {
                leftTextView.setVisibility(View.VISIBLE);
                leftTextView.setText(leftText);
                // The listener goes on the whole side layout, so tapping anywhere on that side
                // triggers it. A null listener leaves any listener set earlier in place.
                if (leftOnClick != null && leftLayout != null) {
                    leftLayout.setOnClickListener(leftOnClick);
                }
            } else {
                leftTextView.setVisibility(View.GONE);
            }
        }

        if (leftImgView != null) {
            // 0 means no icon, and the image view is hidden.
            if (leftIconResId != 0) {
                leftImgView.setVisibility(View.VISIBLE);
                leftImgView.setImageResource(leftIconResId);
                if (leftOnClick != null && leftLayout != null) {
                    leftLayout.setOnClickListener(leftOnClick);
                }
            } else {
                leftImgView.setVisibility(View.GONE);
            }
        }

        // The right side follows the same rules as the left.
        if (rightLayout != null) {
            rightLayout.setVisibility(TextUtils.isEmpty(rightText) && rightIconResId == 0 ? View.GONE : View.VISIBLE);
        }

        if (rightTextView != null) {
            if (!TextUtils.isEmpty(rightText)) {
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setText(rightText);
                if (rightOnClick != null && rightLayout != null) {
                    rightLayout.setOnClickListener(rightOnClick);
                }
            } else {
                rightTextView.setVisibility(View.GONE);
            }
        }
        // When both text and an icon are given, both checks set the same listener on rightLayout,
        // and the second call just sets it again.
        if (rightImgView != null) {
            if (rightIconResId != 0) {
                rightImgView.setVisibility(View.VISIBLE);
                rightImgView.setImageResource(rightIconResId);
                if (rightOnClick != null && rightLayout != null) {
                    rightLayout.setOnClickListener(rightOnClick);
                }
            } else {
                rightImgView.setVisibility(View.GONE);
            }
        }
    }


}
