/*
 * Draws a square, round dashboard gauge. It shows a pointer that sweeps 240 degrees, a smaller
 * rotating bottom needle, warning-lamp icons or a fuel icon, gear letters or a voltage reading,
 * and a centre title. Callers store new values with setProgress and setBottomDegrees, then call
 * startAnim. That call drives animValue from 0 to 1 and redraws each frame, so every needle eases
 * from its previous value to its new one. onDraw's helpers share one canvas in a fixed order: the
 * first translates the origin to the dial centre, and later ones rotate relative to the transforms
 * left by earlier ones.
 */
package cn.solbetix.obd.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.obd.R;

/**
 * 仪表盘
 */

public class DashboardView extends View {

    int mWidth;
    private Paint pointerPaint;
    private float mScale;
    private float mFontScale;//字体缩放
    private Paint.FontMetrics fontMetrics;
    private boolean drawOil = false;
    /**
     * One flag per lamp: index 0 is fuel or temperature, 1 braking system, 2 seatbelt, 3 engine. A
     * nonzero entry picks the abnormal icon. drawBitMaps reads only index 0 when drawOil is true,
     * and all four when it is false.
     */
    private int[] offset = new int[]{0, 0, 0, 0};

    private int colorArc = 0xffffffff;

    private Paint titlePaint;
    private int pointerBig;
    private int pointerLittle;
    private Paint specialPaint;
    private int radiusDial;
    /**
     * 最大值
     */
    private int pointerSize = 26;
    /**
     * 每次更新的最小单元
     */
    private float smallestUnit = 1f;
    private String titleDial;
    private int titleDialColor;
    /**
     * 背景色
     */
    private int bgColor = Color.parseColor("#333335");

    /**
     * When true, the bottom text shows the R/N/D/P gear letters; when false, it shows a
     * temperature label and the voltage.
     */
    private boolean needDang = false;
    /**
     * Holds the selected gear letter, matched case-insensitively. The empty default highlights no
     * letter.
     */
    private String dang = "";
    private int DColor = Color.parseColor("#FF50D96A");
    private int RColor = Color.parseColor("#FFfb9c15");
    private int NColor = Color.parseColor("#FFec81e6");

    private int safeColor = Color.parseColor("#FF50D96A");
    //电压
    private float dianya = 0;

    private int colorMax = Color.parseColor("#717172");
    private int colorHightLight = Color.parseColor("#FFFF3B40");


