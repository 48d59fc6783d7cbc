/*
 * Shows a vertical list of route-calendar entries passed in by the caller. onCreate reads the
 * nested list under "RouteCalendarList" and the string under "endTime" from the intent. initView
 * then hands both, with the screen width in pixels, to CalendarAdapter and scrolls to the last
 * item. The return button finishes the activity.
 */
package cn.solbetix.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.CalendarAdapter;
import cn.solbetix.statistics.data.remote.entity.RouteCalendarEntity;

import java.util.ArrayList;

/**
 * 描述:行车日历
 */

public class CalendarActivity extends BaseActivity {
    private RecyclerView mRvCalendar;
    private CalendarAdapter mCalendarAdapter;
    private ArrayList<ArrayList<RouteCalendarEntity>> routeCalendarList;
    private String endTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        Intent intent = getIntent();
        // Both extras are read before initView, which passes them to the adapter.
        routeCalendarList = (ArrayList<ArrayList<RouteCalendarEntity>>) intent.getSerializableExtra("RouteCalendarList");
        endTime = intent.getStringExtra("endTime");
        initView();
        addListener(R.id.rl_return);
    }

    private void initView(){
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.playback_route_calendar_title));
        mRvCalendar = (RecyclerView) findViewById(R.id.rv_calendar);
        mRvCalendar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCalendarAdapter = new CalendarAdapter(this, routeCalendarList, basicParamInit() ,endTime);
        mRvCalendar.setAdapter(mCalendarAdapter);
        // Starts the list at its last item rather than at the top.
        mRvCalendar.scrollToPosition(mCalendarAdapter.getItemCount() - 1);
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
                finish();
        }
    }

    /**
     * 获取手机参数信息
     *
     * @return int screenWidth
     */
    private int basicParamInit() {
        // 获取屏幕参数控制
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width of the default display in pixels, passed to the adapter.
        return dm.widthPixels;
    }
}
