/*
 * Draws the rows around mSelected, shifted by mOffset, and turns vertical drags into changes of
 * mSelected. Each move adds the finger's travel to mOffset. Whenever the offset passes half a row,
 * the selection steps one row and the offset loses a full row, so the text keeps following the
 * finger. The listener hears every change of selection during a drag, and the final row on release
 * or cancel. setDataList and moveTo reset the offset and do not call the listener.
 */
package cn.solbetix.msg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the selected one in the middle, larger and darker, its neighbours
 * above and below. Dragging moves the selection by one row per row height; on release the wheel
 * settles on the selected row.
 */
public class PickerView extends View {

    /**
     * Rows shown at once; the view's height is divided among them.
     */
    private static final int VISIBLE_ROWS = 5;

    /**
     * A copy of the caller's list, made in setDataList, so later changes to that list are not
     * seen.
     */
    private List<String> mDataList = new ArrayList<>();
    /**
     * Index into mDataList; it stays 0 when the list is empty.
     */
    private int mSelected;
    /**
     * How far the wheel is dragged from the selected row, in px; less than a row either way.
     */
    private float mOffset;
    /**
     * Y of the previous touch event, so each move adds only its own travel.
     */
    private float mLastY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScrollChangedListener mListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataList(List<String> dataList) {
        mDataList = new ArrayList<>(dataList);
        // The selection returns to the first row, whatever was chosen before.
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    /**
     * Shows the row at position in the middle; the listener is not called.
     */
    public void moveTo(int position) {
        if (position >= 0 && position < mDataList.size()) {
            mSelected = position;
            mOffset = 0;
            invalidate();
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float rowHeight() {
        // Five rows share the laid-out height, e.g. 500 px gives 100 px rows; before layout, 40 dp
        // is used.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : dp(40);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five 40 dp rows and an 80 dp width, which the parent's spec may override.
        int height = resolveSize((int) (dp(40) * VISIBLE_ROWS), heightMeasureSpec);
        int width = resolveSize((int) dp(80), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float center = getHeight() / 2f;
        // Runs from -3 to 3, one row past each edge, so a row sliding in during a drag is already
        // drawn.
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = center + i * rowHeight + mOffset;
            // 0 at the centre and 1 at two rows or more away; e.g. a row 1.5 rows from the centre
            // gives 0.75.
            float distance = Math.min(1f, Math.abs(y - center) / (rowHeight * 2));
            // Shrinks the text to as little as 60% of 22 dp; at distance 0.75 it is 22 × 0.7 =
            // 15.4 dp.
            mPaint.setTextSize(dp(22) * (1f - distance * 0.4f));
            // Only the selected index is dark, even while it is dragged away from the centre.
            mPaint.setColor(index == mSelected ? Color.rgb(0x22, 0x22, 0x22) : Color.rgb(0x99, 0x99, 0x99));
            // Ascent is negative, so subtracting half of ascent plus descent centres the text
            // vertically on y.
            float baseline = y - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(mDataList.get(index), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            // An empty wheel refuses touches, leaving them to the parent.
            return false;
        }
        float rowHeight = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Returning true on down is what lets the view receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                int before = mSelected;
                // Dragging down brings the rows above into the middle, dragging up the rows below.
                while (mOffset > rowHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mOffset -= rowHeight;
                }
                while (mOffset < -rowHeight / 2 && mSelected < mDataList.size() - 1) {
                    mSelected++;
                    mOffset += rowHeight;
                }
                // Clamped to half a row either way, so at either end of the list further dragging
                // changes nothing.
                mOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, mOffset));
                // Called at most once per move event, with the final index, even if several rows
                // went by.
                if (mSelected != before && mListener != null) {
                    mListener.onScrollChanged(mSelected);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps straight back to the selected row, without animation.
                mOffset = 0;
                invalidate();
                if (mListener != null) {
                    mListener.onScrollFinished(mSelected);
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int position);

        void onScrollFinished(int position);
    }
}
