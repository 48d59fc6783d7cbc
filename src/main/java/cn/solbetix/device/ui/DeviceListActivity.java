/*
 * Shows a paged, filterable list of devices, lets the user pick one and hands the pick back to the
 * CC caller named by the "callId" extra. onCreate reads the status condition, builds the views and
 * listeners, then subscribeUI binds the ViewModel, seeds the list from the static cache on
 * ComponentDevice and decides whether page 1 must be fetched. Every tab change, pull-to-refresh,
 * load-more, popup choice or agent choice sets pageIndex and requests a page plus the per-status
 * counts, and one shared observer merges each page into mDeviceList. finish reports the result and
 * writes the list, condition, agent, total and time back to that cache for the next opening.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.Menu;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UserUtil;
import cn.solbetix.base.widget.refresh.HeaderAndFooterWrapper;
import cn.solbetix.base.widget.refresh.RefreshLayout;
import cn.solbetix.device.ComponentDevice;
import cn.solbetix.device.R;
import cn.solbetix.device.adapter.DeviceListAdapter;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.DeviceListModel;
import cn.solbetix.device.data.remote.model.TerCountModel;
import cn.solbetix.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onClick branches on the view ids listed in the addListener call in onCreate, so a clickable view
 * needs both its id in that list and a branch here.
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handed to DeviceListAdapter in initView and only changed in place with clear and addAll,
     * each time followed by notifyDataSetChanged on mWrapper.
     */
    private List<Device> mDeviceList = new ArrayList<Device>();
    /**
     * Keyed by menu.FC + menu.TTID; a later menu with the same key replaces the earlier one, and
     * the list observer never clears it, so entries build up across pages and filters.
     */
    private Map<String, Menu> menuMap = new HashMap<String, Menu>();
    private DeviceListViewModel mDeviceListViewModel;
    private Observer<DeviceListModel> mDeviceListModelObserver;
    private AppBarLayout mAppBarLayout;
    private HeaderAndFooterWrapper mWrapper;
    private RefreshLayout mSrfRefresh;
    private RecyclerView mRecyclerView;
    private String agentName = "";
    /**
     * totalSize is the server's TotalCount from the latest page-1 answer, or the cached value;
     * pageIndex is 1-based. With totalSize 40 and pageSize 15, load-more fetches pages 2 and 3
     * (30, then 40 rows) and then reports no more data.
     */
    int totalSize = 0, pageIndex = 1, pageSize = 15;
    /**
     * Status code sent with each request: "0", "1" and "2" are the three fixed tabs, while "3",
     * "4", "5", "9" and "10" come from the others menu; the observer's switch turns each code into
     * its header label.
     */
    String condition = "0";
    /**
     * Sent as the agent filter; subscribeUI sets it to the user's AgentId, or to the cached agent,
     * and an agent choice in onActivityResult replaces it.
     */
    String agentId = "";
    private PopupWindow mPopupWindow;
    private List<Integer> mPopupItemList;
    //pop选中的item下标
    private int mPosition;
    private ListView mPopupWindowListView;
    /**
     * Mirrors the ViewModel's loading LiveData; item taps, tab clicks, refresh, load-more and the
     * agent picker all return early while it is true.
     */
    private boolean mIsLoading = false;
    /**
     * The device chosen by a tap or by the search screen; finish sends a success result only when
     * this is non-null.
     */
    private Device mDevice = null;
    private static final int AGENT_REQUEST_CODE = 404;
    private static final int SEARCH_REQUEST_CODE = 808;

    /**
     * Latest counts answer, read by popupAdapter; while null the popup shows "(-)" instead of
     * numbers.
     */
    private TerCountModel mTerCountModel;
    private String mCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);
        // Kept so finish can send its CC result to the call that opened this screen.
        mCallId = getIntent().getStringExtra("callId");
        condition = getIntent().getStringExtra("device_key_condition");
        // A missing or empty extra falls back to "0", the all-devices tab.
        if (TextUtils.isEmpty(condition)) {
            condition = "0";
        }
        // The order matters: addListener uses mRecyclerView, mAppBarLayout and mSrfRefresh set in
        // initView, and subscribeUI writes to mTvUserName, mWrapper and the count views, so
        // neither may run before initView.
        initView();
        addListener(R.id.rl_return, R.id.iv_head_agent, R.id.ll_user_name, R.id.tv_others_menu, R.id.rl_type_all, R.id.rl_type_online, R.id.rl_type_offline, R.id.rl_type_others, R.id.iv_head_right);
        subscribeUI();
    }

    private TextView mRbTypeAll, mRbTypeOnline, mRbTypeOffline, mRbTypeOthers;
    private TextView mRbTypeAllSum, mRbTypeOnlineSum, mRbTypeOfflineSum, mRbTypeOthersSum;
    private TextView mTvItemCounts, mTvUserName;
    private RelativeLayout mRlTypeAll, mRlTypeOnline, mRlTypeOffline, mRlTypeOthers;

    private void initView() {
        //初始化View
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.car_list);
        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
        mSrfRefresh = findViewById(R.id.srf_refresh);
        mSrfRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.refresh,
                R.color.colorPrimary, R.color.refresh);
        mSrfRefresh.setProgressViewOffset(true, -20, 100);

        mRecyclerView = findViewById(R.id.rv_data_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the live list, the menu map and the user; all data changes are
        // signalled through mWrapper, which wraps it.
        DeviceListAdapter adapter = new DeviceListAdapter(this, mDeviceList, menuMap, mUser);
        mWrapper = new HeaderAndFooterWrapper(adapter);
        mRecyclerView.setAdapter(mWrapper);
        adapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Device device) {
                // Taps are ignored while loading. A device whose LA and LO are both 0 counts as
                // having no location and only shows a toast; any other device is stored and finish
                // sends it back.
                if (mIsLoading) return;
                if (device.LA == 0 && device.LO == 0) {
                    ToastHelper.showToast(getString(R.string.device_no_location));
                    return;
                }
                mDevice = device;
                finish();
            }
        });

        //车辆状态
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mRlTypeAll = findViewById(R.id.rl_type_all);
        mRbTypeAll = findViewById(R.id.rb_type_all);
        mRbTypeAllSum = findViewById(R.id.rb_type_all_sum);
        mRlTypeOffline = findViewById(R.id.rl_type_offline);
        mRbTypeOffline = findViewById(R.id.rb_type_offline);
        mRbTypeOfflineSum = findViewById(R.id.rb_type_offline_sum);
        mRlTypeOnline = findViewById(R.id.rl_type_online);
        mRbTypeOnline = findViewById(R.id.rb_type_online);
        mRbTypeOnlineSum = findViewById(R.id.rb_type_online_sum);
        mRlTypeOthers = findViewById(R.id.rl_type_others);
        mRbTypeOthers = findViewById(R.id.rb_type_others);
        mRbTypeOthersSum = findViewById(R.id.rb_type_others_sum);

        // Highlights the tab for the condition read in onCreate before any data arrives.
        selectStateType();

        //车辆列表item总数
        mTvItemCounts = findViewById(R.id.tv_item_counts);

        //车辆代理商名称
        mTvUserName = findViewById(R.id.tv_userName);
        // Label shown for the agent: the ti_yan_account string for that one account, the account
        // name for agents, else the default_groups string; subscribeUI may replace it with a
        // cached agent name.
        if ("electrombiletest".equalsIgnoreCase(mUser.UserAccount)) {
            agentName = getString(R.string.ti_yan_account);
        } else if (UserUtil.isAgent(mUser)) {
            agentName = mUser.UserAccount;
        } else {
            agentName = getString(R.string.default_groups);
        }
        mTvUserName.setText(agentName);

        // The agent icon and arrow show only for agents, matching the isAgent check that guards
        // the agent picker in onClick.
        if (!UserUtil.isAgent(mUser)) {
            findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
            findViewById(R.id.iv_devicelist_arrow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_head_agent).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_devicelist_arrow).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears the selected state on all four tabs and their labels and counts, then selects one
     * group; any code other than "0", "1" or "2", including an unknown one, selects the others
     * tab.
     */
    public void selectStateType() {
        mRlTypeAll.setSelected(false);
        mRbTypeAll.setSelected(false);
        mRbTypeAllSum.setSelected(false);
        mRlTypeOffline.setSelected(false);
        mRbTypeOffline.setSelected(false);
        mRbTypeOfflineSum.setSelected(false);
        mRlTypeOnline.setSelected(false);
        mRbTypeOnline.setSelected(false);
        mRbTypeOnlineSum.setSelected(false);
        mRlTypeOthers.setSelected(false);
        mRbTypeOthers.setSelected(false);
        mRbTypeOthersSum.setSelected(false);
        switch (condition) {
            //全部车辆
            case "0":
                mRlTypeAll.setSelected(true);
                mRbTypeAll.setSelected(true);
                mRbTypeAllSum.setSelected(true);
                break;
            //在线车辆
            case "1":
                mRlTypeOnline.setSelected(true);
                mRbTypeOnline.setSelected(true);
                mRbTypeOnlineSum.setSelected(true);
                break;
            //离线车辆
            case "2":
                mRlTypeOffline.setSelected(true);
                mRbTypeOffline.setSelected(true);
                mRbTypeOfflineSum.setSelected(true);
                break;
            //其他稀有状态车辆
            default:
                mRlTypeOthers.setSelected(true);
                mRbTypeOthers.setSelected(true);
                mRbTypeOthersSum.setSelected(true);
                break;
        }
    }

    @Override
    public void addListener(int... ids) {
        super.addListener(ids);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is re-enabled or disabled on every scroll and app-bar offset
                // change, so it works only at the list top with the app bar fully expanded.
                mSrfRefresh.setEnabled(canRefresh());
            }
        });
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mSrfRefresh.setEnabled(canRefresh());
            }
        });
        //下拉刷新
        mSrfRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once; progress is shown by the loading dialog
                // driven by getIsLoading in subscribeUI.
                mSrfRefresh.setRefreshing(false);
                if (mIsLoading) return;
                // Reset to page 1 so the observer replaces the list and refreshes totalSize and
                // the header count.
                pageIndex = 1;
                mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId)
                        .observe(DeviceListActivity.this, mDeviceListModelObserver);
                mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
            }
        });
        //上拉加载
        mSrfRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // While a request is running the load indicator is stopped and the gesture is
                // dropped.
                if (mIsLoading) {
                    mSrfRefresh.setLoading(false);
                    return;
                }
                // More is fetched only when the list is non-empty and shorter than totalSize.
                // pageIndex is raised before the request; if that page comes back empty the
                // observer lowers it again, so the next pull asks for the same page.
                if (mDeviceList.size() != 0 && mDeviceList.size() < totalSize) {
                    pageIndex++;
                    mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId)
                            .observe(DeviceListActivity.this, mDeviceListModelObserver);
                    mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
                } else {
                    // An empty list or one already holding totalSize rows ends paging here.
                    mSrfRefresh.setNoMoreData();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.ll_user_name || id == R.id.iv_head_agent) {
            // Only agents can open the agent picker, and not while a request is running or without
            // a user.
            if (mUser == null || mIsLoading || !UserUtil.isAgent(mUser))
                return;
            startActivityForResult(new Intent(this, AgentListActivity.class), AGENT_REQUEST_CODE);
        } else if (id == R.id.iv_head_right) {
            startActivityForResult(new Intent(this, SearchActivity.class), SEARCH_REQUEST_CODE);
        } else if (id == R.id.tv_others_menu) {
            // Sets the popup highlight from the status the others tab currently shows, since that
            // label is the only record of which rare status was last chosen.
            String s = mRbTypeOthers.getText().toString();
            if (s.equals(getString(R.string.device_state_offline))) {
                mPosition = 0;
            } else if (s.equals(getString(R.string.device_state_sleep))) {
                mPosition = 1;
            } else if (s.equals(getString(R.string.device_state_alarm))) {
                mPosition = 2;
            } else if (s.equals(getString(R.string.device_state_other))) {
                mPosition = 4;
            } else if (s.equals(getString(R.string.device_state_attent))) {
                mPosition = 3;
            }
            initPopupWindow();
            // Opens the menu under the others label, moved up by 12 dip.
            show(findViewById(R.id.tv_others_menu), 0, ScreenUtil.dip2px(this, -12));
        } else if (id == R.id.rl_type_all) {
            // Each fixed tab sets its code, re-highlights, resets to page 1 and requests page 1
            // and the counts; the rl_type_online and rl_type_offline branches below repeat this
            // with "1" and "2".
            if (mIsLoading) return;
            condition = "0";
            selectStateType();
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(1, pageSize, mUser.UserId, condition, "", agentId)
                    .observe(DeviceListActivity.this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
        } else if (id == R.id.rl_type_online) {
            if (mIsLoading) return;
            condition = "1";
            selectStateType();
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(1, pageSize, mUser.UserId, condition, "", agentId)
                    .observe(DeviceListActivity.this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
        } else if (id == R.id.rl_type_offline) {
            if (mIsLoading) return;
            condition = "2";
            selectStateType();
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(1, pageSize, mUser.UserId, condition, "", agentId)
                    .observe(DeviceListActivity.this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
        } else if (id == R.id.rl_type_others) {
            if (mIsLoading) return;
            // The others tab re-applies the status its label shows: offline "3", sleep "4", alarm
            // "10", other "9", attent "5"; if the label matches none of them, condition keeps its
            // previous value.
            String s = mRbTypeOthers.getText().toString();
            if (s.equals(getString(R.string.device_state_offline))) {
                condition = "3";
            } else if (s.equals(getString(R.string.device_state_sleep))) {
                condition = "4";
            } else if (s.equals(getString(R.string.device_state_alarm))) {
                condition = "10";
            } else if (s.equals(getString(R.string.device_state_other))) {
                condition = "9";
            } else if (s.equals(getString(R.string.device_state_attent))) {
                condition = "5";
            }
            selectStateType();
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(1, pageSize, mUser.UserId, condition, "", agentId)
                    .observe(DeviceListActivity.this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
        }
    }

    /**
     * Binds the ViewModel, restores cached state, registers the count and list observers, then
     * either fetches page 1 or keeps the cached rows, and finally syncs the tab selection and the
     * others label.
     */
    private void subscribeUI() {
        //订阅ViewModel
        mDeviceListViewModel = ViewModelProviders.of(
                this, new DeviceListViewModel.Factory(new DeviceRepository()))
                .get(DeviceListViewModel.class);
        //订阅loading的显示与隐藏
        mDeviceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // Keeps mIsLoading in step with the ViewModel so every guard in this class sees
                // the current request state.
                mIsLoading = isLoading;
                LogUtil.e("mIsLoading " + mIsLoading);
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        if (condition == null) {
            condition = "0";
        }
        // Default filter is the user's own AgentId as text, for example 12 becomes "12".
        agentId = mUser.AgentId + "";
        totalSize = ComponentDevice.sTotalSize;
        if (totalSize >= 0 && ComponentDevice.sDeviceList.size() >= 0) {
            // The cached agent is restored only for condition "0" and once a list has been
            // closed. Otherwise agentId stays the user's own AgentId set above.
            if (condition.equals("0") && ComponentDevice.sAgentId != null) {
                agentName = ComponentDevice.sAgentName;
                agentId = ComponentDevice.sAgentId;
                mTvUserName.setText(agentName);
            }
            // Rows and menus saved by the previous finish are copied in and shown at once, before
            // any request; the cache itself is emptied further down.
            mDeviceList.addAll(ComponentDevice.sDeviceList);
            menuMap.putAll(ComponentDevice.sMenuMap);
            mWrapper.notifyDataSetChanged();
        }

        // Count observer: an answer with null Data is ignored. The others count follows the others
        // label, so with sleep showing it takes TerSleepCount and with alarm showing
        // TerAlarmCount.
        mDeviceListViewModel.getTerCount(mUser.UserId, agentId).observe(this,
                new Observer<BaseModel<TerCountModel>>() {
                    @Override
                    public void onChanged(BaseModel<TerCountModel> terCountModelBaseModel) {
                        if (terCountModelBaseModel.Data != null) {
                            mTerCountModel = terCountModelBaseModel.Data;
                            mRbTypeAllSum.setText(String.valueOf(terCountModelBaseModel.Data.TerAllCount));
                            mRbTypeOnlineSum.setText(String.valueOf(terCountModelBaseModel.Data.TerRunCount));
                            mRbTypeOfflineSum.setText(String.valueOf(terCountModelBaseModel.Data.TerStopCount));
                            String s = mRbTypeOthers.getText().toString();
                            if (s.equals(getString(R.string.device_state_offline))) {
                                mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.TerOfflineCount));
                            } else if (s.equals(getString(R.string.device_state_sleep))) {
                                mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.TerSleepCount));
                            } else if (s.equals(getString(R.string.device_state_alarm))) {
                                mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.TerAlarmCount));
                            } else if (s.equals(getString(R.string.device_state_other))) {
                                mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.TerUnUseCount));
                            } else if (s.equals(getString(R.string.device_state_attent))) {
                                mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.AttentionTerCount));
                            }
                        }
                    }
                });
        // Shared by every list request. The switch picks the header label, so condition "4" with a
        // TotalCount of 27 shows the sleep label followed by "(27)"; an unknown code keeps the all
        // label.
        mDeviceListModelObserver = new Observer<DeviceListModel>() {
            @Override
            public void onChanged(DeviceListModel deviceListModel) {
                int s = R.string.all;
                switch (condition) {
                    case "0":
                        s = R.string.all;
                        break;
                    case "1":
                        s = R.string.device_state_running;
                        break;
                    case "2":
                        s = R.string.device_state_stop;
                        break;
                    case "3":
                        s = R.string.device_state_offline;
                        break;
                    case "4":
                        s = R.string.device_state_sleep;
                        break;
                    case "5":
                        s = R.string.device_state_attent;
                        break;
                    case "9":
                        s = R.string.device_state_other;
                        break;
                    case "10":
                        s = R.string.device_state_alarm;
                        break;
                    default:
                        break;
                }
                // A Code of 0 or missing Data is treated as an empty result. For the first page the
                // list is cleared and the header count shows (0); a later page keeps the list.
                if (deviceListModel.Code == 0 || deviceListModel.Data == null) {
                    if (pageIndex == 1) {
                        mDeviceList.clear();
                        mWrapper.notifyDataSetChanged();
                        mTvItemCounts.setText(getString(s) + "(0)");
                    } else {
                        // Undoes the increment made in onLoad, so the failed or empty page is
                        // requested again next time.
                        pageIndex--;
                    }
                    mSrfRefresh.setLoading(false);
                } else {
                    // On page 1 totalSize and the header are updated and the old rows are cleared
                    // only once a good answer arrives, so they stay visible until it does.
                    if (pageIndex == 1) {
                        totalSize = deviceListModel.Data.TotalCount;
                        mTvItemCounts.setText(getString(s) + "(" + totalSize + ")");
                        mDeviceList.clear();
                    }

                    // Rows are appended; a null TerItems or FunItems list is skipped, leaving that
                    // part unchanged.
                    if (deviceListModel.Data.TerItems != null)
                        mDeviceList.addAll(deviceListModel.Data.TerItems);
                    if (deviceListModel.Data.FunItems != null) {
                        for (Menu menu : deviceListModel.Data.FunItems) {
                            menuMap.put(menu.FC + menu.TTID, menu);
                        }
                    }
                    mWrapper.notifyDataSetChanged();
                    // Both indicators are stopped after a good answer as well as after an empty
                    // one.
                    mSrfRefresh.setRefreshing(false);
                    mSrfRefresh.setLoading(false);
                }
            }
        };
        // A server request is needed when the cache is older than 35 seconds, was saved under
        // another condition or agent, or holds no devices. For example, reopening 20 seconds later
        // with the same condition keeps the cached list and only refreshes the counts.
        if (System.currentTimeMillis() - ComponentDevice.sSaveTime > 35 * 1000
                || !condition.equals(ComponentDevice.sCondition) || !agentId.equals(ComponentDevice.sAgentId)
                || ComponentDevice.sDeviceList.size() == 0) {
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(1, pageSize, mUser.UserId, condition, "", agentId)
                    .observe(DeviceListActivity.this, mDeviceListModelObserver);
        } else {
            // Cache is still fresh: no list request is made and the header is rebuilt from the
            // cached totalSize, while the counts were already requested by the observer
            // registration above.
            int s = R.string.all;
            switch (condition) {
                case "0":
                    s = R.string.all;
                    break;
                case "1":
                    s = R.string.device_state_running;
                    break;
                case "2":
                    s = R.string.device_state_stop;
                    break;
                case "3":
                    s = R.string.device_state_offline;
                    break;
                case "4":
                    s = R.string.device_state_sleep;
                    break;
                case "5":
                    s = R.string.device_state_attent;
                    break;
                case "9":
                    s = R.string.device_state_other;
                    break;
                case "10":
                    s = R.string.device_state_alarm;
                    break;
                default:
                    break;
            }
            mTvItemCounts.setText(getString(s) + "(" + totalSize + ")");
        }

        // Cleared only after the freshness check above has read the cache's size, and after its
        // contents were copied into this screen; finish fills it again.
        ComponentDevice.sDeviceList.clear();
        ComponentDevice.sMenuMap.clear();

        selectStateType();
        // For a rare status the others label is set to that status, because onClick, the count
        // observer and the popup highlight all decide which rare status is active by comparing
        // this label's text.
        if (!condition.equals("0") && !condition.equals("1") && !condition.equals("2")) {
            int s = R.string.device_state_offline;
            switch (condition) {
                case "3":
                    s = R.string.device_state_offline;
                    break;
                case "4":
                    s = R.string.device_state_sleep;
                    break;
                case "5":
                    s = R.string.device_state_attent;
                    break;
                case "9":
                    s = R.string.device_state_other;
                    break;
                case "10":
                    s = R.string.device_state_alarm;
                    break;
                default:
                    break;
            }
            mRbTypeOthers.setText(s);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AGENT_REQUEST_CODE && resultCode == RESULT_OK) {
            int AgentID = data.getIntExtra("AgentID", 0);
            agentName = data.getStringExtra("AgentName");
            agentId = String.valueOf(AgentID);
            mTvUserName.setText(agentName);
            pageIndex = 1;
            condition = "0";
            selectStateType();
            mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId).observe(this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
        } else if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            mDevice = data.getParcelableExtra("device_selected");
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //RecyclerView canScrollVertically(-1) 为 false 表示已滚动到顶部，
    // AppBarLayout的getY()=0，表示折叠起来的距离为0
    private boolean canRefresh() {
        return !mRecyclerView.canScrollVertically(-1) && mAppBarLayout.getY() == 0;
    }

    /**
     * Rebuilds the item list on each call in the order offline, sleep, alarm, attent (agents
     * only), other, so other sits at position 4 for agents and at 3 for everyone else.
     */
    public void initPopupWindow() {
        mPopupWindowListView = new ListView(this);
        mPopupWindowListView.setDividerHeight(1);
        mPopupWindowListView.setDivider(getResources().getDrawable(R.mipmap.main_icon_sheet_split_line_1px));
        mPopupWindowListView.setEnabled(true);
        mPopupWindowListView.setBackgroundResource(R.mipmap.pulldown_bg);
        mPopupItemList = new ArrayList<>();
        mPopupItemList.add(R.string.device_state_offline);
        mPopupItemList.add(R.string.device_state_sleep);
        mPopupItemList.add(R.string.device_state_alarm);
        if (UserUtil.isAgent(mUser)) {
            mPopupItemList.add(R.string.device_state_attent);
        }
        mPopupItemList.add(R.string.device_state_other);
        mPopupWindowListView.setAdapter(popupAdapter);

        // The PopupWindow is created only on the first call, 130 dip wide, wrap-content high and
        // focusable; later calls reuse it.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mPopupWindowListView,
                    ScreenUtil.dip2px(this, 130),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped position so the next getView highlights it.
                mPosition = position;
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                // The code is chosen by resource id rather than position, because the position of
                // other depends on whether the attent entry is present.
                int s = mPopupItemList.get(position);
                if (s == R.string.device_state_offline) {
                    condition = "3";
                } else if (s == R.string.device_state_sleep) {
                    condition = "4";
                } else if (s == R.string.device_state_alarm) {
                    condition = "10";
                } else if (s == R.string.device_state_attent) {
                    condition = "5";
                } else if (s == R.string.device_state_other) {
                    condition = "9";
                }
                // Relabels the others tab so later clicks and count updates read the new status,
                // then reloads page 1 and the counts.
                mRbTypeOthers.setText(s);
                selectStateType();
                pageIndex = 1;
                mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId)
                        .observe(DeviceListActivity.this, mDeviceListModelObserver);
                mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
            }
        });
    }

    /**
     * Lists mPopupItemList, and each row shows the status label with its count from
     * mTerCountModel.
     */
    private BaseAdapter popupAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPopupItemList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mPopupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every call; convertView is not reused.
            TextView view = (TextView) View.inflate(DeviceListActivity.this, R.layout.item_device_pop, null);
            int s = mPopupItemList.get(position);
            // Keeps mPosition inside the list: for a non-agent list of four entries, a value of 4
            // becomes 3, the other entry.
            if (mPosition >= mPopupItemList.size()) {
                mPosition = mPopupItemList.size() - 1;
            }
            if (mPosition == position) {
                view.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            if (mTerCountModel == null) {
                view.setText(getString(s) + "(" + "-" + ")");
                return view;
            }
            // Counts are picked by position. Position 3 is attent for agents and other for
            // everyone else, so its resource id decides the count; position 4 exists only in the
            // agent list and is always other.
            switch (position) {
                case 0:
                    view.setText(getString(s) + "(" + mTerCountModel.TerOfflineCount + ")");
                    break;
                case 1:
                    view.setText(getString(s) + "(" + mTerCountModel.TerSleepCount + ")");
                    break;
                case 2:
                    view.setText(getString(s) + "(" + mTerCountModel.TerAlarmCount + ")");
                    break;
                case 3:
                    view.setText(getString(s) + "(" + (s == R.string.device_state_attent ? mTerCountModel.AttentionTerCount : mTerCountModel.TerUnUseCount) + ")");
                    break;
                case 4:
                    view.setText(getString(s) + "(" + mTerCountModel.TerUnUseCount + ")");
                    break;
            }
            return view;
        }
    };

    /**
     * Does nothing if the popup is already showing. After showing, a FrameLayout parent gets a 10
     * dip right margin, and the adapter is refreshed so the highlight and counts reflect the
     * latest state.
     */
    public void show(View anchor, int x, int y) {

        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(anchor, x, y);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPopupWindowListView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(0, 0, ScreenUtil.dip2px(this, 10), 0);
                mPopupWindowListView.setLayoutParams(layoutParams);
            }
            popupAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void finish() {
        super.finish();
        if (mDevice != null)
            CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
        else
            CC.sendCCResult(mCallId, CCResult.error(""));

        ComponentDevice.sDeviceList = mDeviceList;
        ComponentDevice.sMenuMap = menuMap;
        ComponentDevice.sSaveTime = System.currentTimeMillis();
        ComponentDevice.sCondition = condition;
        ComponentDevice.sTotalSize = totalSize;
        ComponentDevice.sAgentName = agentName;
        ComponentDevice.sAgentId = agentId;
    }
}
