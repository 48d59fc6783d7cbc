/*
 * Shows a device's past routes in a paged, pull-to-refresh list and fills in each route's start
 * and end address with a separate geocoding request. onCreate reads the device from the intent,
 * initView builds the list and its refresh and load-more listeners, and subscribeUI computes a
 * window reaching mPreRequestTime days back, creates DateViewModel and observes both its loading
 * flag and its route results. Refresh, load-more and a date picked in the calendar screen all call
 * getRouteList again with pageIndex, TravelId and latestStartTime as the paging cursor. The result
 * observer uses pageIndex to decide whether to replace or extend mRouteModelList, and mABoolean,
 * set by the loading observer, decides whether the list listeners may start a request.
 */
package cn.solbetix.map.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.calendar.CivilDate;
import cn.solbetix.base.utils.calendar.DateConverter;
import cn.solbetix.base.utils.calendar.PersianDate;
import cn.solbetix.base.widget.refresh.HeaderAndFooterWrapper;
import cn.solbetix.base.widget.refresh.RefreshLayout;
import cn.solbetix.map.R;
import cn.solbetix.map.adapter.RouterAdapter;
import cn.solbetix.map.data.MapRepository;
import cn.solbetix.map.data.remote.model.RouteModel;
import cn.solbetix.map.viewmodel.DateViewModel;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * function:历史路线界面
 * 避免在Activity或者Fragment中创建ViewModel或者访问Model,
 * 因为存在生命周期和内存泄露问题,
 * 同理页面需要所有数据需要由ViewModel提供。
 * 页面作用是显示数据,响应处理用户操作。
 */

