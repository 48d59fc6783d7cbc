/*
 * Shows a swipeable run of text pages taken from PAGES, with a start button on the last page. Each
 * page is a centred TextView built when the pager asks for it and removed when the pager drops it.
 * The button stores is_first_run as false, asks the user component through CC to open sign-in, and
 * closes the guide.
 */
package com.solbetix.lander.tracker.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.solbetix.lander.tracker.R;

/**
 * The guide shown on the first start: a few pages, then sign-in. It is shown once.
 */
public class GuideActivity extends BaseActivity {

    /**
     * The page count and order both come from this array, so each string resource added here
     * becomes another page.
     */
    private static final int[] PAGES = {R.string.guide_page_devices, R.string.guide_page_map, R.string.guide_page_alarms};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        final View start = findViewById(R.id.btn_start);
        ViewPager pager = findViewById(R.id.vp_guide);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so the key and the view
                // are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setText(PAGES[position]);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                // The pager expects the page to be added to the container here and removed again
                // in destroyItem.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the last index shows the button; with three pages that is position 2, and
                // going back to page 0 or 1 hides it again. Before any swipe, the layout's own
                // visibility applies.
                start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // The start button is the only view wired to onClick, so any click that reaches it ends
        // the guide.
        start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stores is_first_run as false; the guide itself never reads this flag.
        SPUtil.putBoolean("is_first_run", false);
        // call() is the synchronous form of the CC call. finish() follows it, so going back does
        // not return to the guide.
        CC.obtainBuilder("component_user").setActionName("user_open_login").setContext(this).build().call();
        finish();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }
}
