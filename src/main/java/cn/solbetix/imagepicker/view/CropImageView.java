/*
 * Crop view built on ImageView's MATRIX scale type. mMatrix maps bitmap pixels to view pixels:
 * layoutFocus centres the frame once the view has a size, fitPicture sets the starting placement,
 * and drags and pinches change the matrix and are then corrected by keepFocusCovered. onDraw
 * darkens everything outside the frame. getCropBitmap inverts the matrix to find the frame's
 * pixels in the bitmap, and saveBitmapToFile writes them as a file.
 */
package cn.solbetix.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a picture under a crop frame (the focus); the picture is dragged and pinched to place it,
 * and always covers the frame. The part inside the frame is what is cut out.
 */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private Style mStyle = Style.RECTANGLE;
    /**
     * The frame's requested size in pixels; mFocusRect holds the size actually used after
     * layoutFocus.
     */
    private int mFocusWidth = 250;
    private int mFocusHeight = 250;
    /**
     * Frame in view coordinates; empty until the view has a size, and fitPicture, onDraw and
     * getCropBitmap all depend on it.
     */
    private final RectF mFocusRect = new RectF();
    /**
     * The single matrix from bitmap to view; every change is written back with setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Semi-transparent black that darkens the picture outside the frame.
        mMaskPaint.setColor(0xAA000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The picture is scaled around the pinch's centre, then keepFocusCovered undoes
                // any shrinking below the frame.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFocusCovered();
                return true;
            }
        });
    }

    public void setFocusStyle(Style style) {
        mStyle = style;
        invalidate();
    }

    /**
     * The frame in pixels; it is shrunk, keeping its shape, when the view is smaller.
     */
    public void setFocusWidth(int width) {
        mFocusWidth = width;
        // layoutFocus also refits the picture, so changing the frame resets the user's placement.
        layoutFocus();
    }

    public void setFocusHeight(int height) {
        mFocusHeight = height;
        layoutFocus();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        // When the view has no size yet, fitPicture does nothing; layoutFocus runs it again from
        // onSizeChanged.
        fitPicture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFocus();
    }

    private void layoutFocus() {
        int w = getWidth();
        int h = getHeight();
        // Width and height are 0 before the first layout.
        if (w == 0 || h == 0) {
            return;
        }
        // The frame shrinks, never grows, to fit within 90 % of the view. A 720 × 1280 view with
        // an 800 × 800 frame gives min(648/800, 1152/800) = 0.81, so the frame is 648 × 648.
        float scale = Math.min(1f, Math.min(w * 0.9f / mFocusWidth, h * 0.9f / mFocusHeight));
        float fw = mFocusWidth * scale;
        float fh = mFocusHeight * scale;
        mFocusRect.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        fitPicture();
    }

    /**
     * Centres the picture on the frame at the smallest size that covers it.
     */
    private void fitPicture() {
        if (mBitmap == null || mFocusRect.isEmpty()) {
            return;
        }
        // The larger of the two ratios makes both sides cover the frame. A 3000 × 2000 picture in
        // a 648 × 648 frame gives max(0.216, 0.324) = 0.324, showing it at 972 × 648.
        float scale = Math.max(mFocusRect.width() / mBitmap.getWidth(), mFocusRect.height() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mFocusRect.centerX() - mBitmap.getWidth() * scale / 2,
                mFocusRect.centerY() - mBitmap.getHeight() * scale / 2);
        setImageMatrix(mMatrix);
    }

    /**
     * After a move or a zoom, grows the picture back to the frame's size and pulls it over the
     * frame, so no empty edge is cut out.
     */
    private void keepFocusCovered() {
        RectF shown = shownRect();
        // A ratio above 1 means the picture is now smaller than the frame on one side. For
        // example, 600 px shown against a 648 px frame gives 1.08, and the picture is scaled back
        // up around the frame's centre.
        float grow = Math.max(mFocusRect.width() / shown.width(), mFocusRect.height() / shown.height());
        if (grow > 1) {
            mMatrix.postScale(grow, grow, mFocusRect.centerX(), mFocusRect.centerY());
            shown = shownRect();
        }
        float dx = 0, dy = 0;
        // After any growth the picture is at least as large as the frame, so on each axis at most
        // one side can lie inside it, and the shift moves that edge back onto the frame.
        if (shown.left > mFocusRect.left) dx = mFocusRect.left - shown.left;
        if (shown.right < mFocusRect.right) dx = mFocusRect.right - shown.right;
        if (shown.top > mFocusRect.top) dy = mFocusRect.top - shown.top;
        if (shown.bottom < mFocusRect.bottom) dy = mFocusRect.bottom - shown.bottom;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    private RectF shownRect() {
        // Reads mBitmap without a null check; it is reached only through touch handling, which
        // stops early when there is no bitmap.
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            // Without a picture the touch is not consumed.
            return false;
        }
        // Every event goes to the scale detector first, so a pinch is detected before the pan is
        // decided.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepFocusCovered();
                }
                // The last position is updated even when not panning, so the picture does not jump
                // when a pinch ends.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusRect.isEmpty()) {
            return;
        }
        Path mask = new Path();
        // With even-odd fill, the frame shape inside the full-view rectangle becomes a hole, so
        // the mask darkens only outside the frame.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mStyle == Style.CIRCLE) {
            mask.addOval(mFocusRect, Path.Direction.CW);
            canvas.drawPath(mask, mMaskPaint);
            canvas.drawOval(mFocusRect, mBorderPaint);
        } else {
            mask.addRect(mFocusRect, Path.Direction.CW);
            canvas.drawPath(mask, mMaskPaint);
            canvas.drawRect(mFocusRect, mBorderPaint);
        }
    }

    /**
     * The part of the picture inside the frame: at its own size when saveRectangle, else scaled to
     * outX by outY.
     */
    public Bitmap getCropBitmap(int outX, int outY, boolean saveRectangle) {
        if (mBitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The inverse matrix maps the frame from view pixels back to bitmap pixels; at scale
        // 0.324, a 648 px frame covers 2000 bitmap pixels.
        mMatrix.invert(inverse);
        RectF src = new RectF(mFocusRect);
        inverse.mapRect(src);
        // Rounded edges are clamped to the bitmap, and Math.max(1, …) keeps the size at least 1 ×
        // 1, since createBitmap rejects a zero size.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int width = Math.min(mBitmap.getWidth() - left, Math.round(src.width()));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(src.height()));
        Bitmap crop = Bitmap.createBitmap(mBitmap, left, top, Math.max(1, width), Math.max(1, height));
        // The style only changes the drawn mask; the cut-out is always the frame's bounding
        // rectangle.
        return saveRectangle ? crop : Bitmap.createScaledBitmap(crop, outX, outY, true);
    }

    /**
     * Writes the cut-out picture as a JPEG into folder and gives the file.
     */
    public File saveBitmapToFile(File folder, int outX, int outY, boolean saveRectangle) throws IOException {
        Bitmap bitmap = getCropBitmap(outX, outY, saveRectangle);
        if (bitmap == null) {
            throw new IOException("no picture");
        }
        // The folder is created on first use; failing to create it is reported as an IOException.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // The file is named after the current time in milliseconds.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; try-with-resources closes the stream even when writing throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
