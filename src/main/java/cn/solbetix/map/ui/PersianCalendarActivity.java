/*
 * Shows a vertically scrolling Persian calendar spanning the months between the start and end
 * dates passed in the launching intent, and marks the days that have route data. onCreate reads
 * the device id and both date strings, builds a header with today's Persian date and the month
 * list, then subscribes to a view model. The loading flag shows or hides the dialog, and a
 * response with Code 1 rebuilds the months. The adapter holds the same monthList the activity
 * fills, so resolveDate clears and refills it in place, notifies the adapter, then scrolls to the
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
import cn.solbetix.base.utils.calendar.CivilDate;
import cn.solbetix.base.utils.calendar.DateConverter;
import cn.solbetix.base.utils.calendar.PersianDate;
import cn.solbetix.base.utils.persian.PersianCalendarDate;
import cn.solbetix.map.R;
import cn.solbetix.map.adapter.PersianCalendarAdapter;
import cn.solbetix.map.data.MapRepository;
import cn.solbetix.map.data.remote.model.DateModel;
import cn.solbetix.map.viewmodel.DateViewModel;

import java.util.ArrayList;
import java.util.List;

public class PersianCalendarActivity extends BaseActivity {

    /**
     * Read as a long with default 0 and sent to the view model as its decimal string.
     */
    private long IMEI ;
    private RecyclerView mRvCalendar;
    private PersianCalendarAdapter mCalendarAdapter;
    /**
     * One inner list per displayed month, holding blank padding cells followed by day cells. The
     * adapter receives this exact list object, so it is changed in place rather than reassigned.
     */
    List<List<DateModel>> monthList = new ArrayList<List<DateModel>>();
    /**
     * Both strings are split by resolveDate as "year/month/day", taking the part before the first
     * space.
     */
    private String startTime;
    private String endTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persian_calendar);
        Intent intent = getIntent();
        IMEI = intent.getLongExtra("IMEI",0);
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        initView();
        addListener(R.id.rl_return);
        subscribeUI();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.playback_route_calendar_title));
        View imageView = findViewById(R.id.iv_head_right);
        imageView.setVisibility(View.GONE);

        TextView tv_day_name = (TextView) findViewById(R.id.tv_day_name);
        TextView tv_day = (TextView) findViewById(R.id.tv_day);
        TextView tv_month = (TextView) findViewById(R.id.tv_month);
        TextView tv_year = (TextView) findViewById(R.id.tv_year);
        PersianDate today = new PersianDate();
        // Built from today's Persian fields only to obtain the Persian weekday name shown in the
        // header.
        PersianCalendarDate toPersianCalendar = new PersianCalendarDate(today.getYear(),today.getMonth(),today.getDayOfMonth());

        tv_day_name.setText(toPersianCalendar.getDayOfWeekPersian());
        tv_day.setText(today.getPersianDay());
        tv_month.setText(today.getMonthName());
        tv_year.setText(today.getPersianYear());


        mRvCalendar = (RecyclerView) findViewById(R.id.rv_calendar);
        mRvCalendar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the screen width in pixels from basicParamInit along with the
        // shared month list.
        mCalendarAdapter = new PersianCalendarAdapter(this,monthList,basicParamInit());
        mRvCalendar.setAdapter(mCalendarAdapter);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the return row closes the calendar.
            case R.id.rl_return:
                finish();
                break;
        }
    }

    private void subscribeUI() {
        DateViewModel model = ViewModelProviders.of(this,
                new DateViewModel.Factory(new MapRepository()))
                .get(DateViewModel.class);
        model.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        model.getDate((IMEI+"")).observe(this, new Observer<BaseModel<List<DateModel>>>() {
            @Override
            public void onChanged(BaseModel<List<DateModel>> dateModelBaseModel) {
                // Any other code leaves the calendar as it was.
                if (dateModelBaseModel.Code==1){
                    resolveDate(dateModelBaseModel.Data);
                }
            }
        });
    }
    private void resolveDate(List<DateModel> hasRouteDate){
        monthList.clear();
        // The date part is split on "/" into year, month and day, each parsed as an int.
        int start_years = Integer.parseInt(startTime.split(" ")[0].split("/")[0]);
        int start_months = Integer.parseInt(startTime.split(" ")[0].split("/")[1]);
        int start_days = Integer.parseInt(startTime.split(" ")[0].split("/")[2]);

        int end_years = Integer.parseInt(endTime.split(" ")[0].split("/")[0]);
        int end_months = Integer.parseInt(endTime.split(" ")[0].split("/")[1]);
        int end_days = Integer.parseInt(endTime.split(" ")[0].split("/")[2]);


        // When both dates share a year, the loop runs from the start month to the end month
        // directly.
        boolean isEqualsYear = false;
        if(start_years==end_years){
            isEqualsYear = true;
        }
        // Months past 12 belong to the end year
        int loopMonths = (end_months+12);
        if(isEqualsYear){
            loopMonths = end_months;
        }
        // With different years, i runs past 12 into the end year. For example, start month 11 and
        // end month 2 give i from 11 to 14, and i of 13 and 14 become months 1 and 2 of the end
        // year.
        for(int i= start_months ; i <= loopMonths ; i++){
            int month = i;
            int year = start_years;
            if(i>12){
                month = i-12;
                year = end_years;
            }
            List<DateModel>dayList = new ArrayList<DateModel>();
            PersianCalendarDate firstDayMonthStarting = new PersianCalendarDate(year,month,1);
            // Cells with dateType 0 fill the slots before the first weekday, so day 1 lands in its
            // weekday column.
            int blankSize = firstDayMonthStarting.getBlankDayAtMonthStarting();
            for(int k =0 ;k<blankSize;k++){
                DateModel dateModel = new DateModel();
                dateModel.dateType = 0;
                dayList.add(dateModel);
            }

            int perDays = PersianDate.getDaysInMonth(month,year);
            for(int p =1; p<= perDays ;p++){
                DateModel dateModel = new DateModel();
                // Month and day are zero-padded to two digits, giving a form such as year-03-07.
                dateModel.date = year+"-"+(month<10?"0":"")+month+"-"+(p<10?"0":"")+p;
                dateModel.Year = year;
                dateModel.Month = month;
                dateModel.Day = p;
                // Days before the start day in the start month, or after the end day in the end
                // month, get dateType 1 and skip the route check.
                if(start_months==month&&p<start_days){
                    dateModel.dateType = 1;
                }else if(end_months==month&&p>end_days){
                    dateModel.dateType = 1;
                }else{
                    // Every day scans the whole route list, so a day is flagged when any entry
                    // matches its year, month and day. The server's dates are civil, so each is
                    // turned into its Persian date first. Duplicate entries do no harm.
                    if(hasRouteDate!=null&&hasRouteDate.size()>0){
                        for(DateModel model:hasRouteDate){
                            PersianDate routeDay = DateConverter.civilToPersian(new CivilDate(model.Year, model.Month, model.Day));
                            if(routeDay.getYear()==year&&routeDay.getMonth() == month&&routeDay.getDayOfMonth() == p){
                                dateModel.hasRoute = true;
                            }
                        }
                    }
                    // Only the end date of the range is flagged as isToday.
                    if(month==end_months&&p==end_days){
                        dateModel.isToday = true;
                    }
                }
                dayList.add(dateModel);
            }
            monthList.add(dayList);
        }
        // The adapter is notified after the list is fully rebuilt. The scroll is posted 100 ms
        // later so it runs after the new items are laid out, landing on the last item, the end
        // month.
        mCalendarAdapter.notifyDataSetChanged();
        mRvCalendar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRvCalendar.scrollToPosition(mCalendarAdapter.getItemCount()-1);
            }
        },100);
    }



    /**
     * Returns the default display's width in pixels, which the adapter uses to size its cells.
     */
    private int basicParamInit() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
