/*
 * Shows the signed-in user's fence statistics as a paged list with pull-to-refresh and load-more.
 * Tapping a row opens FenceListActivity for that row's II value, and the header search icon opens
 * FenceStatisticsSearchActivity. onCreate builds the views and adapter first, then attaches
 * listeners, then creates the view model and observes it. mDataList, pageIndex and the isLoading
 * flag copied from the view model are shared by the observers and the listeners: the flag blocks
 * refresh and load while a request runs.
 */
package cn.solbetix.fence.ui;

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
import cn.solbetix.base.widget.refresh.HeaderAndFooterWrapper;
import cn.solbetix.base.widget.refresh.RefreshLayout;
import cn.solbetix.fence.R;
import cn.solbetix.fence.adapter.FenceStatisticsAdapter;
import cn.solbetix.fence.data.FenceRepository;
import cn.solbetix.fence.data.remote.model.FenceStatisticsModel;
import cn.solbetix.fence.interfaces.OnItemClickListener;
import cn.solbetix.fence.viewmodel.FenceListViewModel;

import java.util.ArrayList;
import java.util.List;

public class FenceStatisticsActivity extends BaseActivity {
    private String page_title;
    private RefreshLayout mRefresh;
    private RecyclerView mRecyclerView;
    /**
     * Wraps milAdapter and is the adapter set on the RecyclerView, so change notifications go
     * through it rather than the inner adapter.
     */
    private HeaderAndFooterWrapper mAdapter;
    /**
     * Mirrors the view model's loading LiveData. The scroll, load and refresh listeners read it to
     * avoid overlapping requests.
     */
    private boolean isLoading;
    /**
     * Page numbers start at 1. A refresh resets the page to 1 and each load-more adds one,
     * requesting pageSize rows per call.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private FenceListViewModel mFenceListViewModel;
    private int userId;

    private FenceStatisticsAdapter milAdapter;
    /**
     * Backing list shared with milAdapter. Only the result observer appends to it, refresh empties
     * it, and the click handler indexes it by row position.
     */
    private List<FenceStatisticsModel.FenceDateBean> mDataList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_statistics);
        page_title = getIntent().getStringExtra("page_title");
        userId = mUser.UserId;
        initView();
        addListener(R.id.iv_head_right, R.id.rl_return);
        // initListen must follow initView because it attaches to the adapter and RecyclerView
        // created there. Its listeners also use mFenceListViewModel, which subscribeUI assigns
        // just after.
        initListen();
        subscribeUI();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(page_title);
        ImageView iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
        // The header's right icon becomes the search button handled in onClick.
        iv_head_right.setImageResource(R.mipmap.nav_btn_search);
        iv_head_right.setVisibility(View.VISIBLE);

        mRefresh = (RefreshLayout) findViewById(R.id.refresh);
        mRefresh.setColorSchemeResources(
                R.color.main_light_blue,
                R.color.refresh,
                R.color.main_light_blue,
                R.color.refresh
        );
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        milAdapter = new FenceStatisticsAdapter(this,mDataList);
        mAdapter = new HeaderAndFooterWrapper(milAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void subscribeUI() {
        // The view model is built through its Factory with a new FenceRepository.
        // ViewModelProviders keeps one instance per activity scope.
        mFenceListViewModel = ViewModelProviders.of(this, new FenceListViewModel.Factory(new FenceRepository()))
                .get(FenceListViewModel.class);

        mFenceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // The flag is stored on the activity so the scroll and refresh listeners can check
                // it outside this callback.
                FenceStatisticsActivity.this.isLoading = isLoading;
                if (isLoading) {
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // The first page is requested with an empty search string. This is the only place a result
        // observer is registered.
        mFenceListViewModel.getFenceStatisticsList(userId, pageIndex, pageSize, "").observe(this, new Observer<FenceStatisticsModel>() {
            @Override
            public void onChanged(FenceStatisticsModel fenceStatisticsModel) {
                // Both spinners are stopped on every response, whether or not it succeeded.
                mRefresh.setRefreshing(false);
                mRefresh.setLoading(false);
                // Only Code 1 counts as success. Rows are appended, so pages accumulate: two
                // 15-row responses leave 30 rows, and other codes leave the list as it was.
                if (fenceStatisticsModel.Code == 1) {
                    mDataList.addAll(fenceStatisticsModel.Data);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initListen() {

        milAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemLongClickListener(int viewId) {

            }

            @Override
            public void setOnItemClickListener(int viewId) {
                Intent intent = new Intent(FenceStatisticsActivity.this,FenceListActivity.class);
                // viewId is used as the row's index in mDataList, and that row's II is passed
                // under the selected-device extra.
                intent.putExtra("map_key_selected_device_imei",mDataList.get(viewId).II);
                startActivity(intent);

            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isLoading) {//如果正在加载则直接禁止下拉刷新，防止下拉刷新和加载更多同时进行
                    mRefresh.setEnabled(false);
                } else {
                    // canScrollVertically(-1) is false only when the list is at its top. The swipe
                    // gesture is therefore enabled there and nowhere else.
                    boolean enable = !mRecyclerView.canScrollVertically(-1);
                    mRefresh.setEnabled(enable);
                }
            }
        });

        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (isLoading) {
                    return;
                }
                // The page is advanced before the call. The first load-more asks for page 2.
                ++pageIndex;
                // The returned value is discarded, so rows reach the list only through the
                // observer set up in subscribeUI.
                mFenceListViewModel.getFenceStatisticsList(userId, pageIndex, pageSize, "");
            }
        });

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) {
                    return;
                }
                mRefresh.setRefreshing(false);
                pageIndex = 1;
                // The list is cleared before the request so that the observer's append rebuilds it
                // starting from page 1.
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                mFenceListViewModel.getFenceStatisticsList(userId, pageIndex, pageSize, "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            Intent mIntent = new Intent(this,FenceStatisticsSearchActivity.class);
            startActivity(mIntent);
        }
    }
}
