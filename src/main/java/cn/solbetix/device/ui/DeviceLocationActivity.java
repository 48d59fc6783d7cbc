/*
 * Lets the user pick one device from a paged list, or from the search screen, and hands it back to
 * the component call that opened this screen. subscribeUI loads page 1 and observes the list. A
 * pull-down refresh resets it to page 1, and a load-more extends it one page at a time while fewer
 * than totalSize items are held. isLoading mirrors the view model's loading flag and blocks
 * refresh, load-more and the swipe gesture while a request runs. Choosing a device with a
 * location, or a search result, calls finish, which sends the device, or an error when none was
 * chosen, to the caller named by callId.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.LiveData;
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
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.refresh.HeaderAndFooterWrapper;
import cn.solbetix.base.widget.refresh.RefreshLayout;
import cn.solbetix.device.R;
import cn.solbetix.device.adapter.DeviceLocationAdapter;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.DeviceListModel;
import cn.solbetix.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：设备列表界面
 */
public class DeviceLocationActivity extends BaseActivity {

    private static final int SEARCH_REQUEST_CODE = 909;

    private RefreshLayout mRefresh;
    private RecyclerView mRecyclerView;

    private String agentId;
    private HeaderAndFooterWrapper mAdapter;
    private DeviceLocationAdapter locAdapter;
    private DeviceListViewModel mDeviceListViewModel;
    /**
     * Copy of the view model's loading flag, written only by the observer in subscribeUI.
     */
    private boolean isLoading;

    /**
     * Total number of devices on the server, taken from the first page's TotalCount.
     */
    int totalSize;
    /**
     * Page number starting at 1; when it is 1, the next response replaces the list instead of
     * appending to it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private List<Device> mDataList = new ArrayList<>();

    /**
     * Id of the component call that opened this screen; finish answers it.
     */
    private String mCallId;

    private String page_title;
    String condition = "0";
    /**
     * Device to return; stays null unless a list item or search result is chosen.
     */
    private Device mDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_location);
        mCallId = getIntent().getStringExtra("callId");
        page_title = getIntent().getStringExtra("page_title");
        initView();
        addListener(R.id.iv_head_right, R.id.rl_return);
        initListen();
        subscribeUI();
    }

    private void initView() {
        ImageView ivRight = findViewById(R.id.iv_head_right);
        ivRight.setImageResource(R.mipmap.nav_btn_search);
        ivRight.setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.tv_title);
        title.setText(page_title);
        mRefresh = findViewById(R.id.refresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh,
                R.color.main_light_blue, R.color.refresh);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        locAdapter = new DeviceLocationAdapter(this);
        mAdapter = new HeaderAndFooterWrapper(locAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void subscribeUI() {
        mDeviceListViewModel = ViewModelProviders.of(this,
                new DeviceListViewModel.Factory(new DeviceRepository())).get(DeviceListViewModel.class);

        mDeviceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                DeviceLocationActivity.this.isLoading = isLoading;
                if (DeviceLocationActivity.this.isLoading) {
                    // Avoids calling show on a dialog that is already showing when the flag is
                    // posted true twice.
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }

            }
        });
        condition = "0";

        agentId = mUser.AgentId + "";
        // Every page, the first included, asks for pageSize items, so the pages line up.
        LiveData<DeviceListModel> liveData = mDeviceListViewModel.getDeviceList(pageIndex, pageSize,
                mUser.UserId, condition, "", agentId);
        liveData.observe(this, new Observer<DeviceListModel>() {
            @Override
            public void onChanged(DeviceListModel model) {
                mRefresh.setRefreshing(false);
                mRefresh.setLoading(false);
                // Code 1 with data is success; anything else toasts the server message and keeps
                // the current list.
                if (model.Code == 1 && model.Data != null) {
                    //当下拉刷新的时候pageIndex会被赋值为1，令mDateList置空
                    if (pageIndex == 1) {
                        totalSize = model.Data.TotalCount;
                        mDataList.clear();
                    }
                    // Later pages append; for example, with totalSize 45 and pageSize 20 the list
                    // grows to 20, 40 and then 45 items.
                    mDataList.addAll(model.Data.TerItems);
                    locAdapter.setData(mDataList);

                } else {
                    ToastHelper.showToast(model.Message);
                }
            }
        });
    }

    private void initListen() {
        locAdapter.setOnItemClickListener(new DeviceLocationAdapter.OnItemClickListener() {
            @Override
            public void onClick(Device deviceInfo) {
                // Latitude and longitude both being 0 is treated as no known position, so the item
                // is not returned.
                if (deviceInfo.LA == 0 && deviceInfo.LO == 0) {
                    ToastHelper.showToast(getString(R.string.device_no_location));
                    return;
                }
                mDevice = deviceInfo;
                finish();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isLoading){
                    mRefresh.setEnabled(false);
                    return;
                }
                // Pull-to-refresh is enabled only when the list cannot scroll further up, that is,
                // when it sits at the top.
                boolean enabled = !mRecyclerView.canScrollVertically(-1);
                mRefresh.setEnabled(enabled);

            }
        });
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // start loading
                if (isLoading) {
                    mRefresh.setLoading(false);
                    return;
                }
                mRefresh.setRefreshing(false);
                // Another page is requested only when some items are loaded and fewer than the
                // total; with 45 in total, 40 loaded asks for page 3, and 45 loaded shows no more
                // data.
                if (mDataList.size() != 0 && mDataList.size() < totalSize) {
                    pageIndex++;
                    mDeviceListViewModel.getDeviceList(pageIndex,
                            pageSize, mUser.UserId, condition, "", agentId);
                } else {
                    mRefresh.setNoMoreData();
                }
            }
        });
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) {
                    return;
                }
                mRefresh.setRefreshing(false);
                // Resetting to page 1 makes the list observer clear the list and take totalSize
                // again on the next response.
                pageIndex = 1;
                mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId);
            }
        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("FromDeviceLoc", "FromDeviceLoc");
            startActivityForResult(intent, SEARCH_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            // The search screen returns its device under device_selected; finish then passes it
            // on.
            mDevice = data.getParcelableExtra("device_selected");
            finish();
        }
    }

    /**
     * Any close that goes through finish answers the caller: the chosen device under
     * map_key_selected_device on success, or an error result otherwise.
     */
    @Override
    public void finish() {
        super.finish();
        if (mDevice != null) {
            CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
        } else {
            CC.sendCCResult(mCallId, CCResult.error(""));
        }
    }
}
