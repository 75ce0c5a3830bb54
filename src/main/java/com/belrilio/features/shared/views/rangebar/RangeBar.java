/*
 * Draws a range picker whose state is two tick indices kept in order, 0 <= left <= right < tick
 * count; setThumbIndices is the only place they change and the only place the listener is called.
 * Small helpers turn an index into an x position from the current width, padding and thumb radius,
 * so onDraw and onTouchEvent share one geometry and stay in step after a resize. Touch handling
 * picks a thumb on down, snaps it to a tick on down and move, and clears the pressed state on up
 * or cancel. Tick height and thumb radius are dp scaled by density on each use, while bar weight
 * is used as pixels.
 */
package com.belrilio.features.shared.views.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of evenly spaced ticks with two thumbs. Dragging moves the thumb nearest the
 * touch to the nearest tick (the thumbs never cross), and every index change is reported to the
 * listener, as is setThumbIndices.
 */
public class RangeBar extends View {
    private int mTickCount = 3;
    private float mTickHeight = 24;
    private float mBarWeight = 2;
    private int mBarColor = 0xffcccccc;
    private int mConnectingLineColor = 0xff33b5e5;
    private float mThumbRadius = 8;
    private int mThumbColorNormal = 0xff33b5e5;
    private int mThumbColorPressed = 0xff33b5e5;
    /**
     * The default indices select the first and last of the three default ticks, so a new bar spans
     * its whole range.
     */
    private int mLeftIndex = 0;
    private int mRightIndex = 2;
    /**
     * Exactly one of these is true during a drag and neither otherwise; they choose which thumb
     * moves and which one is drawn in the pressed colour.
     */
    private boolean mLeftPressed, mRightPressed;
    /**
     * One paint serves the bar, ticks, connecting line and thumbs; each drawing step sets its own
     * colour before use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeBarChangeListener mListener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resets the thumbs to the first and last tick.
     */
    public void setTickCount(int tickCount) {
        // A count of 1 puts both thumbs on the single tick; a count below 1 makes setThumbIndices
        // throw, because the right index would be below the left.
        mTickCount = tickCount;
        setThumbIndices(0, tickCount - 1);
    }

    /**
     * In dp; 0 draws no tick marks.
     */
    public void setTickHeight(float tickHeight) {
        mTickHeight = tickHeight;
        invalidate();
    }

    /**
     * Bar thickness in px.
     */
    public void setBarWeight(float barWeight) {
        mBarWeight = barWeight;
        invalidate();
    }

    public void setBarColor(int barColor) {
        mBarColor = barColor;
        invalidate();
    }

    public void setConnectingLineColor(int connectingLineColor) {
        mConnectingLineColor = connectingLineColor;
        invalidate();
    }

    /**
     * In dp.
     */
    public void setThumbRadius(float thumbRadius) {
        mThumbRadius = thumbRadius;
        // The radius feeds the measured height, so a new layout pass is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setThumbColorNormal(int thumbColorNormal) {
        mThumbColorNormal = thumbColorNormal;
        invalidate();
    }

    public void setThumbColorPressed(int thumbColorPressed) {
        mThumbColorPressed = thumbColorPressed;
        invalidate();
    }

    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        // Rejects any pair that breaks the ordering rule, for example (2, 1), or a right index
        // equal to the tick count.
        if (leftThumbIndex < 0 || rightThumbIndex >= mTickCount || leftThumbIndex > rightThumbIndex) {
            throw new IllegalArgumentException("Thumb indices out of range: " + leftThumbIndex + ", " + rightThumbIndex);
        }
        mLeftIndex = leftThumbIndex;
        mRightIndex = rightThumbIndex;
        // The listener hears every accepted call, even one that leaves the indices unchanged; it
        // is not told about values set before it was registered.
        if (mListener != null) {
            mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
        }
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    private float radiusPx() {
        // Density 2 turns the default radius of 8 dp into 16 px.
        return mThumbRadius * getResources().getDisplayMetrics().density;
    }

