/*
 * Shows a single note screen whose layout depends on whether a "content" extra was passed. With no
 * text it acts as a new note: it shows the add title, reveals the complete button and stamps the
 * current time. With text it shows the info title and a delete icon instead. In both cases the
 * text goes into the editor with the cursor at its end, and the return and complete buttons close
 * the screen.
 */
package cn.solbetix.device.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.device.R;

public class AddNewNoteActivity extends BaseActivity {
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_note);
        mContent = getIntent().getStringExtra("content");
        // A missing extra becomes an empty string, so the isEmpty checks in initView treat it as a
        // new note and need no null handling.
        mContent = mContent == null ? "" : mContent;
        initView();
        addListener(R.id.rl_return, R.id.iv_head_right, R.id.tv_clear_msg);
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(mContent.isEmpty() ? R.string.device_add_new_note : R.string.device_note_info);
        TextView date = findViewById(R.id.tv_note_date);
        if (mContent.isEmpty()) {
            TextView clearMsg = findViewById(R.id.tv_clear_msg);
            clearMsg.setText(R.string.device_note_complete);
            clearMsg.setVisibility(View.VISIBLE);
            date.setText(TimeUtil.getCurrentTime("yyyy.MM.dd HH:mm"));
        } else {
            ImageView ivHeadRight = findViewById(R.id.iv_head_right);
            ivHeadRight.setVisibility(View.VISIBLE);
            ivHeadRight.setImageResource(R.mipmap.icon_delete);
        }
        EditText content = findViewById(R.id.et_note_content);
        content.setText(mContent);
        // Places the cursor after the last character; mContent.length() equals the length of the
        // text just set, so the index is always in range.
        content.setSelection(mContent.length());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_clear_msg) {
            finish();
        } else if (id == R.id.iv_head_right) {

        }
    }
}
