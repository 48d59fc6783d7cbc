/*
 * Lets the user search devices by keyword, list the mileage statistics that come back, and open
 * the histogram screen for a tapped device. onCreate builds the views, attaches listeners, loads
 * the saved search history and creates the RouteViewModel observers, in that order. A search runs
 * from the search button, the keyboard action or a history tap, and each search moves the key to
 * the front of the history. finish() writes up to 50 history entries back to SPUtil before
 * closing, so every exit path saves the history.
 */
package cn.solbetix.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.MileageStatisticsAdapter;
import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.MileageStatisticsModel;
import cn.solbetix.statistics.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.List;

public class MileageStatisticsSearchActivity extends BaseActivity {

    private EditText mEtHeadSearchBody;
    private View mClHistoryContent;

    /**
     * Backs mDeviceListAdapter directly, so it is always cleared and refilled in place rather than
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<MileageStatisticsModel.MilDateBean> mDeviceList = new ArrayList<>();
    private MileageStatisticsAdapter mDeviceListAdapter;
    /**
     * Search keys with the newest at index 0; it backs mHistoryAdapter. In a right-to-left layout,
     * entries loaded from storage carry a leading U+200F right-to-left mark, while keys added by
     * search() do not.
     */
    private List<String> mSearchHistory = new ArrayList<>();
    private ArrayAdapter<String> mHistoryAdapter;
    private ImageView mIvClean;
    private RouteViewModel mRouteViewModel;
    private int userId;
    /**
     * Mirrors the view model's loading flag; while it is true, search() and the clear button do
     * nothing.
     */
    private boolean mIsLoading;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_statistics_search);
        userId = mUser.UserId;
        initView();
        // Must come after initView, because the override below attaches watchers to
        // mEtHeadSearchBody, which initView looks up.
        addListener(R.id.rl_return, R.id.tv_head_search_btn, R.id.et_head_search_body, R.id.iv_delete_history, R.id.iv_clean);
        initData();
        subscribeUI();
    }

    private void initView() {
        mEtHeadSearchBody = findViewById(R.id.et_head_search_body);
        mEtHeadSearchBody.setHint(R.string.map_search_device_list_hint);
        findViewById(R.id.rv_search).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);

        mClHistoryContent = findViewById(R.id.cl_history_content);
        ListView mSearchHistoryListView = findViewById(R.id.lv_search_history_list);
        // The adapter wraps mSearchHistory itself, so edits to the list show only after
        // notifyDataSetChanged.
        mHistoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSearchHistory);
        mSearchHistoryListView.setAdapter(mHistoryAdapter);
        mSearchHistoryListView.setOnItemClickListener(mOnHistoryItemClickListener);
        mIvClean = findViewById(R.id.iv_clean);

        RecyclerView recyclerView = findViewById(R.id.rv_search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDeviceListAdapter = new MileageStatisticsAdapter(this, mDeviceList);
        recyclerView.setAdapter(mDeviceListAdapter);
        mDeviceListAdapter.setItemClickListener(new MileageStatisticsAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                // Taps are ignored while the loading dialog is showing, since mDeviceList may be
                // about to be cleared and refilled.
                if (mLoadingDialog.isShow()) {
                    return;
                }

                Intent intent = new Intent(MileageStatisticsSearchActivity.this, MileageHistogramStatisticsActivity.class);
                // The position indexes the same mDeviceList the adapter displays; the finish()
                // that follows also saves the search history.
                intent.putExtra("IMEI", mDeviceList.get(position).II);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void addListener(int... viewsId) {
        super.addListener(viewsId);

        mEtHeadSearchBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the field holds text.
                if (s.length() > 0) {
                    mIvClean.setVisibility(View.VISIBLE);
                } else {
                    mIvClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtHeadSearchBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only this editor action id starts a search; returning false leaves the event to
                // the default handling.
                if (3 == actionId) {
                    search();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_head_search_btn) {
            search();
        } else if (id == R.id.iv_clean) {
            // Clearing is blocked during a request, so the list is not emptied just before the
            // response refills it.
            if (mIsLoading) {
                return;
            }
            if (mDeviceList.size() > 0) {
                mDeviceList.clear();
                mDeviceListAdapter.notifyDataSetChanged();
            }
            mEtHeadSearchBody.setText("");
            mIvClean.setVisibility(View.GONE);
            // The history panel comes back only if there is something to show.
            if (mSearchHistory.size() > 0) {
                mClHistoryContent.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_delete_history) {
            // Storing an empty string under the same key that initData reads makes the next start
            // behave as if there were no history.
            SPUtil.putString(getLocalClassName() + mUser.UserAccount, "");
            mSearchHistory.clear();
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Strips the right-to-left mark so that the field and the search use the plain key,
            // which is the form search() puts into the history.
            String searchKey = mSearchHistory.get(position).replace("\u200f", "");
            mEtHeadSearchBody.setText(searchKey);
            mEtHeadSearchBody.setSelection(searchKey.length());
            mIvClean.setVisibility(View.VISIBLE);
            search();
        }
    };

    private void initData() {
        // Each activity class and user account has its own entry, held as one comma-joined string.
        String history = SPUtil.getString(getLocalClassName() + mUser.UserAccount, null);
        if (history == null || history.isEmpty()) {
            return;
        }
        // finish() writes a trailing comma, but split drops trailing empty strings, so "b,a,"
        // gives ["b","a"] with no blank entry.
        String[] historyArray = history.split(",");
        mClHistoryContent.setVisibility(View.VISIBLE);
        boolean isRTLLayout = MultilingualUtil.rtlLayout();
        for (String aHistoryArray : historyArray) {
            if (isRTLLayout) {
                mSearchHistory.add("\u200F" + aHistoryArray);
            } else {
                mSearchHistory.add(aHistoryArray);
            }
        }
        mHistoryAdapter.notifyDataSetChanged();
    }

    private void subscribeUI() {
        mRouteViewModel = ViewModelProviders.of(this, new RouteViewModel.Factory(new StatisticsRepository())).get(RouteViewModel.class);
        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                mIsLoading = isLoading;
                if (isLoading) {
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // Each result replaces mDeviceList completely; a Code other than 1, or empty Data, leaves
        // the list empty and shows an error toast.
        milObserver = new Observer<MileageStatisticsModel>() {
            @Override
            public void onChanged(MileageStatisticsModel mileageStatisticsModel) {
                mDeviceList.clear();
                if (mileageStatisticsModel.Code == 1 && mileageStatisticsModel.Data.size() > 0) {
                    mDeviceList.addAll(mileageStatisticsModel.Data);
                } else {
                    ToastHelper.showToast(getString(R.string.map_search_device_list_error_text));
                }
                mDeviceListAdapter.notifyDataSetChanged();
            }
        };
    }

    private Observer<MileageStatisticsModel> milObserver;

    private void search() {
        if (mIsLoading) {
            return;
        }
        // Old results are cleared before the empty-key check, so a blank search still empties the
        // list.
        if (mDeviceList.size() > 0) {
            mDeviceList.clear();
            mDeviceListAdapter.notifyDataSetChanged();
        }
        closeKeyboard();
        String searchKey = mEtHeadSearchBody.getText().toString().trim();
        if (searchKey.isEmpty()) {
            return;
        }
        // milObserver is created in subscribeUI, which onCreate runs, so it is set before any user
        // action can reach this line.
        mRouteViewModel.getMileageStatisticsList(userId, 1, 30, searchKey, "0", "1").observe(this, milObserver);
        if (mSearchHistory.contains(searchKey)) {
            mSearchHistory.remove(searchKey);
        }
        if (mSearchHistory.contains("\u200f" + searchKey)) {
            mSearchHistory.remove("\u200f" + searchKey);
        }
        mSearchHistory.add(0, searchKey);
        mHistoryAdapter.notifyDataSetChanged();
        // The history panel is hidden while results are shown; the clear button brings it back.
        mClHistoryContent.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        List<String> subList = mSearchHistory;
        // New keys are inserted at index 0, so the first 50 entries are the 50 most recent.
        if (mSearchHistory.size() > 50) {
            subList = mSearchHistory.subList(0, 50);
        }
        StringBuffer history = new StringBuffer();
        for (String searchHistory : subList) {
            if (searchHistory.contains("\u200F")) {
                searchHistory = searchHistory.replace("\u200F", "");
            }
            // Right-to-left marks are removed before storage and added back on load; each entry is
            // followed by a comma, so ["a","b"] is stored as "a,b,".
            history.append(searchHistory).append(",");
        }
        SPUtil.putString(getLocalClassName() + mUser.UserAccount, history.toString());
        super.finish();
    }
}
