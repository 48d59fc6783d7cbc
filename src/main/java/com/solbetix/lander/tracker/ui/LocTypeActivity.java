/*
 * Shows a static screen introducing location types, with a return button that closes it.
 */
package com.solbetix.lander.tracker.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;

import com.solbetix.lander.tracker.R;

public class LocTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_type);
        initView();
        addListener(R.id.rl_return);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_loc_type_intro_title);
    }

    @Override
    public void onClick(View v) {
        // The only click handled is the return button, registered in onCreate.
        switch (v.getId()) {
            case R.id.rl_return:
                finish();
                break;
        }
    }
}
