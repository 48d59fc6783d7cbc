/*
 * Shows a paged list of mileage statistics for the logged-in user, loaded through RouteViewModel.
 * subscribeUI observes two things. The loading flag drives the loading dialog and the isLoading
 * gate. The result stream appends each successful page to mDataList. Pull-to-refresh and the sort
 * icon clear the list and request page 1, load-more requests the next page, and each of these does
 * nothing while a request is loading. Tapping a row opens MileageHistogramStatisticsActivity with
 * that row's II value.
 */
package cn.solbetix.statistics.ui;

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
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.MileageStatisticsAdapter;
import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.MileageStatisticsModel;
import cn.solbetix.statistics.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 里程统计
 */
public class MileageStatisticsActivity extends BaseActivity {
    private RefreshLayout mRefresh;
    private RecyclerView mRecyclerView;
    private RouteViewModel mRouteViewModel;
    /**
     * Mirrors the view model's loading flag; it blocks refresh, load-more and sort and disables
     * pull-to-refresh, so requests do not overlap.
     */
    private boolean isLoading;
    /**
     * Page numbers start at 1; this is reset to 1 on refresh and sort and incremented on
     * load-more.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private MileageStatisticsAdapter milAdapter;
    private HeaderAndFooterWrapper mAdapter;
    private int userId;
    private ImageView mIvMileageSort;
    /**
     * Sent as the order field of every request; no code here changes it.
     */
    private int mOrderBy = 1;
    /**
     * Sort direction sent with every request; the sort icon toggles it between 1 and 0.
     */
    private int mAscDesc = 1;
    private String page_title;
    /**
     * Shared by the adapter and the result observer. It is cleared before each page-1 request and
     * appended to on each result, so pages accumulate in request order.
     */
    private List<MileageStatisticsModel.MilDateBean>mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_statistics);
        page_title = getIntent().getStringExtra("page_title");
        // userId comes from the user object held by the base class.
        userId = mUser.UserId;
        // initView must run before initListen, which attaches listeners to views and adapters
        // created there; subscribeUI then sends the first request.
        initView();
        addListener(R.id.iv_head_right,R.id.rl_return,R.id.iv_head_agent);
        initListen();
        subscribeUI();

    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(page_title);
        mIvMileageSort = findViewById(R.id.iv_head_agent);
        mIvMileageSort.setImageResource(R.drawable.selector_sort);
        // The icon starts in the state of the first request's order (1), so a tap turns it.
        mIvMileageSort.setSelected(mAscDesc == 1);
        mIvMileageSort.setVisibility(View.VISIBLE);
        ImageView iv_right = findViewById(R.id.iv_head_right);
        iv_right.setImageResource(R.mipmap.nav_btn_search);
        iv_right.setVisibility(View.VISIBLE);
        mRefresh = findViewById(R.id.refresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        milAdapter = new MileageStatisticsAdapter(this,mDataList);
        // The RecyclerView holds the wrapper, so changes are notified on mAdapter, not on
        // milAdapter.
        mAdapter = new HeaderAndFooterWrapper(milAdapter);
        mRecyclerView.setAdapter(mAdapter);

    }
    private void subscribeUI() {
        RouteViewModel.Factory factory = new RouteViewModel.Factory(new StatisticsRepository());
        mRouteViewModel = ViewModelProviders.of(this, factory).get(RouteViewModel.class);
        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isShow) {
                isLoading = isShow;
                if (isLoading) {
                    // The dialog is shown only if it is not already showing, so repeated true
                    // values do not open it twice.
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // Only the LiveData returned by this first call is observed. This first request sends
        // mOrderBy as the order, and later requests discard the value that is returned.
        mRouteViewModel.getMileageStatisticsList(userId,pageIndex,pageSize,"",mOrderBy+"",mAscDesc+"").observe(this, new Observer<MileageStatisticsModel>() {
            @Override
            public void onChanged(MileageStatisticsModel mileageStatisticsModel) {
                // Both spinners stop on every result, successful or not; only Code 1 appends Data,
                // and any other code adds nothing.
                mRefresh.setRefreshing(false);
                mRefresh.setLoading(false);
                if(mileageStatisticsModel.Code == 1){
                    mDataList.addAll(mileageStatisticsModel.Data);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    private void initListen() {
        //单击
        milAdapter.setItemClickListener(new MileageStatisticsAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                //跳转到里程统计详情
                Intent intent = new Intent(MileageStatisticsActivity.this,MileageHistogramStatisticsActivity.class);
                // The click position is used directly as an index into mDataList.
                intent.putExtra("IMEI",mDataList.get(position).II);
                startActivity(intent);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While loading, pull-to-refresh is disabled. Otherwise it is enabled only when
                // the list cannot scroll further up, meaning it is at the top; canScrollUp is true
                // in exactly that case.
                if (isLoading) {
                    mRefresh.setEnabled(false);
                    return;
                }
                boolean canScrollUp = !mRecyclerView.canScrollVertically(-1);

                mRefresh.setEnabled(canScrollUp);
            }
        });
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (isLoading) {
                    return;
                }
                // Requests the next page with the same order and direction; the observer from
                // subscribeUI appends the result.
                pageIndex++;
                mRouteViewModel.getMileageStatisticsList(userId,pageIndex,pageSize,"",mOrderBy+"",mAscDesc+"");
            }
        });
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) {
                    return;
                }
                // The swipe spinner stops at once; after that, the loading dialog shows progress
                // while isLoading is true.
                mRefresh.setRefreshing(false);
                pageIndex = 1;
                // Clearing before the request makes the page-1 result replace the old rows instead
                // of being appended to them.
                mDataList.clear();
                mRouteViewModel.getMileageStatisticsList(userId,pageIndex,pageSize,"",mOrderBy+"",mAscDesc+"");
            }
        });
        mIvMileageSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    return;
                }
                mRefresh.setRefreshing(false);
                // As with refresh, the list restarts at page 1 and is cleared so the new order is
                // not mixed with old rows.
                pageIndex = 1;
                mDataList.clear();
                // The sort icon's selected state mirrors the order: selected sends 1 and
                // unselected sends 0, so the first tap switches the order to 0.
                if(mIvMileageSort.isSelected()){
                    mIvMileageSort.setSelected(false);
                    mAscDesc = 0;
                }else{
                    mIvMileageSort.setSelected(true);
                    mAscDesc = 1;
                }
                mRouteViewModel.getMileageStatisticsList(userId,pageIndex,pageSize,"",mOrderBy+"",mAscDesc+"");
            }
        });
    }
    /**
     * The iv_head_agent branch does nothing; the sort tap is handled by the listener set on
     * mIvMileageSort in initListen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            //过滤
            startActivity(new Intent(this,MileageStatisticsSearchActivity.class));
        } else if (id == R.id.iv_head_agent) {
            //排序
        }
    }
}