public class RouteActivity
        extends BaseActivity {
    /**
     * 路线列表
     */
    private RecyclerView mRvRoute;
    /**
     * 刷新组件
     */
    private RefreshLayout mRflRefresh;
    /**
     * 车辆IMEI
     */
    private long IMEI;
    /**
     * 历史路线适配器
     */
    private HeaderAndFooterWrapper mRouteAdapter;
    /**
     * 车辆名称
     */
    private String terName = "";
    /**
     * 车辆图标
     */
    private String Icon;
    /**
     * 无路线视图
     */
    private View mLlRouteNoRoute;
    /**
     * 本地历史路线集合
     */
    private List<RouteModel> mRouteModelList = new ArrayList<>();
    /**
     * 请求页数
     */
    private int pageIndex = 1;
    /**
     * 请求数量(每页)
     */
    private int pageTotal = 20;
    /**
     * 查询历史路线的最近时间
     * 日期开始时间
     */
    String latestStartTime;
    /**
     * 是否正在刷新事件
     */
    private Boolean mABoolean;
    /**
     * 历史路线数据
     */
    private DateViewModel mRouteViewModel;
    /**
     * device对象
     */
    private Device mDevice;
    /**
     * 路线集合
     */
    private List<RouteModel> routeModelList;
    /**
     * 地图类型
     */
    private int mapType;
    /**
     * 查询历史路线的开始时间
     */
    private String startTime;
    /**
     * 查询历史路线的结束时间
     */
    private String endTime;
    /**
     * requestEndTime is the creation moment and requestStartTime is that moment minus
     * mPreRequestTime days, both formatted as yyyy-MM-dd HH:mm:ss; subscribeUI sets them once and
     * uses them only to derive startTime and endTime.
     */
    private String requestEndTime;
    private String requestStartTime;
    /**
     * 前天数,为了获得历史路线开始时间startTime
     */
    private int mPreRequestTime = 90;
    /**
     * 请求历史路线id参数
     */
    long TravelId = 0;
    /**
     * Request code for both calendar screens; onActivityResult ignores any other code.
     */
    public final static int OPEN_CALENDAR = 11038;
    /**
     * 判断显示波斯年月日
     */
    private final boolean isPersian = MultilingualUtil.rtlLayout();
    /**
     * Date parts sent with every route request; subscribeUI sets mYear to 0 and takes mMonth and
     * mDay from the window start, and only a calendar pick replaces all three.
     */
    private int mYear;
    private int mMonth;
    private int mDay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        Intent intent = getIntent();
        // A Device parcel takes priority; without it the IMEI falls back to 0 if its extra is
        // missing, and terName and Icon become null if theirs are missing.
        mDevice =  intent.getParcelableExtra("map_key_selected_device");
        if (mDevice != null) {
            IMEI = mDevice.II;
            terName = mDevice.TN;
            Icon = mDevice.Icon;
        } else {
            IMEI = intent.getLongExtra("map_key_selected_device_imei", 0);
            //车辆名称
            terName = intent.getStringExtra("terName");
            //车辆图标
            Icon = intent.getStringExtra("Icon");
        }
        mapType = MultilingualUtil.getMapType();

        // initView must run after the intent is read, because RouterAdapter is built from IMEI,
        // terName, Icon and mDevice; subscribeUI comes last because its observers use the views
        // built here, and the listeners call the mRouteViewModel it creates.
        initView();
        addListener(R.id.iv_head_right,R.id.rl_return);
        //观察LiveData请求历史路线结果数据和更改UI
        subscribeUI();
    }

    /**
     * 初始化View
     */
    private void initView() {
        ImageView ivRight = (ImageView) findViewById(R.id.iv_head_right);
        ivRight.setImageResource(R.mipmap.icon_calendar);
        ivRight.setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.playback_history_route));

        //初始化路线列表
        mRvRoute = (RecyclerView) findViewById(R.id.rv_route);
        //适配器
        mRouteAdapter = new HeaderAndFooterWrapper(new RouterAdapter(this, mRouteModelList, IMEI, terName, Icon, mDevice));
        //RecyclerView:布局管理器|设置固定大小|适配器
        mRvRoute.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvRoute.setHasFixedSize(true);
        // The list sees the wrapper, so every data change is announced through mRouteAdapter;
        // mRouteModelList is handed to RouterAdapter once and afterwards only cleared and appended
        // to, never reassigned.
        mRvRoute.setAdapter(mRouteAdapter);

        //刷新
        mRflRefresh = (RefreshLayout) findViewById(R.id.rfl_refresh);
        //设置进度圈的颜色
        mRflRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        mRflRefresh.setProgressViewOffset (true, -20, 100);
        //判断列表是否已滚动到顶部，决定是否允许下拉刷新
        mRvRoute.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mABoolean){//正在刷新事件
                    mRflRefresh.setEnabled(false);
                }else{
                    // canScrollVertically(-1) is false only when the list cannot move further up,
                    // so pull-to-refresh is enabled only at the top and is switched off while a
                    // request is loading.
                    boolean b = !recyclerView.canScrollVertically(-1);
                    mRflRefresh.setEnabled(b);
                }
            }
        });
        mRflRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                //正在加载时不再发起上拉请求
                if (mABoolean){//正在刷新事件
                    // Returning here also skips the pageIndex increment, so a blocked load leaves
                    // the page counter unchanged.
                    return;
                }
                //请求页数+1
                pageIndex++;
                //查询历史路线的最近时间getStartTime
                if (mRouteModelList.size() > 0) {
                    // The next page's cursor is the last loaded row: its ST has the T turned into
                    // a space and the Z dropped, so a value ending T08:30:00Z ends 08:30:00, and
                    // its TID becomes TravelId; with an empty list both keep their previous
                    // values.
                    latestStartTime = mRouteModelList.get(mRouteModelList.size() - 1).ST.replace("T", " ").replace("Z", "");
                    //请求历史路线id
                    TravelId = mRouteModelList.get(mRouteModelList.size() - 1).TID;
                }
                // The returned value is not used; new rows reach mRouteModelList only through the
                // observer set up in subscribeUI, which reads pageIndex when the result arrives.
                mRouteViewModel.getRouteList(pageIndex, pageTotal, IMEI, mapType,TravelId, latestStartTime,mYear,mMonth,mDay);
            }
        });
        mRflRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once, and progress is shown by the loading dialog
                // that getIsLoading drives.
                mRflRefresh.setRefreshing(false);

                //从第一页重新请求
                pageIndex = 1;
                TravelId=0;
                // These are the same cursor values as the first request in subscribeUI, but mYear,
                // mMonth and mDay keep the last calendar pick, so after a pick a refresh keeps
                // that day's date parts while dropping its start time.
                latestStartTime = "3000-12-12 12:12:12";
                mRouteViewModel.getRouteList(pageIndex, pageTotal, IMEI, mapType,TravelId, latestStartTime,mYear,mMonth,mDay);

            }
        });

        //无路线
        mLlRouteNoRoute = findViewById(R.id.ll_route_no_route);
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {//日历
            // Both branches pass the window computed in subscribeUI, which is not updated
            // afterwards, so the calendar always opens with the range fixed at creation; the
            // Persian branch only converts the two strings first.
            if(isPersian){//波斯历
                Intent intent1 = new Intent(this, PersianCalendarActivity.class);
                intent1.putExtra("IMEI", IMEI);
                //转为波斯日期
                intent1.putExtra("startTime", TimeUtil.civilDateToPersianDate(startTime));
                intent1.putExtra("endTime", TimeUtil.civilDateToPersianDate(endTime));
                startActivityForResult(intent1, OPEN_CALENDAR);
            }else{
                Intent intent = new Intent(this, CalendarActivity.class);
                intent.putExtra("IMEI", IMEI);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                startActivityForResult(intent, OPEN_CALENDAR);
            }
        }
    }

    /**
     * 观察LiveData请求历史路线结果数据和更改UI
     */
    private void subscribeUI() {
        //获取请求历史路线的开始时间(当前时间减mPreRequestTime天)startTime/结束时间endTime
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date(System.currentTimeMillis());
        requestEndTime = simpleDateFormat.format(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar is lenient by default, so a day of month below 1 rolls back across months and
        // years; day 5 minus 90 becomes -85, which lands about three months earlier.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - mPreRequestTime);
        requestStartTime = simpleDateFormat.format(cal.getTime());
        mYear = 0;
        TravelId=0;
        latestStartTime = "3000-12-12 12:12:12";
        // Calendar.MONTH counts from 0, and this value is sent unchanged as mMonth.
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DATE);

        //history开始时间和结束时间
        startTime = requestStartTime.split(" ")[0] + " " + "00:00:00";
        // startTime is the window start set to midnight and endTime the exact creation time; both
        // are used only when opening the calendar screens.
        endTime = requestEndTime;

        //获取ViewModel对象(初始化)
        mRouteViewModel = ViewModelProviders.of
                (this, new DateViewModel.Factory(new MapRepository()))
                .get(DateViewModel.class);
        //观察刷新事件
        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // This observer is the only place that sets mABoolean, which the scroll and
                // load-more listeners check before acting.
                mABoolean = aBoolean;
                if(aBoolean){
                    mLoadingDialog.show();
                }else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        //观察数据
        mRouteViewModel.getRouteList(pageIndex, pageTotal, IMEI, mapType,TravelId, latestStartTime,mYear,mMonth,mDay).observe(this, new Observer<BaseModel<List<RouteModel>>>() {
            @Override
            public void onChanged(BaseModel<List<RouteModel>> baseModel) {

                // Both spinners stop for every result, including a Code other than 1, which
                // otherwise changes nothing.
                mRflRefresh.setRefreshing(false);
                mRflRefresh.setLoading(false);

                if (baseModel.Code == 1) {
                    routeModelList = baseModel.Data;

                    if (routeModelList.size() > 0) {
                        mLlRouteNoRoute.setVisibility(View.GONE);

                        // The first page replaces the rows and later pages append; pageIndex is
                        // read at delivery time, so after a refresh or calendar pick resets it to
                        // 1, the next result replaces the list.
                        if (pageIndex == 1) {
                            mRouteModelList.clear();
                        }
                        mRouteModelList.addAll(routeModelList);
                        mRouteAdapter.notifyDataSetChanged();

                        // Each new route sends two geocoding requests, so a full page of 20 sends
                        // 40, and each reply refreshes the whole adapter.
                        for (int i = 0; i < routeModelList.size(); i++) {
                            RouteModel bean = routeModelList.get(i);
                            //起点地址
                            getAdrByLatlng(bean, true);
                            //终点地址
                            getAdrByLatlng(bean, false);
                        }
                    } else {
                        // An empty first page clears the list and shows the no-route view; an
                        // empty later page only tells the refresh layout that no more data exists.
                        if(pageIndex == 1){
                            ToastHelper.showToast(getString(R.string.no_route));
                            mRouteModelList.clear();
                            mRouteAdapter.notifyDataSetChanged();
                            mLlRouteNoRoute.setVisibility(View.VISIBLE);
                        }else{
                            mRflRefresh.setNoMoreData();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取地址
     * 5.3	依据经纬度解析地址
     */
    private void getAdrByLatlng(RouteModel routeModel, boolean isStart) {
        // The anonymous request supplies only its description and relative URL; sending and the
        // response stream come from StringRequest.request.
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "5.3 依据经纬度解析地址";
            }

            @Override
            public String getUrl() {
                return "LocationService/v1.0/Geocoder/Address";
            }
        };
        // isStart selects the start coordinates SLO and SLA or the end ones ELO and ELA, while
        // coordArea and MapType are the same for both.
        request.addParams("longitude", String.valueOf(isStart ? routeModel.SLO : routeModel.ELO));
        request.addParams("latitude", String.valueOf(isStart ? routeModel.SLA : routeModel.ELA));
        request.addParams("coordArea", String.valueOf(routeModel.SA));
        request.addParams("MapType", "" + MultilingualUtil.getMapType());

        //请求
        request.request(true,3600*24,false).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        // A literal "404" body is dropped without parsing.
                        if("404".equals(response)){
                            return;
                        }
                        // BaseModel is parsed as a raw type, so Data comes back as a plain Object;
                        // its text form is stored with any double quotes removed.
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        if (baseModel.Code == 1&&baseModel.Data!=null) {
                            // routeModel is the same object added to mRouteModelList, so setting
                            // its address changes the shown row once the adapter is notified.
                            if (isStart) {
                                routeModel.startAdr = baseModel.Data.toString().replace("\"", "");
                            } else {
                                routeModel.endAdr = baseModel.Data.toString().replace("\"", "");
                            }

                            //通知更改
                            mRouteAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged, and the row keeps whatever address it had.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }
    /**
     * 重写回调函数，从日历界面中获取日期
     */

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case OPEN_CALENDAR:
                if (resultCode == RESULT_OK) {
                    // Any missing extra defaults to 0.
                    int y = data.getIntExtra("Year",0);
                    int m = data.getIntExtra("Month",0);
                    int d = data.getIntExtra("Day",0);

                    if (isPersian){
                        // In right-to-left layouts the picked date is Persian and is converted to
                        // the civil calendar first, so mYear, mMonth and mDay always hold civil
                        // values.
                        PersianDate persianDate = new PersianDate(y,m,d);
                        CivilDate toGregorianDate = DateConverter.persianToCivil(persianDate);

                        mYear = toGregorianDate.getYear();
                        mMonth = toGregorianDate.getMonth();
                        mDay = toGregorianDate.getDayOfMonth();

                    }else{
                        mYear =y;
                        mMonth = m;
                        mDay = d;
                    }

                    pageIndex = 1;
                    // The list is cleared and the adapter notified at once, so old rows leave
                    // the screen before the result arrives.
                    mRouteModelList.clear();
                    mRouteAdapter.notifyDataSetChanged();
                    //查询历史路线的最近时间getStartTime
                    String mMonth2 = mMonth<10?"-0"+mMonth:"-"+mMonth;
                    String mDay2 = mDay<10?"-0"+mDay:"-"+mDay;
                    latestStartTime = mYear+mMonth2+mDay2 + " 00:00:00";
                    //请求历史路线id
                    TravelId=0;
                    // Page one with TravelId 0 starts the picked day's list afresh, and the
                    // observer replaces the rows already cleared above.
                    mRouteViewModel.getRouteList(pageIndex, pageTotal, IMEI, mapType,TravelId, latestStartTime,mYear,mMonth,mDay);

                }
                break;
        }
    }

}
