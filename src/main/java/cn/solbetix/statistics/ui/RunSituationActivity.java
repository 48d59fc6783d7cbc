/*
 * Shows day, week and month tabs over a pager of run-situation pages, with the title taken from
 * the launching intent. The header's right icon opens RunSituationSearchActivity for a result. A
 * non-zero IMEI that comes back becomes a Device and ends this screen. On finish, if the screen
 * was started with a CC call id, the caller is sent either that device or an error.
 */
package cn.solbetix.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.RunSituationPagerAdapter;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class RunSituationActivity extends BaseActivity {

    private RunSituationPagerAdapter mMsgPagerAdapter;
    private ViewPager mVpSituationContainer;
    private TabLayout mTlTabDate;
    private String page_title;
    private Device mDevice;
    private String mCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_situation);
        // A non-empty call id means the screen was opened through a CC call and must answer it in
        // finish().
        mCallId = getIntent().getStringExtra("callId");
        page_title = getIntent().getStringExtra("page_title");
        initView();
        addListener(R.id.rl_return, R.id.iv_head_right);
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(page_title);
        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);

        mVpSituationContainer = findViewById(R.id.vp_situation_container);
        // Up to two pages on either side of the current one stay created while the user swipes.
        mVpSituationContainer.setOffscreenPageLimit(2);
        mMsgPagerAdapter = new RunSituationPagerAdapter(getSupportFragmentManager());
        mVpSituationContainer.setAdapter(mMsgPagerAdapter);

        mTlTabDate = findViewById(R.id.tl_tab_date);
        mTlTabDate.setupWithViewPager(mVpSituationContainer);
        int length = mMsgPagerAdapter.getCount();
        for (int i = 0; i < length; i++) {
            TabLayout.Tab tabAt = mTlTabDate.getTabAt(i);
            if (tabAt == null) {
                continue;
            }
            // Tabs with a custom view take their label and indicator from this layout; tabs past
            // index 2 get an empty label.
            tabAt.setCustomView(R.layout.map_item_tab_layout_custom);
            TextView tvCustomItem = tabAt.getCustomView().findViewById(R.id.tv_menu_item);
            View vIndicator = tabAt.getCustomView().findViewById(R.id.v_indicator);
            String text;
            if (i == 0) {
                text = getString(R.string.ride_stastics_day1);
                // Tab 0 starts out selected, and the selection listener is only added afterwards,
                // so its indicator has to be shown here by hand.
                vIndicator.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                text = getString(R.string.ride_stastics_week);
            } else if (i == 2) {
                text = getString(R.string.ride_stastics_month);
            } else {
                text = "";
            }
            tvCustomItem.setText(text);
        }
        mTlTabDate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int width = tab.getCustomView().findViewById(R.id.tv_menu_item).getWidth();
                View vIndicator = tab.getCustomView().findViewById(R.id.v_indicator);
                ViewGroup.LayoutParams layoutParams = vIndicator.getLayoutParams();
                // The indicator is made twice the label's measured width; for example, a 60 px
                // label gives a 120 px indicator.
                layoutParams.width = (int) (width * 2f);
                vIndicator.setLayoutParams(layoutParams);
                vIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View vIndicator = tab.getCustomView().findViewById(R.id.v_indicator);
                vIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.iv_head_right) {
            // Request code 1011 is the one onActivityResult checks for.
            startActivityForResult(new Intent(this, RunSituationSearchActivity.class), 1011);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1011) {
            // A missing extra reads as 0, which is treated as "nothing selected" and ignored.
            long selected_device_imei = data.getLongExtra("selected_device_imei", 0L);
            if (selected_device_imei != 0L) {
                selectedDevice(selected_device_imei);
            }
        }
    }

    public void selectedDevice(long device_imei) {
        // The Device carries only the IMEI in II; finish() sends it on to the caller.
        mDevice = new Device();
        mDevice.II = device_imei;
        finish();
    }

    @Override
    public void finish() {
        // Nothing is sent without a call id; with one, the caller gets the device under
        // "map_key_selected_device", or an error if no device was picked, for example after the
        // back button.
        if (!TextUtils.isEmpty(mCallId)) {
            if (mDevice != null) {
                CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
            } else {
                CC.sendCCResult(mCallId, CCResult.error(""));
            }
        }
        super.finish();
    }
}
