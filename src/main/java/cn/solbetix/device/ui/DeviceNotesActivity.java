/*
 * Shows a list of device notes with a search mode in the header. The list is filled with locally
 * built sample strings, and tapping an entry or the add button opens AddNewNoteActivity; a tapped
 * entry passes its text as the "content" extra. The search icon switches to the search view
 * (rv_search), and the return button switches back before it ever closes the screen. onClick
 * tracks these two states only through view visibility. The search field only drives its clear
 * icon, and submitting a search does nothing.
 */
package cn.solbetix.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.device.R;
import cn.solbetix.device.adapter.NoteListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceNotesActivity extends BaseActivity {

    private ImageView mIvHeadRight;
    private EditText mEtHeadSearchBody;
    private View mIvClean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_notes);
        addListener(R.id.rl_return, R.id.iv_add_new_record, R.id.tv_head_search_btn, R.id.iv_clean, R.id.iv_head_right);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_note_list);

        // Kept as a field because onClick hides it in search mode and shows it again on return.
        mIvHeadRight = findViewById(R.id.iv_head_right);
        mIvHeadRight.setImageResource(R.mipmap.nav_btn_search);
        mIvHeadRight.setVisibility(View.VISIBLE);

        /******************** 数据不为空和为空显示的内容 ******************************************/

        findViewById(R.id.iv_no_record).setVisibility(View.GONE);
        // Both empty-state views are hidden without checking the list, which is never empty here.
        findViewById(R.id.tv_no_record).setVisibility(View.GONE);

        /******************** 数据不为空显示的内容 ******************************************/
        RecyclerView rvNoteList = findViewById(R.id.rv_note_list);
        rvNoteList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Entry i holds i+1 copies of the phrase, so the ten entries grow from one copy to ten and
        // give rows of rising length.
        List<String> contents = new ArrayList<>();
        //测试数据
        for (int i = 0; i < 10; i++) {
            StringBuilder content = new StringBuilder("长数据测试，换行测试");
            for (int j = 0; j < i; j++) {
                content.append("长数据测试，换行测试");
            }
            contents.add(content.toString());
        }
        //填充列表adapter
        NoteListAdapter mNoteListAdapter = new NoteListAdapter(this, contents);
        mNoteListAdapter.setOnItemClickListener(new NoteListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String content) {
                //跳转到修改页面
                Intent intent = new Intent(DeviceNotesActivity.this, AddNewNoteActivity.class);
                // Only the tapped text is passed; opening from the add button sends no "content"
                // extra.
                intent.putExtra("content", content);
                startActivity(intent);
            }
        });
        rvNoteList.setAdapter(mNoteListAdapter);

        /******************* 搜索框初始化 *******************************/
        mEtHeadSearchBody = findViewById(R.id.et_head_search_body);
        mIvClean = findViewById(R.id.iv_clean);

        mEtHeadSearchBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon while the query has text and hides it once the query is
                // empty.
                if (s.length() > 0) {
                    mIvClean.setVisibility(View.VISIBLE);
                } else {
                    mIvClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtHeadSearchBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Return works in two steps: it first leaves search mode, and it closes the screen only
        // when rv_search is not shown.
        if (id == R.id.rl_return) {
            //判断是否此时是在搜索页面
            if (findViewById(R.id.rv_search).getVisibility() == View.VISIBLE) {
                mIvHeadRight.setVisibility(View.VISIBLE);
                findViewById(R.id.rv_search).setVisibility(View.GONE);
            } else {
                finish();
            }
        } else if (id == R.id.iv_add_new_record) {
            //添加新的记录
            startActivity(new Intent(this, AddNewNoteActivity.class));
        } else if (id == R.id.iv_head_right) {
            //搜索
            mIvHeadRight.setVisibility(View.GONE);
            // Entering search mode hides the search icon, so it cannot be pressed again until
            // return restores it.
            findViewById(R.id.rv_search).setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_head_search_btn) {
            //搜索按钮暂不处理

        } else if (id == R.id.iv_clean) {
            //清除搜索框内容
            mEtHeadSearchBody.setText("");
        }
    }
}
