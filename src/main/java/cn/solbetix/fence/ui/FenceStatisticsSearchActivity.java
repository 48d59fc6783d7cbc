/*
 * Searches fence statistics by the text typed in the header and lists the matching rows. Each row
 * opens FenceListActivity with its II value. Past queries are kept per account in SPUtil under
 * "fenceSearchHistory" plus the account, as one comma-joined string. initData loads them, search
 * moves each query to the front, the delete icon wipes them, and finish saves at most 50. In
 * right-to-left layouts, entries are shown with a U+200F prefix, which is removed before querying
 * and before saving.
 */
package cn.solbetix.fence.ui;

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
import android.view.inputmethod.EditorInfo;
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
import cn.solbetix.fence.R;
import cn.solbetix.fence.adapter.FenceStatisticsAdapter;
import cn.solbetix.fence.data.FenceRepository;
import cn.solbetix.fence.data.remote.model.FenceStatisticsModel;
import cn.solbetix.fence.interfaces.OnItemClickListener;
import cn.solbetix.fence.viewmodel.FenceListViewModel;

import java.util.ArrayList;
import java.util.List;

public class FenceStatisticsSearchActivity extends BaseActivity {
    private EditText mEtHeadSearchBody;
    private ImageView mIvClean;
    private View mClHistoryContent;
    /**
     * Displays mSearchHistory directly, so edits to that list show after notifyDataSetChanged.
     */
    private ArrayAdapter<String> mHistoryAdapter;
    private boolean mIsLoading;
    /**
     * Holds only the latest results. Each response replaces its contents rather than appending.
     */
    private List<FenceStatisticsModel.FenceDateBean> mDeviceList = new ArrayList<>();
    private List<String> mSearchHistory = new ArrayList<>();

