/*
 * Builds a full-width dialog for editing one trail color entry, made of a start speed, an end
 * speed and a color. The constructor inflates the layout, places the window, paints eight preset
 * swatches and routes clicks and both color pickers to this object. showModifyDialog loads an
 * entry's index, speeds and color, then shows the dialog. Swatch taps and picker drags both write
 * the shared mColor and repaint the preview board. Confirm sends the parsed speeds and mColor to
 * the listener. Neither button closes the dialog; only dismiss() does.
 */
package cn.solbetix.map.uitls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.solbetix.map.R;
import cn.solbetix.map.widget.ColorPickerView;

public class ColorSelectDialog implements View.OnClickListener {

    private Dialog mDialog;
    private final View mRootView;
    private OnColorSelectListener mOnColorSelectListener;
    private EditText mEtStartSpeed;
    private EditText mEtEndSpeed;
    private View mVTrailColorBoard;
    /**
     * Set by showModifyDialog and passed back unchanged to confirm. The value 4 also locks the end
     * speed field.
     */
    private int mIndex;
    /**
     * The current selection. It is written by showModifyDialog, changeColor and the picker
     * callback, and read when confirm is pressed.
     */
    private int mColor;
    private final ColorPickerView mCpvColorLine;
    private final ColorPickerView mCpvLightLine;

    /**
     * The preset palette. Index i paints swatch default(i+1) and is what changeColor(i) selects,
     * so the order must match the eight swatch ids.
     */
    private int[] colors = new int[]{
            Color.parseColor("#00BD01"),
            Color.parseColor("#409EFF"),
            Color.parseColor("#FFC000"),
            Color.parseColor("#E90000"),
            Color.parseColor("#FE5622"),
            Color.parseColor("#E81E62"),
            Color.parseColor("#9B27AF"),
            Color.parseColor("#009587")
    };

    /**
     * Both pickers share this one listener, so each callback checks which picker fired.
     */
    private ColorPickerView.OnColorPickerChangeListener onColorPickerChangeListener = new ColorPickerView.OnColorPickerChangeListener() {
        @Override
        public void onColorChanged(ColorPickerView picker, int color) {
            // Only the color line rebuilds the light line's black-to-color gradient. A drag on the
            // light line leaves its own gradient as it is.
            if (picker == mCpvColorLine) {
                mCpvLightLine.setColors(new int[]{Color.BLACK, color});
            }
            // The color from either picker becomes the selection and fills the preview board.
            mColor = color;
            ((GradientDrawable) mVTrailColorBoard.getBackground()).setColor(mColor);
        }

        @Override
        public void onStartTrackingTouch(ColorPickerView picker) {
        }

        @Override
        public void onStopTrackingTouch(ColorPickerView picker) {
        }
    };

    public ColorSelectDialog(Context context, OnColorSelectListener onColorSelectListener) {
        mOnColorSelectListener = onColorSelectListener;

        mRootView = View.inflate(context, R.layout.dialog_trail_color_select, null);
        mDialog = new Dialog(context);
        mDialog.setContentView(mRootView);
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        // 设置窗口背景为透明的
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        // Setting y to the full display height pushes the window toward the bottom edge of the
        // screen.
        attributes.y = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // 设置窗口宽高
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 告诉窗口管理器参数已更改
        mDialog.onWindowAttributesChanged(attributes);

        // Lookups through mDialog work here because setContentView has already attached mRootView.
        mEtStartSpeed = mDialog.findViewById(R.id.et_start_speed);
        mEtEndSpeed = mDialog.findViewById(R.id.et_end_speed);
        mVTrailColorBoard = mDialog.findViewById(R.id.v_trail_color_board);
        mCpvColorLine = mDialog.findViewById(R.id.cpv_color_line);
        mCpvLightLine = mDialog.findViewById(R.id.cpv_light_line);

        View v1 = mRootView.findViewById(R.id.v_trail_color_default1);
        View v2 = mRootView.findViewById(R.id.v_trail_color_default2);
        View v3 = mRootView.findViewById(R.id.v_trail_color_default3);
        View v4 = mRootView.findViewById(R.id.v_trail_color_default4);
        View v5 = mRootView.findViewById(R.id.v_trail_color_default5);
        View v6 = mRootView.findViewById(R.id.v_trail_color_default6);
        View v7 = mRootView.findViewById(R.id.v_trail_color_default7);
        View v8 = mRootView.findViewById(R.id.v_trail_color_default8);

        ((GradientDrawable) v1.getBackground()).setColor(colors[0]);
        ((GradientDrawable) v2.getBackground()).setColor(colors[1]);
        ((GradientDrawable) v3.getBackground()).setColor(colors[2]);
        ((GradientDrawable) v4.getBackground()).setColor(colors[3]);
        ((GradientDrawable) v5.getBackground()).setColor(colors[4]);
        ((GradientDrawable) v6.getBackground()).setColor(colors[5]);
        ((GradientDrawable) v7.getBackground()).setColor(colors[6]);
        ((GradientDrawable) v8.getBackground()).setColor(colors[7]);

        // Each id must exist in mRootView, because a missing view would make findViewById return
        // null and setOnClickListener fail.
        addDialogClickListener(R.id.tv_color_select_cancel, R.id.v_trail_color_default1, R.id.v_trail_color_default2, R.id.v_trail_color_default3,
                R.id.v_trail_color_default4, R.id.v_trail_color_default5, R.id.v_trail_color_default6, R.id.v_trail_color_default7, R.id.v_trail_color_default8,
                R.id.tv_color_select_confirm);

        mCpvColorLine.setOnColorPickerChangeListener(onColorPickerChangeListener);
        mCpvLightLine.setOnColorPickerChangeListener(onColorPickerChangeListener);
    }

