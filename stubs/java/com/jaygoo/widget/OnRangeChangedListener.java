package com.jaygoo.widget;

/**
 * Stand-in for OnRangeChangedListener of the RangeSeekBar library, an outside library that no
 * registry serves; only what this app calls. A bar with one thumb reports its value as both
 * leftValue and rightValue.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
