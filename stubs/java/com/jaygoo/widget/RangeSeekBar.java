package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.example.jlbtconnect.R;

/**
 * Stand-in for RangeSeekBar of the RangeSeekBar library, an outside library that no registry
 * serves; only what this app calls. It holds one value within the range given by the XML
 * attributes min and max (declare-styleable RangeSeekBar); VerticalRangeSeekBar draws it
 * and moves it by touch.
 */
public class RangeSeekBar extends View {
    private final float mMin;
    private final float mMax;
    private float mValue;
    private OnRangeChangedListener mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        mMin = a.getFloat(R.styleable.RangeSeekBar_min, 0);
        mMax = a.getFloat(R.styleable.RangeSeekBar_max, 100);
        a.recycle();
        mValue = mMin;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    /**
     * Clamps value to the range, redraws and reports it with isFromUser false.
     */
    public void setValue(float value) {
        changeValue(value, false);
    }

    float getMin() {
        return mMin;
    }

    float getMax() {
        return mMax;
    }

    float getValue() {
        return mValue;
    }

    OnRangeChangedListener getListener() {
        return mListener;
    }

    void changeValue(float value, boolean isFromUser) {
        mValue = Math.max(mMin, Math.min(mMax, value));
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, mValue, mValue, isFromUser);
        }
    }
}