    private int animPlayTime = 2000;
    /**
     * Scale factor, either 1 or 10. setMaxProgress raises it to 10 for fractional steps, and
     * setProgress multiplies incoming values by it.
     */
    private int bie = 1;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // The drawing offsets below are written in dp and multiplied by mScale; text sizes are
        // multiplied by mFontScale, so they also follow the user's font-size setting.
        mScale = getContext().getResources().getDisplayMetrics().density;
        mFontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        //斜体
        pointerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        pointerPaint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = pointerPaint.getFontMetrics();
        // Centred at the origin with a 13.5dp radius: it stays bgColor out to 70% of the radius,
        // then blends to white at the edge.
        RadialGradient mRadialGradient = new RadialGradient(0, 0,
                13.5f * mScale,
                new int[]{bgColor, 0xffffffff}, new float[]{0.7f, 1}
                , Shader.TileMode.CLAMP);
        specialPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        specialPaint.setShader(mRadialGradient);
        specialPaint.setAntiAlias(true);


        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setFakeBoldText(true);
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Screens with a density below 3 get the "_b" variants of both needle bitmaps.
        pointerBig = scale < 3 ?
                R.drawable.icon_dash_board_bottom_pointer_b :
                R.drawable.icon_dash_board_bottom_pointer;
        pointerLittle = scale < 3 ? R.drawable.icon_dash_pointer_b : R.drawable.icon_dash_pointer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            // Without an exact width, the view falls back on the radius stored by the last measure
            // pass, or on the default size before its first one. Each instance keeps its own radiusDial.
            mWidth = radiusDial == 0 ? getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec)
                    : getPaddingLeft() + radiusDial * 2 + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                mWidth = Math.min(mWidth, widthSize);
            }
        }
        // Height is forced equal to width, so the view is always square.
        setMeasuredDimension(mWidth, mWidth);
        // Takes half the smaller inner side. For example, a width of 300 with 10 padding on every
        // side gives (300 - 20) / 2 = 140.
        radiusDial = (Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom())
        ) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters. drawBitMaps moves the origin to the centre, drawPointerLine and
        // drawTitleDial rotate and then undo that rotation, and drawBottom saves and restores its
        // own. drawPointer runs last because it leaves its rotation on the canvas.
        drawBitMaps(canvas);
        drawBottomText(canvas);
        drawPointerLine(canvas);
        drawTitleDial(canvas);
        drawBottom(canvas);
        drawPointer(canvas);
    }

    public void setDrawOil(boolean drawOil) {
        this.drawOil = drawOil;
    }

    public void setDrawLight(int[] offset) {
        this.offset = offset;
    }

    /**
     * 画 油量，温度，刹车 安全带 发动机
     */
    private void drawBitMaps(Canvas canvas) {
        // From here on, (0, 0) is the dial centre, and every later drawing offset is measured from
        // it.
        canvas.translate(getPaddingLeft() + radiusDial, getPaddingTop() + radiusDial);
        //画油，温度
        Bitmap bitmapOilTemp;
        // In fuel mode, only the fuel icon is drawn. Otherwise, the temperature icon is drawn,
        // plus the three lamps placed above the centre.
        if (drawOil) {
            bitmapOilTemp = BitmapFactory.decodeResource(getResources(),
                    offset[0] == 0 ? R.drawable.icon_oil :
                            R.drawable.icon_oil_low);
        } else {
            bitmapOilTemp = BitmapFactory.decodeResource(getResources(),
                    offset[0] == 0 ? R.drawable.icon_temp :
                            R.drawable.icon_temp_high);
            pointerPaint.setTextSize(8.0f * mFontScale);
            //画三角上的
            Bitmap bitmapBrakingSystem = BitmapFactory
                    .decodeResource(getResources(), offset[1] == 0 ?
                            R.drawable.icon_brakingsystem :
                            R.drawable.icon_brakingsystem_abnormal);

            canvas.drawBitmap(bitmapBrakingSystem,
                    -30.0f * mScale,
                    -46.0f * mScale,
                    titlePaint);
            Bitmap bitmapSeatbelt = BitmapFactory.
                    decodeResource(getResources(), offset[2] == 0 ?
                            R.drawable.icon_seatbelt :
                            R.drawable.icon_seatbelt_abnormal);
            canvas.drawBitmap(bitmapSeatbelt,
                    -8.0f * mScale,
                    -54.0f * mScale,
                    titlePaint);
            Bitmap bitmapEngine = BitmapFactory.
                    decodeResource(getResources(), offset[3] == 0 ?
                            R.drawable.icon_engine :
                            R.drawable.icon_engine_abnormal);
            canvas.drawBitmap(bitmapEngine,
                    14.0f * mScale,
                    -46.0f * mScale,
                    titlePaint);
        }
        // The fuel or temperature icon sits left of centre, 26dp above the bottom edge of the
        // dial.
        canvas.drawBitmap(bitmapOilTemp,
                -44.0f * mScale,
                radiusDial - 26.0f * mScale,
                titlePaint);
    }

    private void drawPointerLine(Canvas canvas) {
        // With the defaults, the 150-degree start plus 27 steps of 240/26 degrees comes to about
        // 399.23 degrees. drawTitleDial then turns back 30 + 240/26 ≈ 39.23 degrees, which leaves
        // a net rotation of 360, so the centre text is drawn upright.
        canvas.rotate(150);
        // The counter steps by the float step. With pointerSize 26 and
        // smallestUnit 1, this runs 27 times and turns the canvas 150 + 27 * 240/26 degrees in
        // total.
        for (float i = 0; i <= pointerSize; i += smallestUnit) {
            pointerPaint.setColor(0xff000000);

            /**每次旋转画布**/
            canvas.rotate(240f / pointerSize * smallestUnit);

        }
    }

    /**
     * Each pair stores the previous and the target value. Drawing interpolates between them as
     * last + (target - last) * animValue.
     */
    private float lastDashboardDegrees;
    private float dashboardDegrees;
    private float lastBottomDegrees;
    private float bottomDegrees;
    /**
     * Starts at 0, so before any animation the needles show the "last" values. After an animation
     * ends it stays at 1, so values set later without calling startAnim appear at once.
     */
    private float animValue;

    /**
     * 画中间的文字
     */
    private void drawTitleDial(Canvas canvas) {
        //恢复旋转角度
        canvas.rotate(-30 - 240f / pointerSize * smallestUnit);
        //画中间的文字
        if (!TextUtils.isEmpty(titleDial)) {
            titlePaint.setColor(titleDialColor);
            titlePaint.setTextSize(12f * mFontScale);
            canvas.drawText(titleDial, 0, -30.0f * mScale, titlePaint);
        }
    }

    /**
     * 指针
     */
    private void drawPointer(Canvas canvas) {
        float currentProgress;
        /**一个刻度多少角度**/
        float oneDegrees = 240f / pointerSize * smallestUnit;
        currentProgress = dashboardDegrees;
        // Dividing oneDegrees by smallestUnit gives 240 / pointerSize degrees per unit, measured
        // from a 150-degree start. With pointerSize 26 and a value of 13 fully animated, the angle
        // is 13 * 240 / 26 + 150 = 270. Value 0 gives 150, and value 26 gives 390. The cast to int
        // drops the fraction.
        int degreeNow = (int) ((lastDashboardDegrees + (currentProgress - lastDashboardDegrees) * animValue)
                * oneDegrees / smallestUnit + 150);
        canvas.rotate(degreeNow);//指针旋转,准备绘图
        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), pointerLittle);
        canvas.drawBitmap(arrowBitmap, -ScreenUtil.dip2px(getContext(), 14), -ScreenUtil.dip2px(getContext(), 15), titlePaint);
    }

    public void needDang(boolean needDang) {
        this.needDang = needDang;
    }

    public void selectedDang(String dang) {
        // An empty or null gear is ignored, so the previous selection remains.
        if (!TextUtils.isEmpty(dang)) {
            this.dang = dang;
        }
    }

    public void setDianya(float dianya) {
        // Going through Float.toString keeps the decimal digits the float prints. Widening 12.3f
        // directly would give 12.300000190734863.
        this.dianya = (float) NumberUtil.format(1, Double.parseDouble(Float.toString(dianya)));
    }

    /**
     * 画底部的字
     */
    private void drawBottomText(Canvas canvas) {
        if (needDang) {
            titlePaint.setColor(colorArc);
            titlePaint.setTextSize(9.0f * mFontScale);
            if (dang.equalsIgnoreCase("R")) {
                titlePaint.setColor(RColor);
            }
            // Each letter is drawn in its own colour only when selected, and the paint is reset to
            // colorArc afterwards so the next letter starts plain.
            canvas.drawText("R", 0, 24.0f * mScale, titlePaint);
            titlePaint.setColor(colorArc);

            if (dang.equalsIgnoreCase("N")) {
                titlePaint.setColor(NColor);
            }
            canvas.drawText("N", 0, 35.0f * mScale, titlePaint);
            titlePaint.setColor(colorArc);

            if (dang.equalsIgnoreCase("D")) {
                titlePaint.setColor(DColor);
            }
            canvas.drawText("D", 0, 46.0f * mScale, titlePaint);
            titlePaint.setColor(colorArc);

            //带边框的P
            if (dang.equalsIgnoreCase("P")) {
                titlePaint.setColor(colorHightLight);
            }
            // The box around P is sized from P's text bounds at the current text size. It is
            // centred at x 13.5dp, and its top extends 8dp beyond the glyph.
            Rect rect = new Rect();
            titlePaint.getTextBounds("P", 0, 1, rect);
            int offsetX = Math.abs(rect.right - rect.left);
            int offsetY = Math.abs(rect.top - rect.bottom);
            RectF rectFPBg = new RectF((int) (13.5f * mScale - offsetX / 2 - 3.5f * mScale),
                    (int) (35f * mScale - offsetY / 2 - 8f * mScale),
                    (int) (13.5f * mScale + offsetX / 2 + 4f * mScale),
                    (int) (35f * mScale + offsetY / 2));
            canvas.drawRoundRect(rectFPBg, 1.0f * mScale, 1.0f * mScale, titlePaint);

            titlePaint.setColor(bgColor);
            // This is 1dp smaller on each side and filled with bgColor, so only a 1dp border of
            // the outer box stays visible.
            RectF rectFPfg = new RectF(rectFPBg.left + 1.0f * mScale,
                    rectFPBg.top + 1.0f * mScale,
                    rectFPBg.right - 1.0f * mScale,
                    rectFPBg.bottom - 1.0f * mScale);
            canvas.drawRoundRect(rectFPfg, 1.0f * mScale, 1.0f * mScale, titlePaint);

            if (dang.equalsIgnoreCase("P")) {
                titlePaint.setColor(colorHightLight);
            } else {
                titlePaint.setColor(colorArc);
            }
            canvas.drawText("P", 13.5f * mScale, 35.0f * mScale, titlePaint);
        } else {
            titlePaint.setColor(colorMax);
            titlePaint.setTextSize(12f * mFontScale);
            canvas.drawText("0℃", -18.0f * mScale, 35f * mScale, titlePaint);
            // Two ranges count as normal: from 11.5 up to, but not including, 15, and 23.5 or
            // more. For example, 12.4 and 24 are drawn in safeColor, while 11 and 16 are drawn in
            // colorHightLight.
            if (dianya >= 11.5 && (dianya < 15 || dianya >= 23.5)) {
                titlePaint.setColor(safeColor);
            } else {
                titlePaint.setColor(colorHightLight);
            }
            canvas.drawText(dianya + " V", 16f * mScale, 35f * mScale, titlePaint);
        }
        pointerPaint.setTextSize(8.0f * mFontScale);
    }

    /**
     * 绘制底部的bottom
     */
    private void drawBottom(Canvas canvas) {
        // The save and restore keep this rotation from reaching drawPointer, which rotates from
        // the unrotated centre frame.
        canvas.save();
        float currentDegrees;
        currentDegrees = bottomDegrees;
        // Starts at 112 degrees and turns back 45.5 degrees per unit. For example, moving from 0
        // to 2 with animValue at 1 gives 112 - 2 * 45.5 = 21.
        float degressNow = 112 - ((currentDegrees - lastBottomDegrees) * animValue + lastBottomDegrees) * 45.5f;
        canvas.rotate(degressNow);
        Bitmap bottomBitmap = BitmapFactory.decodeResource(getResources(), pointerBig);
        canvas.drawBitmap(bottomBitmap,
                -ScreenUtil.dip2px(getContext(), 4),
                -ScreenUtil.dip2px(getContext(), 15), titlePaint);
        canvas.restore();
    }

    public void setProgress(float degrees) {
        // The current target becomes the starting point of the next animation. Values are scaled
        // by bie, so setMaxProgress should come first.
        lastDashboardDegrees = dashboardDegrees;
        this.dashboardDegrees = degrees * bie;
    }

    public void setBottomDegrees(float bottomDegrees) {
        // As with setProgress, the old target becomes the starting point that drawBottom
        // interpolates from.
        lastBottomDegrees = this.bottomDegrees;
        this.bottomDegrees = bottomDegrees;
    }

    public void startAnim() {
        // Animates over animPlayTime (2000 ms) with acceleration at the start and end. Each frame
        // stores the fraction and calls invalidate, so every needle redraws.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(animPlayTime);
        valueAnimator.start();
    }


    /**
     * 设置最大值和最小单元
     */
    public void setMaxProgress(int maxProgress, float minProgress) {
        // A fractional step is scaled by 10 so both limits become whole units. For example, max 8
        // with step 0.5 gives pointerSize 80 and smallestUnit 5. A later setProgress(4) then
        // stores 40, which draws at 40 * 240 / 80 + 150 = 270 degrees.
        if (minProgress < 1) {
            bie = 10;
        }
        pointerSize = maxProgress * bie;
        smallestUnit = minProgress * bie;
    }

    public void setStateAndColor(String titleDial, String titleDialColorStr) {
        // Color.parseColor throws IllegalArgumentException on an unparseable colour. Because it
        // runs first, a failure leaves both the title and its colour unchanged.
        this.titleDialColor = Color.parseColor(titleDialColorStr);
        this.titleDial = titleDial;
    }
}