    private FenceStatisticsAdapter mDeviceListAdapter;
    private FenceListViewModel mFenceListViewModel;
    /**
     * One observer instance is reused for every search. It is created in subscribeUI, so search
     * works only after onCreate has finished.
     */
    private Observer<FenceStatisticsModel> milObserver;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_statistics_search);
        userId = mUser.UserId;

        // initView must come first: the overridden addListener uses mEtHeadSearchBody and
        // mIvClean, and initData uses the history panel and adapter.
        initView();

        addListener(R.id.rl_return, R.id.tv_head_search_btn, R.id.et_head_search_body,
                R.id.iv_delete_history, R.id.iv_clean);

        initData();

        subscribeUI();
    }

    private void initView() {
        mEtHeadSearchBody = (EditText) findViewById(R.id.et_head_search_body);
        mEtHeadSearchBody.setHint(R.string.fence_search_device_list_hint);

        // Shows the header's search box and hides the right-hand icon used by the statistics
        // screen.
        findViewById(R.id.rv_search).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);

        mClHistoryContent = findViewById(R.id.cl_history_content);
        ListView lvSearchHistory = (ListView) findViewById(R.id.lv_search_history_list);
        mHistoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSearchHistory);
        lvSearchHistory.setAdapter(mHistoryAdapter);
        lvSearchHistory.setOnItemClickListener(mOnHistoryItemClickListener);

        mIvClean = (ImageView) findViewById(R.id.iv_clean);

        RecyclerView mRvSearchList = (RecyclerView) findViewById(R.id.rv_search_list);
        mRvSearchList.setLayoutManager(new LinearLayoutManager(this));
        mDeviceListAdapter = new FenceStatisticsAdapter(this, mDeviceList);
        mRvSearchList.setAdapter(mDeviceListAdapter);
        mDeviceListAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemLongClickListener(int viewId) {

            }

            @Override
            public void setOnItemClickListener(int viewId) {
                // Row taps are ignored while the loading dialog is up.
                if (mLoadingDialog.isShow()) {
                    return;
                }
                Intent mIntent = new Intent(FenceStatisticsSearchActivity.this, FenceListActivity.class);
                mIntent.putExtra("map_key_selected_device_imei",mDeviceList.get(viewId).II);
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void addListener(int... ids) {
        // Besides the base click registration, this adds the text watcher and the keyboard search
        // action.
        super.addListener(ids);
        mEtHeadSearchBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field holds text.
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
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    search();
                }
                // Returning false leaves the editor's default action handling in place.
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
            // Clearing is ignored while a request is running.
            if (mIsLoading) {
                return;
            }
            if (mDeviceList.size() > 0) {
                mDeviceList.clear();
                mDeviceListAdapter.notifyDataSetChanged();
            }
            mEtHeadSearchBody.setText("");
            mIvClean.setVisibility(View.GONE);
            // The history panel reappears only if there are entries to show.
            if (mSearchHistory.size() > 0) {
                mClHistoryContent.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_delete_history) {
            // An empty string is written, which initData treats the same as no history.
            SPUtil.putString("fenceSearchHistory" + mUser.UserAccount, "");
            mSearchHistory.clear();
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The entry may carry the U+200F prefix. It is kept in the field, and search removes
            // it only for the query.
            String historyString = mSearchHistory.get(position);
            mEtHeadSearchBody.setText(historyString);
            mEtHeadSearchBody.setSelection(historyString.length());
            mIvClean.setVisibility(View.VISIBLE);
            search();
        }
    };

    private void initData() {
        // A null default means no history has been saved. The panel is made visible only for
        // non-empty stored text.
        String searchHistory = SPUtil.getString("fenceSearchHistory" + mUser.UserAccount, null);
        if (null != searchHistory && !searchHistory.isEmpty()) {
            // String.split drops trailing empty strings, so the comma that finish writes after
            // every entry adds no blank item: "a,b," gives ["a","b"].
            String[] searchArray = searchHistory.split(",");
            mClHistoryContent.setVisibility(View.VISIBLE);
            boolean rtlLayout = MultilingualUtil.rtlLayout();
            for (String marker : searchArray) {
                if (rtlLayout) {
                    // In RTL layouts, each entry is prefixed with U+200F for display.
                    mSearchHistory.add("\u200F" + marker);
                } else {
                    mSearchHistory.add(marker);
                }
            }
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void subscribeUI() {
        mFenceListViewModel = ViewModelProviders.of(this, new FenceListViewModel.Factory(new FenceRepository()))
                .get(FenceListViewModel.class);
        mFenceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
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
        // Results are cleared first. A toast is shown both for a non-1 Code and for a successful
        // response with no rows.
        milObserver = new Observer<FenceStatisticsModel>() {
            @Override
            public void onChanged(FenceStatisticsModel responseBody) {
                mDeviceList.clear();

                if (responseBody.Code == 1 && responseBody.Data.size() > 0) {
                    mDeviceList.addAll(responseBody.Data);
                } else {
                    ToastHelper.showToast(getString(R.string.fence_search_device_list_error_text));
                }
                mDeviceListAdapter.notifyDataSetChanged();
            }
        };
    }

    private void search() {
        // New searches are ignored while a request is in flight.
        if (mIsLoading) {
            return;
        }
        if (mDeviceList.size() > 0) {
            mDeviceList.clear();
            mDeviceListAdapter.notifyDataSetChanged();
        }
        // The keyboard closes even when the query turns out to be empty.
        closeKeyboard();
        String searchContent = mEtHeadSearchBody.getText().toString().trim();
        if (searchContent.isEmpty()) {
            return;
        }
        // The RTL marker is only stripped for the query; the history keeps the text as entered
        mFenceListViewModel.getFenceStatisticsList(userId, 1, 30,
                searchContent.contains("\u200F") ? searchContent.replace("\u200F", "") : searchContent)
                .observe(this, milObserver);
        if (mSearchHistory.contains(searchContent)) {
            mSearchHistory.remove(searchContent);
        }
        if (mSearchHistory.contains("\u200F" + searchContent)) {
            mSearchHistory.remove("\u200F" + searchContent);
        }
        // The newest query goes to the front.
        mSearchHistory.add(0, searchContent);
        mHistoryAdapter.notifyDataSetChanged();
        // The history panel is hidden while results are shown.
        mClHistoryContent.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        List<String> tempHistory;
        // At most 50 entries, the newest ones, are saved. subList is a view of the first 50 items.
        if (mSearchHistory.size() > 50) {
            tempHistory = mSearchHistory.subList(0, 50);
        } else {
            tempHistory = mSearchHistory;
        }
        StringBuffer historyBuffer = new StringBuffer();
        for (String marker : tempHistory) {
            // U+200F is removed so the stored text is plain, and initData adds it back on load
            // when the layout is RTL.
            if (marker.contains("\u200F")) {
                marker = marker.replace("\u200F", "");
            }
            // Every entry gets a trailing comma, including the last one. The split in initData
            // discards it.
            historyBuffer.append(marker).append(",");
        }
        // Apart from the delete icon, this is the only place the history is written, so it is
        // saved only when the activity is closed through finish.
        SPUtil.putString("fenceSearchHistory" + mUser.UserAccount, historyBuffer.toString());
        super.finish();
    }

}
