package cz.galrania.aaa_auto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb bar selecting a range between an absolute minimum and maximum. It is drawn plainly: a
 * line, the selected part of it and two solid circles. A touch moves the nearer thumb; the
 * changing listener fires while the thumb is dragged and the change listener once on release.
 * Integer and Long bars snap to whole values, so positions stay integer.
 *
 * @param <T> the number type of the values
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public interface OnRangeSeekBarChangingListener<T> {
        void onRangeSeekBarValuesChanging(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int LINE_COLOR = 0xFFC3CACF;
    private static final int SELECTED_COLOR = 0xFFD32F2F;

    private final T mAbsoluteMin;
    private final double mMin;
    private final double mMax;
    private double mSelectedMin;
    private double mSelectedMax;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mLineHeight;

    private boolean mDragging;
    private boolean mDraggingMin;

    private OnRangeSeekBarChangeListener<T> mChangeListener;
    private OnRangeSeekBarChangingListener<T> mChangingListener;

    /**
     * Both thumbs start at the ends, so the whole range is selected.
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        mAbsoluteMin = absoluteMinValue;
        mMin = absoluteMinValue.doubleValue();
        mMax = absoluteMaxValue.doubleValue();
        mSelectedMin = mMin;
        mSelectedMax = mMax;
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 12 * density;
        mLineHeight = 3 * density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mChangeListener = listener;
    }

    public void setOnRangeSeekBarChangingListener(OnRangeSeekBarChangingListener<T> listener) {
        mChangingListener = listener;
    }

    /**
     * The value is kept within the absolute range. If it passes the selected maximum, the maximum
     * moves with it. No listener is called.
     */
    public void setSelectedMinValue(T value) {
        mSelectedMin = clamp(value.doubleValue());
        mSelectedMax = Math.max(mSelectedMax, mSelectedMin);
        invalidate();
    }

    /**
     * The value is kept within the absolute range. If it passes the selected minimum, the minimum
     * moves with it. No listener is called.
     */
    public void setSelectedMaxValue(T value) {
        mSelectedMax = clamp(value.doubleValue());
        mSelectedMin = Math.min(mSelectedMin, mSelectedMax);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (mRadius * 16) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float minX = valueToX(mSelectedMin);
        float maxX = valueToX(mSelectedMax);

        mPaint.setColor(LINE_COLOR);
        canvas.drawRect(startX(), y - mLineHeight / 2, endX(), y + mLineHeight / 2, mPaint);
        mPaint.setColor(SELECTED_COLOR);
        canvas.drawRect(minX, y - mLineHeight / 2, maxX, y + mLineHeight / 2, mPaint);
        canvas.drawCircle(minX, y, mRadius, mPaint);
        canvas.drawCircle(maxX, y, mRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie (thumbs on top of each other) the minimum,
                // which swaps to the maximum below if it is dragged past it.
                mDraggingMin = Math.abs(event.getX() - valueToX(mSelectedMin))
                        <= Math.abs(event.getX() - valueToX(mSelectedMax));
                mDragging = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    trackTouch(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    trackTouch(event.getX());
                    mDragging = false;
                    if (mChangeListener != null) {
                        mChangeListener.onRangeSeekBarValuesChanged(this, toValue(mSelectedMin), toValue(mSelectedMax));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the dragged thumb to x. A thumb dragged past the other one takes over its role, so the
     * minimum never exceeds the maximum. The changing listener hears of every new value pair.
     */
    private void trackTouch(float x) {
        double value = xToValue(x);
        double oldMin = mSelectedMin;
        double oldMax = mSelectedMax;
        if (mDraggingMin) {
            if (value > mSelectedMax) {
                mSelectedMin = mSelectedMax;
                mSelectedMax = value;
                mDraggingMin = false;
            } else {
                mSelectedMin = value;
            }
        } else {
            if (value < mSelectedMin) {
                mSelectedMax = mSelectedMin;
                mSelectedMin = value;
                mDraggingMin = true;
            } else {
                mSelectedMax = value;
            }
        }
        if (oldMin != mSelectedMin || oldMax != mSelectedMax) {
            invalidate();
            if (mChangingListener != null) {
                mChangingListener.onRangeSeekBarValuesChanging(this, toValue(mSelectedMin), toValue(mSelectedMax));
            }
        }
    }

    private float startX() {
        return getPaddingLeft() + mRadius;
    }

    private float endX() {
        return getWidth() - getPaddingRight() - mRadius;
    }

    private float valueToX(double value) {
        double fraction = mMax > mMin ? (value - mMin) / (mMax - mMin) : 0;
        return (float) (startX() + fraction * (endX() - startX()));
    }

    /**
     * Whole-number bars round to the nearest whole value.
     */
    private double xToValue(float x) {
        double width = endX() - startX();
        double fraction = width > 0 ? (x - startX()) / width : 0;
        double value = clamp(mMin + fraction * (mMax - mMin));
        return isWholeNumber() ? Math.round(value) : value;
    }

    private double clamp(double value) {
        return Math.max(mMin, Math.min(mMax, value));
    }

    private boolean isWholeNumber() {
        return mAbsoluteMin instanceof Integer || mAbsoluteMin instanceof Long;
    }

    /**
     * Converts back to the number type the bar was made with.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        Number number;
        if (mAbsoluteMin instanceof Integer) {
            number = (int) Math.round(value);
        } else if (mAbsoluteMin instanceof Long) {
            number = Math.round(value);
        } else if (mAbsoluteMin instanceof Float) {
            number = (float) value;
        } else {
            number = value;
        }
        return (T) number;
    }
}
