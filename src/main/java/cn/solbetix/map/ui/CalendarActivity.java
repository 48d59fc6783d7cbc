/*
 * Builds a month-by-month calendar of a device's active period and marks the days that have
 * recorded routes. onCreate reads the device number and the start and end times from the intent,
 * sets up the list, then subscribes to a view model whose date list feeds resolveDate. resolveDate
 * rebuilds monthList in place: it pads each month to its starting weekday, tags days outside the
 * period, and flags route days and the end day. It then notifies the adapter and scrolls to the
 * last month.
 */
package cn.solbetix.map.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.map.R;
import cn.solbetix.map.adapter.CalendarAdapter;
import cn.solbetix.map.data.MapRepository;
import cn.solbetix.map.data.remote.model.DateModel;
import cn.solbetix.map.viewmodel.DateViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivity extends BaseActivity {
    private long IMEI;
    private String startTime;   // 设备开始时间
    private String endTime;     // 设备结束时间

    private RecyclerView mRvCalendar;

    List<List<DateModel>> monthList = new ArrayList<>();

    private CalendarAdapter mCalendarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        Intent intent = getIntent();
        // A missing extra gives 0, which is then sent to the server as "0".
        IMEI = intent.getLongExtra("IMEI", 0);
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        initView();
        addListener(R.id.rl_return);
        subscribeUI();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.playback_route_calendar_title));
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        mRvCalendar = findViewById(R.id.rv_calendar);
        mRvCalendar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets monthList and the screen width in pixels from basicParamInit.
        mCalendarAdapter = new CalendarAdapter(this, monthList, basicParamInit());
        mRvCalendar.setAdapter(mCalendarAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    private void subscribeUI() {
        DateViewModel dateViewModel = ViewModelProviders.of(this, new DateViewModel.Factory(new MapRepository())).get(DateViewModel.class);
        // 监听是否加载中(动画)
        dateViewModel.getIsLoading().observe(this, isLoading -> {
            if (isLoading) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.dismiss();
            }
        });
        // Only a Code of 1 fills the calendar; any other code leaves it unchanged.
        dateViewModel.getDate(IMEI + "").observe(this, dateListBaseModel -> {
            if (dateListBaseModel.Code == 1) {
                resolveDate(dateListBaseModel.Data);
            }
        });
    }

    /**
     * 解析日期数组, 按照设备初始上线时间至最后下线时间生成日历
     *
     * @param dates
     */
    private void resolveDate(List<DateModel> dates) {
        monthList.clear();
        // Times are split at the first space and the date part at "-". So "2023-11-05 08:30:00"
        // yields 2023, 11 and 5.
        int startY = Integer.parseInt(startTime.split(" ")[0].split("-")[0]);
        int startM = Integer.parseInt(startTime.split(" ")[0].split("-")[1]);
        int startD = Integer.parseInt(startTime.split(" ")[0].split("-")[2]);
        int endY = Integer.parseInt(endTime.split(" ")[0].split("-")[0]);
        int endM = Integer.parseInt(endTime.split(" ")[0].split("-")[1]);
        int endD = Integer.parseInt(endTime.split(" ")[0].split("-")[2]);
        Calendar instance = Calendar.getInstance();
        boolean sameYear = startY == endY;
        // Months of each later year are counted on from 13 upwards. A start of Nov 2023 and an end
        // of Feb 2024 loops over i = 11 to 14.
        for (int i = startM; i <= (sameYear ? endM : endM + (endY - startY) * 12); i++) {
            int month = i;
            // Turns the running index back into a calendar month: for example, i = 14 becomes 2.
            while (month > 12) {
                month -= 12;
            }
            List<DateModel> tempDate = new ArrayList<>();
            // Calendar months are zero-based, hence month - 1. (i - 1) / 12 adds a year only from
            // i = 13, since i = 12 gives 11 / 12 = 0.
            instance.set(startY + (i - 1) / 12, month - 1, 1);
            int dayOfWeek = instance.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK counts from Sunday = 1, so weeks start on Sunday. A month starting on
            // Wednesday (4) gets three blank cells with dateType 0.
            for (int j = 0; j < dayOfWeek - 1; j++) {
                DateModel dateModel = new DateModel();
                dateModel.dateType = 0;
                tempDate.add(dateModel);
            }
            int year = startY + (i - 1) / 12;
            // The length of the month just set, for example 29 for February 2024.
            int maxDay = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int j = 1; j <= maxDay; j++) {
                DateModel dateModel = new DateModel();
                // The date is zero-padded: year 2024, month 2, day 9 gives "2024-02-09".
                dateModel.date = year + "-" + (month < 10 ? "0" : "") + month + "-" + (j < 10 ? "0" : "") + j;
                dateModel.Year = year;
                dateModel.Month = month;
                dateModel.Day = j;
                // This compares both the year and the month of the start and end dates.
                if ((startY == year && startM == month && j < startD) || (endY == year && endM == month && j > endD)) {
                    // Days before the start day or after the end day get dateType 1 and are never
                    // marked for routes or as today.
                    dateModel.dateType = 1;
                } else {
                    if (dates != null && dates.size() > 0) {
                        // A day gets hasRoute when any returned date matches its year, month and
                        // day. The scan does not stop at the first match.
                        for (DateModel temp : dates) {
                            if (temp.Year == year && temp.Month == month && temp.Day == j) {
                                dateModel.hasRoute = true;
                            }
                        }
                    }
                    // The end date is flagged as "today". This uses the year, month and day.
                    if (year == endY && month == endM && j == endD) {
                        dateModel.isToday = true;
                    }
                }
                tempDate.add(dateModel);
            }
            monthList.add(tempDate);
        }

        mCalendarAdapter.notifyDataSetChanged();
        // The scroll runs 100 ms after the notify and goes to the last item, which is the end
        // month.
        mRvCalendar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRvCalendar.scrollToPosition(mCalendarAdapter.getItemCount() - 1);
            }
        }, 100);
    }

    private int basicParamInit() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int bitmapW = dm.widthPixels;
        return bitmapW;
    }
}
