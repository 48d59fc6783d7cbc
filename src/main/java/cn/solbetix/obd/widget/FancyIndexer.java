/*
 * Draws 27 labels evenly down the view and turns the finger's height into one of them.
 * onTouchEvent maps a y position to an index, stores it in mTouchIndex and calls invalidate.
 * onDraw then paints that index blue and the rest grey. Lifting or cancelling the touch resets the
 * index to -1, so nothing stays highlighted, and the listener is not told about the release.
 */
package cn.solbetix.obd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：A-Z 与 #，竖排，触摸或滑动时报告手指所在的字母
 */
public class FancyIndexer extends View {

    /**
     * Told each time the finger moves onto another letter.
     */
    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * One paint serves every label; only its colour changes between labels.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangedListener mListener;
    /**
     * Letter under the finger, or -1 when not touched.
     */
    private int mTouchIndex = -1;

    public FancyIndexer(Context context) {
        this(context, null);
    }

    public FancyIndexer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyIndexer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 11sp converted to pixels for the screen's density.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal slice, with its baseline three quarters of the way down. With a
        // height of 540 px each cell is 20 px, so "C" (i = 2) is drawn at y = 55.
        float cellHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mTouchIndex ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight * 0.75f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: with a height of 540 and y = 100, 100 / 540 × 27 gives 5, which is "F".
                // A finger dragged above or below the view gives a negative or too large index,
                // which the next line clamps to "A" or "#".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Moves within the same cell fire nothing and cause no redraw.
                if (index != mTouchIndex) {
                    mTouchIndex = index;
                    if (mListener != null) {
                        mListener.onTouchLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true for the down event keeps the following move and up events coming
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