    /**
     * The dialog instance is reused for each entry, so every call resets all fields, the preview
     * and the light line gradient.
     */
    public void showModifyDialog(int index, String speedStart, String speedEnd, int showColor) {
        this.mIndex = index;
        this.mColor = showColor;
        if (mDialog != null) {
            mDialog.show();
            mEtStartSpeed.setText(String.valueOf(speedStart));
            mEtEndSpeed.setText(String.valueOf(speedEnd));
            // Index 4 disables end speed editing. Other indexes re-enable it, because an earlier
            // call may have turned it off.
            if (mIndex == 4) {
                mEtEndSpeed.setEnabled(false);
            } else {
                mEtEndSpeed.setEnabled(true);
            }
            ((GradientDrawable) mVTrailColorBoard.getBackground()).setColor(mColor);
            // Without this call the light line would still show the previous entry's gradient.
            mCpvLightLine.setColors(new int[]{Color.BLACK, mColor});
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void addDialogClickListener(int... ids) {
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_color_select_cancel) {
            mOnColorSelectListener.cancel();
        } else if (view.getId() == R.id.tv_color_select_confirm) {
            // Example: start "20" and end "" give confirm(mIndex, 20, 0, mColor). Start "" returns
            // before confirm is reached.
            String etEndSpeedText = mEtEndSpeed.getText().toString();
            // When the start speed is empty or not a number, confirm is not called and the dialog
            // stays open. An empty end speed is sent as 0 instead.
            int speedStart;
            try {
                speedStart = Integer.parseInt(mEtStartSpeed.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            mOnColorSelectListener.confirm(mIndex, speedStart,
                    !TextUtils.isEmpty(etEndSpeedText) ? Integer.parseInt(etEndSpeedText) : 0, mColor);
        } else if (view.getId() == R.id.v_trail_color_default1) {
            // Swatches 1 to 8 select palette indexes 0 to 7.
            changeColor(0);
        } else if (view.getId() == R.id.v_trail_color_default2) {
            changeColor(1);
        } else if (view.getId() == R.id.v_trail_color_default3) {
            changeColor(2);
        } else if (view.getId() == R.id.v_trail_color_default4) {
            changeColor(3);
        } else if (view.getId() == R.id.v_trail_color_default5) {
            changeColor(4);
        } else if (view.getId() == R.id.v_trail_color_default6) {
            changeColor(5);
        } else if (view.getId() == R.id.v_trail_color_default7) {
            changeColor(6);
        } else if (view.getId() == R.id.v_trail_color_default8) {
            changeColor(7);
        }
    }

    /**
     * Selects preset i and updates the preview and the light line gradient. mCpvColorLine is left
     * untouched.
     */
    private void changeColor(int i) {
        mColor = colors[i];
        ((GradientDrawable) mVTrailColorBoard.getBackground()).setColor(mColor);
        mCpvLightLine.setColors(new int[]{Color.BLACK, mColor});
    }

    /**
     * Confirm receives the index that was given to showModifyDialog, the entered speeds and the
     * chosen color. Cancel receives nothing.
     */
    public interface OnColorSelectListener {
        void confirm(int index, int speedStart, int speedEnd, int color);

        void cancel();
    }

}
