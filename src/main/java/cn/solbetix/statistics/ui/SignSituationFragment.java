/*
 * Shows one paged list of sign statuses for the current agent, filtered by TYPE and the search
 * text QueryVal, for the current day. SignSituationViewModel supplies the pages and a loading
 * flag. The flag drives the loading dialog and blocks new requests, while pageIndex decides
 * whether a delivered page replaces mSignStatusModeList or extends it. Pull-to-refresh restarts
 * from page 1, the load callback asks for the next page, and a tapped row passes its IMEI to the
 * host activity. TYPE and QueryVal must be set before the view is created, since the first request
 * uses them.
 */
package cn.solbetix.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.widget.refresh.HeaderAndFooterWrapper;
import cn.solbetix.base.widget.refresh.RefreshLayout;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.SignSituationAdapter;
import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.SignListModel;
import cn.solbetix.statistics.data.remote.model.SignStatusModel;
import cn.solbetix.statistics.viewmodel.SignSituationViewModel;

import java.util.ArrayList;
import java.util.List;

public class SignSituationFragment extends BaseFragment implements View.OnClickListener
{
	public static final int   ALL = 0;    //全部
	public static final int   RREXC = 4;    //截断呼叫
	public static final int   COEXC = 8;    //耳机脱落
	public static final int   BOEXC = 16;    // 心率异常
	public static final int   HREXC = 32;    //高温异常
	public static final int   BPEXC = 64;    //进入电子围栏
	public static final int   BTEXC = 128;   //驶出电子围栏
	public static final int   NOR = 10000;   //正常未签到
	public static final int   EXC = 10001;   //异常
	/**
	 * Filter code sent with every request. SignListActivity maps these same codes to its pager
	 * pages.
	 */
	public        int         TYPE = ALL;
	private       View                mRootView;
	private       RecyclerView        mRvSignSituation;
	private       SignSituationAdapter mSignSituationAdapter;
	private       SignSituationViewModel mSignSituationViewModel;
	private HeaderAndFooterWrapper mWrapper;
	private RefreshLayout mRefresh;
	private       List<SignStatusModel> mSignStatusModeList = new ArrayList<>();
	private       int                  pageIndex            = 1;
	/**
	 * Number of rows asked for in each request.
	 */
	private       int                                 pageSize       = 5;
	/**
	 * Search text sent with every request. When empty, no text filter is applied.
	 */
	public        String                              QueryVal       = "";
	/**
	 * The current day as an eight-digit yyyyMMdd number. It is fixed once when the view is
	 * created.
	 */
	private       int                                 currentTime;
	/**
	 * Mirrors the view model's loading flag. While true, load and refresh callbacks return without
	 * requesting anything.
	 */
	private           boolean                             isLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.fragment_sign_situation, container, false);
		currentTime = Integer.valueOf(TimeUtil.getCurrentTime("yyyyMMdd"));
		initView();
		initListener();
		subscribeUI();
		return mRootView;
	}

	private void initView()
	{
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		mRvSignSituation = mRootView.findViewById(R.id.rv_sign_situation);
		mRvSignSituation.setLayoutManager(layoutManager);
		// The adapter shares mSignStatusModeList, so the list is edited in place and the change is
		// shown by notifying mWrapper.
		mSignSituationAdapter =  new SignSituationAdapter(getContext(), mSignStatusModeList);
		mSignSituationAdapter.setItemClickListener(new SignSituationAdapter.OnItemClickListener()
		{
			@Override public void setOnItemClickListener(long IMEI) {
				// The two hosts of this page both hand the chosen device on.
				if (getActivity() instanceof SignListActivity) ((SignListActivity) getActivity()).selectedDevice(IMEI);
				else ((SignSituationSearchActivity) getActivity()).selectedDevice(IMEI);
			}
		});
		// The RecyclerView holds the wrapper, not the inner adapter, so every data change is
		// announced through mWrapper.
		mWrapper  = new HeaderAndFooterWrapper(mSignSituationAdapter);
		mRvSignSituation.setAdapter(mWrapper);
		mRefresh = mRootView.findViewById(R.id.rl_sign_situation_refresh);
		mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
	}

	private void initListener()
	{
		mRvSignSituation.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// Pull-to-refresh is enabled only while the list is scrolled to its top, so a
				// downward drag in mid-list scrolls instead of refreshing.
				boolean enable = !mRvSignSituation.canScrollVertically(-1);
				mRefresh.setEnabled(enable);
			}
		});
		mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener()
		{
			@Override public void onLoad() {
				LogUtil.e("isLoading==" + isLoading);
				if (isLoading) return;
				// pageIndex is advanced before the request; the observer steps it back if that
				// page fails.
				pageIndex++;
				mSignSituationViewModel.getSignStatus(mUser.AgentId, TYPE, currentTime, pageIndex, pageSize, QueryVal);
			}
		});
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override public void onRefresh() {
				// The swipe spinner is stopped at once; the loading dialog shows progress instead.
				mRefresh.setRefreshing(false);
				if (isLoading) return;
				pageIndex = 1;
				// The old rows are cleared before the request so they disappear immediately. The
				// observer clears again on page 1 when the data arrives.
				mSignStatusModeList.clear();
				mWrapper.notifyDataSetChanged();
				mSignSituationViewModel.getSignStatus(mUser.AgentId, TYPE, currentTime, pageIndex, pageSize, QueryVal);
			}
		});
	}

	private void subscribeUI()
	{
		// The view model is scoped to this fragment and built by the factory with a new
		// StatisticsRepository.
		mSignSituationViewModel = ViewModelProviders.of(SignSituationFragment.this, new SignSituationViewModel.Factory(new StatisticsRepository()))
				.get(SignSituationViewModel.class);
		mSignSituationViewModel.getIsLoading().observe(SignSituationFragment.this, new Observer<Boolean>()
		{
			@Override public void onChanged(Boolean loading) {
				isLoading = loading;
				LogUtil.e("isLoading==" + isLoading);
				if (isLoading)
				{
					if (!mLoadingDialog.isShow())
						mLoadingDialog.show();
				}
				else	mLoadingDialog.dismiss();
			}
		});
		// Only the LiveData from this first request, at page 1, is observed here.
		mSignSituationViewModel.getSignStatus(mUser.AgentId, TYPE, currentTime, pageIndex, pageSize, QueryVal)
				.observe(SignSituationFragment.this, new Observer<SignListModel>()
		{
			@Override public void onChanged(@Nullable SignListModel signListModel) {
				mRefresh.setRefreshing(false);
				mRefresh.setLoading(false);
				// A failed request gives a model without Data, which leaves the list as it is.
				if (signListModel != null && signListModel.Data != null)
				{
					LogUtil.e(signListModel.Data.Items.size() +"==");
					// With pageIndex 1 the list is cleared and refilled. With pageIndex 3, an
					// empty Items list marks no more data, while 5 rows are appended.
					if (pageIndex == 1) mSignStatusModeList.clear();
					else if (signListModel.Data.Items.size() == 0) mRefresh.setNoMoreData();
					if (signListModel.Data.Items.size() > 0)mSignStatusModeList.addAll(signListModel.Data.Items);
					mWrapper.notifyDataSetChanged();
				}
				else if (pageIndex > 1) pageIndex--;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
	}
}
