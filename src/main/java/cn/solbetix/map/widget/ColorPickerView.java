/*
 * Draws a rounded bar filled with a horizontal gradient through a list of colours, with a white
 * ring marking the picked spot. A touch stores the spot as a share of the width from 0 to 1,
 * redraws, and reports the colour interpolated at that share. These reports are wrapped in start
 * and stop calls for the gesture. The gradient is built lazily at draw time and dropped whenever
 * the colours change.
 */
package cn.solbetix.map.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择条
 * A bar painted with a gradient through its colours; touching or dragging along it picks the
 * colour under the finger.
 */
public class ColorPickerView extends View {

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mColors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private float mPosition;
    private OnColorPickerChangeListener mListener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbPaint.setStyle(Paint.Style.STROKE);
        mThumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mThumbPaint.setColor(Color.WHITE);
    }

    public void setColors(int[] colors) {
        // A single colour is doubled because both the gradient and colorAt need at least two
        // stops. Longer arrays are cloned, so later changes by the caller do not reach the bar.
        mColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors.clone();
        mPaint.setShader(null);
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient spans 0 to getWidth(), so it is made only once the view has a width.
        if (mPaint.getShader() == null && getWidth() > 0) {
            mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, mColors, null, Shader.TileMode.CLAMP));
        }
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, mPaint);
        // The ring's centre is kept between r and the width minus r, so the whole ring stays on
        // the bar; at share 0 it sits at x = r, not at 0.
        canvas.drawCircle(Math.max(r, Math.min(getWidth() - r, mPosition * getWidth())), r, r - 2, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() <= 0) {
            return false;
        }
        // Every event, down and up included, moves the spot; the clamp keeps a drag past either
        // end at 0 or 1.
        mPosition = Math.max(0, Math.min(1, event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag over.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // This runs after the start or stop call, so on the up the listener gets the stop before
        // the last colour.
        if (mListener != null) {
            mListener.onColorChanged(this, colorAt(mPosition));
        }
        invalidate();
        return true;
    }

    /**
     * The colour at a share of the bar's length, mixed between the two colours either side.
     */
    private int colorAt(float position) {
        // With the seven default colours, share 0.25 gives scaled 1.5, i 1 and t 0.5. That is
        // halfway from yellow (255,255,0) to green (0,255,0), which rounds to (128,255,0). Share 1
        // gives scaled 6, capped to i 5 with t 1, which is the last colour.
        float scaled = position * (mColors.length - 1);
        int i = Math.min((int) scaled, mColors.length - 2);
        float t = scaled - i;
        int a = mColors[i];
        int b = mColors[i + 1];
        return Color.argb(
                Math.round(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * t),
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }
}
