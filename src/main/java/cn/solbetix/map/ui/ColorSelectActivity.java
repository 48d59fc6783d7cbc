/*
 * Lets the user set a speed range and a colour for each of four trail speed levels. Each level has
 * a label holding its range and a swatch whose GradientDrawable background shows the colour held
 * in colors. A tap on a row parses that label and opens ColorSelectDialog with the level, the
 * bounds and the current colour. The dialog's confirm callback writes the new label, stores the
 * colour and repaints the swatch.
 */
package cn.solbetix.map.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.map.R;
import cn.solbetix.map.uitls.ColorSelectDialog;

/**
 * 轨迹颜色设置
 */
public class ColorSelectActivity extends BaseActivity {

    private TextView mTvTrailSpeed1;
    private TextView mTvTrailSpeed2;
    private TextView mTvTrailSpeed3;
    private TextView mTvTrailSpeed4;
    private GradientDrawable mMyGrad;
    private GradientDrawable mMyGrad2;
    private GradientDrawable mMyGrad3;
    private GradientDrawable mMyGrad4;

    private ColorSelectDialog mColorSelectDialog;
    // 轨迹颜色选择
    private int[] colors = new int[]{
            Color.parseColor("#00BD01"),
            Color.parseColor("#409EFF"),
            Color.parseColor("#FFC000"),
            Color.parseColor("#E90000"),
            Color.parseColor("#FE5622"),
            Color.parseColor("#E81E62"),
            Color.parseColor("#9B27AF"),
            Color.parseColor("#009587"),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_select);
        initView();
        addListener(R.id.rl_return, R.id.rl_color_modify_item1, R.id.rl_color_modify_item2, R.id.rl_color_modify_item3,
                R.id.rl_color_modify_item4);
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.map_taril_color_setting);

        mTvTrailSpeed1 = findViewById(R.id.tv_trail_speed1);
        mTvTrailSpeed2 = findViewById(R.id.tv_trail_speed2);
        mTvTrailSpeed3 = findViewById(R.id.tv_trail_speed3);
        mTvTrailSpeed4 = findViewById(R.id.tv_trail_speed4);

        View trailColor1 = findViewById(R.id.v_trail_color1);
        View trailColor2 = findViewById(R.id.v_trail_color2);
        View trailColor3 = findViewById(R.id.v_trail_color3);
        View trailColor4 = findViewById(R.id.v_trail_color4);

        // 获取GradientDrawable对象
        mMyGrad = (GradientDrawable) trailColor1.getBackground();
        // 设置颜色
        mMyGrad.setColor(colors[0]);
        mMyGrad2 = (GradientDrawable) trailColor2.getBackground();
        // 设置颜色
        mMyGrad2.setColor(colors[1]);

        mMyGrad3 = (GradientDrawable) trailColor3.getBackground();
        // 设置颜色
        mMyGrad3.setColor(colors[2]);

        mMyGrad4 = (GradientDrawable) trailColor4.getBackground();
        // 设置颜色
        mMyGrad4.setColor(colors[3]);

        // A single dialog is created and reused for every level. The callback is told which level
        // to update, and both of its outcomes close the dialog.
        mColorSelectDialog = new ColorSelectDialog(this, new ColorSelectDialog.OnColorSelectListener() {
            @Override
            public void cancel() {
                mColorSelectDialog.dismiss();
            }

            @Override
            public void confirm(int level, int start, int end, int colorPosition) {
                // Levels 1 to 3 write "start-endkm/h": for example, 0 and 30 give "0-30km/h". Any
                // other level, including 4, writes an open range such as "120+km/h" and updates
                // the fourth slot.
                switch (level) {
                    case 1:
                        mTvTrailSpeed1.setText(start + "-" + end + "km/h");
                        // The value passed as colorPosition is stored and applied directly as a
                        // colour int.
                        colors[0] = colorPosition;
                        mMyGrad.setColor(colorPosition);
                        break;
                    case 2:
                        mTvTrailSpeed2.setText(start + "-" + end + "km/h");
                        colors[1] = colorPosition;
                        mMyGrad2.setColor(colorPosition);
                        break;
                    case 3:
                        mTvTrailSpeed3.setText(start + "-" + end + "km/h");
                        colors[2] = colorPosition;
                        mMyGrad3.setColor(colorPosition);
                        break;
                    default:
                        mTvTrailSpeed4.setText(start + "+km/h");
                        colors[3] = colorPosition;
                        mMyGrad4.setColor(colorPosition);
                        break;
                }
                mColorSelectDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.rl_color_modify_item1) {
            // Reverses the label format: "0-30km/h" becomes "0-30", which then splits into "0" and
            // "30".
            String text = mTvTrailSpeed1.getText().toString();
            text = text.replace("km/h", "");
            String[] s = text.split("-");
            mColorSelectDialog.showModifyDialog(1, s[0], s[1], colors[0]);
        } else if (id == R.id.rl_color_modify_item2) {
            String text = mTvTrailSpeed2.getText().toString();
            text = text.replace("km/h", "");
            String[] s = text.split("-");
            mColorSelectDialog.showModifyDialog(2, s[0], s[1], colors[1]);
        } else if (id == R.id.rl_color_modify_item3) {
            String text = mTvTrailSpeed3.getText().toString();
            text = text.replace("km/h", "");
            String[] s = text.split("-");
            mColorSelectDialog.showModifyDialog(3, s[0], s[1], colors[2]);
        } else if (id == R.id.rl_color_modify_item4) {
            String text = mTvTrailSpeed4.getText().toString();
            // The open range keeps only its lower bound: "120+km/h" becomes "120". An empty string
            // is passed as the upper bound.
            text = text.replace("+km/h", "");
            String[] s = text.split("-");
            mColorSelectDialog.showModifyDialog(4, s[0], "", colors[3]);
        }
    }
}
