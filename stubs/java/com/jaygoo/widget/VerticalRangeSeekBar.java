package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.example.jlbtconnect.R;

/**
 * Stand-in for VerticalRangeSeekBar of the RangeSeekBar library, an outside library that no
 * registry serves; only what this app calls. It draws a vertical track with the maximum at the top
 * and a thumb at the value; a drag reports onStartTrackingTouch, onRangeChanged with isFromUser
 * true for each move, and onStopTrackingTouch.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;

    public VerticalRangeSeekBar(Context context) {
        this(context, null);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = 8 * getResources().getDisplayMetrics().density;
    }

    private float top() {
        return getPaddingTop() + mThumbRadius;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float span = getMax() - getMin();
        float y = span == 0 ? bottom() : bottom() - (getValue() - getMin()) / span * (bottom() - top());
        mPaint.setColor(getResources().getColor(R.color.gary));
        mPaint.setStrokeWidth(mThumbRadius / 2);
        canvas.drawLine(x, top(), x, bottom(), mPaint);
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
        canvas.drawCircle(x, y, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnRangeChangedListener listener = getListener();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, true);
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getY());
                // fall through: the drag ends either way
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float y) {
        float length = bottom() - top();
        if (length <= 0) return;
        changeValue(getMin() + (bottom() - y) / length * (getMax() - getMin()), true);
    }
}