    private float barLeft() {
        // The bar starts one thumb radius inside the left padding, so a thumb on the first tick is
        // drawn in full.
        return getPaddingLeft() + radiusPx();
    }

    private float tickSpacing() {
        // Example: width 200 px, no padding and a 16 px radius give 200 - 16 - 16 = 168 px, so
        // three ticks sit 84 px apart, at x 16, 100 and 184.
        float width = getWidth() - getPaddingRight() - radiusPx() - barLeft();
        return mTickCount > 1 ? width / (mTickCount - 1) : 0;
    }

    private float xOf(int index) {
        return barLeft() + index * tickSpacing();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for a thumb's diameter plus the taller of bar and ticks: a 16 px radius and 24 dp
        // ticks at density 2 give 32 + max(2, 48) = 80 px before padding.
        int height = (int) (2 * radiusPx() + Math.max(mBarWeight, mTickHeight * getResources().getDisplayMetrics().density))
                + getPaddingTop() + getPaddingBottom();
        // The width takes what the parent offers (the suggested minimum only when unconstrained);
        // resolveSize caps the height under AT_MOST and replaces it under EXACTLY.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mPaint.setStrokeWidth(mBarWeight);
        mPaint.setColor(mBarColor);
        // Drawing order matters: bar and ticks first, then the connecting line over the selected
        // span, then both thumbs on top.
        canvas.drawLine(xOf(0), y, xOf(mTickCount - 1), y, mPaint);
        if (mTickHeight > 0) {
            // Ticks use the bar's colour and stroke width and reach half their height above and
            // below the centre line.
            float half = mTickHeight * getResources().getDisplayMetrics().density / 2;
            for (int i = 0; i < mTickCount; i++) {
                canvas.drawLine(xOf(i), y - half, xOf(i), y + half, mPaint);
            }
        }
        mPaint.setColor(mConnectingLineColor);
        canvas.drawLine(xOf(mLeftIndex), y, xOf(mRightIndex), y, mPaint);
        mPaint.setColor(mLeftPressed ? mThumbColorPressed : mThumbColorNormal);
        canvas.drawCircle(xOf(mLeftIndex), y, radiusPx(), mPaint);
        mPaint.setColor(mRightPressed ? mThumbColorPressed : mThumbColorNormal);
        canvas.drawCircle(xOf(mRightIndex), y, radiusPx(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled bars and bars with fewer than two ticks ignore touches, which also keeps the
        // tick spacing used as a divisor below from being 0.
        if (!isEnabled() || mTickCount < 2) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On equal distance the side of the touch decides, so stacked thumbs can separate.
                float toLeft = Math.abs(x - xOf(mLeftIndex)), toRight = Math.abs(x - xOf(mRightIndex));
                // With the thumbs stacked, both distances are equal, so a touch left of them takes
                // the left thumb and any other touch the right.
                mLeftPressed = toLeft < toRight || (toLeft == toRight && x < xOf(mLeftIndex));
                mRightPressed = !mLeftPressed;
                // Stops a scrolling parent from taking over the drag; the request is withdrawn on
                // up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
                // Snaps to the nearest tick: in the 84 px example, x 130 gives round(114 / 84) =
                // 1; touches past either end give out-of-range indices that the clamps pull back.
                int index = Math.round((x - barLeft()) / tickSpacing());
                int left = mLeftIndex, right = mRightIndex;
                if (mLeftPressed) {
                    // The left thumb stays between 0 and the right thumb and the right thumb
                    // between the left thumb and the last tick, so they can meet but never cross.
                    left = Math.max(0, Math.min(index, mRightIndex));
                } else if (mRightPressed) {
                    right = Math.min(mTickCount - 1, Math.max(index, mLeftIndex));
                }
                // Only a real change goes through setThumbIndices, so moving within one tick does
                // not call the listener again.
                if (left != mLeftIndex || right != mRightIndex) {
                    setThumbIndices(left, right);
                }
                // Redraws on every event, so the pressed colour appears on the down event even
                // when no index changes.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLeftPressed = false;
                mRightPressed = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
        }
        // Other actions, such as a second pointer going down, are not consumed.
        return false;
    }

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }
}
