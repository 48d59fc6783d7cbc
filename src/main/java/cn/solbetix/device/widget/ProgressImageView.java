/*
 * Shows the image as usual, then paints the current progress as white percentage text over its
 * center. setProgress stores the value and asks for a redraw, and onDraw reads it to decide which
 * text to draw.
 */
package cn.solbetix.device.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 在图片中央显示进度百分比
 *
 */

public class ProgressImageView extends AppCompatImageView {
    private Paint mPaint;

    int width = 0;
    int height = 0;
    Context context = null;

    int progress = 0;

    public ProgressImageView(Context context) {
        super(context);
        this.mPaint = new Paint();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStyle(Paint.Style.FILL);
        // The paint is set up again on every draw, and the text size of 50 is in pixels.
        mPaint.setTextSize(50);
        mPaint.setColor(Color.parseColor("#FFFFFF"));

        mPaint.setStrokeWidth(2);   //线的宽度
        //文字宽度
        String text = "100%";
        Rect rect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rect);

        // Centering uses the width of "100%", not of the drawn text, so shorter values such as
        // "5%" sit a little left of center. y is the text baseline, so the text sits just above
        // the middle.
        int x = getWidth() / 2 - rect.width() / 2;
        int y = getHeight() / 2;
        // Text appears only for values 1 to 99. Values of 0, 100 and anything out of range draw an
        // empty string, which hides the label.
        canvas.drawText(progress > 0 && progress < 100 ? progress + "%" : "", x, y, mPaint);
    }

    public void setProgress(int progress){
        this.progress = progress;
        // postInvalidate, unlike invalidate, can be called off the UI thread.
        postInvalidate();
    }
}
