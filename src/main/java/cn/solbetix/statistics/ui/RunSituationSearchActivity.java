/*
 * Uses the same layout as RunSituationActivity, turned into a search screen: a search field with
 * saved history above the same day, week and month pager. A search passes the key to every pager
 * page through setTerName and moves the key to the front of the history. selectedDevice returns an
 * IMEI to the launching activity as the result, and finish() saves up to 50 history entries to
 * SPUtil before every close.
 */
package cn.solbetix.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.RunSituationPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RunSituationSearchActivity extends BaseActivity {

    private EditText mEtHeadSearchBody;
    private View mClHistoryContent;

    private List<String> mSearchHistory = new ArrayList<>();
    private ArrayAdapter<String> mHistoryAdapter;
    private ImageView mIvClean;
    private TabLayout mTlTabDate;
    /**
     * The pager pages are created by RunSituationPagerAdapter; search() reaches them through
     * getItem.
     */
    private ViewPager mVpSituationContainer;
    private RunSituationPagerAdapter mMsgPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout as RunSituationActivity is used here; initView shows the search bar and
        // hides the header's right icon.
        setContentView(R.layout.activity_run_situation);
        initView();
        addListener(R.id.rl_return, R.id.tv_head_search_btn, R.id.et_head_search_body, R.id.iv_delete_history, R.id.iv_clean);
        // Must follow initView, because it fills mSearchHistory through mHistoryAdapter and shows
        // mClHistoryContent, both of which initView sets up.
        initData();
    }

    private void initView() {
        mEtHeadSearchBody = findViewById(R.id.et_head_search_body);
        mEtHeadSearchBody.setHint(R.string.map_search_device_list_hint);
        findViewById(R.id.rv_search).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);

        mClHistoryContent = findViewById(R.id.cl_history_content);
        ListView mSearchHistoryListView = findViewById(R.id.lv_search_history_list);
        // The history list is shown from the start, although the panel around it stays hidden
        // until initData finds stored history.
        mSearchHistoryListView.setVisibility(View.VISIBLE);
        mHistoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSearchHistory);
        mSearchHistoryListView.setAdapter(mHistoryAdapter);
        mSearchHistoryListView.setOnItemClickListener(mOnHistoryItemClickListener);
        mIvClean = findViewById(R.id.iv_clean);

        mVpSituationContainer = findViewById(R.id.vp_situation_container);
        mVpSituationContainer.setOffscreenPageLimit(2);
        mMsgPagerAdapter = new RunSituationPagerAdapter(getSupportFragmentManager());
        mVpSituationContainer.setAdapter(mMsgPagerAdapter);

        mTlTabDate = findViewById(R.id.tl_tab_date);
        mTlTabDate.setupWithViewPager(mVpSituationContainer);
        int length = mMsgPagerAdapter.getCount();
        for (int i = 0; i < length; i++) {
            TabLayout.Tab tabAt = mTlTabDate.getTabAt(i);
            if (tabAt == null) {
                continue;
            }
            tabAt.setCustomView(R.layout.map_item_tab_layout_custom);
            TextView tvCustomItem = tabAt.getCustomView().findViewById(R.id.tv_menu_item);
            View vIndicator = tabAt.getCustomView().findViewById(R.id.v_indicator);
            String text;
            if (i == 0) {
                text = getString(R.string.ride_stastics_day1);
                // Tab 0 is selected before the listener exists, so its indicator is made visible
                // here.
                vIndicator.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                text = getString(R.string.ride_stastics_week);
            } else if (i == 2) {
                text = getString(R.string.ride_stastics_month);
            } else {
                text = "";
            }
            tvCustomItem.setText(text);
        }
        mTlTabDate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int width = tab.getCustomView().findViewById(R.id.tv_menu_item).getWidth();
                View vIndicator = tab.getCustomView().findViewById(R.id.v_indicator);
                ViewGroup.LayoutParams layoutParams = vIndicator.getLayoutParams();
                // The indicator is twice the label's width; for example, an 80 px label gives a
                // 160 px indicator.
                layoutParams.width = (int) (width * 2f);
                vIndicator.setLayoutParams(layoutParams);
                vIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View vIndicator = tab.getCustomView().findViewById(R.id.v_indicator);
                vIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The watcher and editor listener are set here rather than in an addListener override, so
        // initView must run before the user can type.
        mEtHeadSearchBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                // Only this editor action id starts a search; returning false keeps the default
                // handling.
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
            // Clears only the field; unlike the mileage search, there is no result list here to
            // empty.
            mEtHeadSearchBody.setText("");
            mIvClean.setVisibility(View.GONE);
            if (mSearchHistory.size() > 0) {
                mClHistoryContent.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_delete_history) {
            // An empty stored string makes initData skip loading on the next start.
            SPUtil.putString(getLocalClassName() + mUser.UserAccount, "");
            mSearchHistory.clear();
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The right-to-left mark is removed so that the field and setTerName get the plain
            // key.
            String searchKey = mSearchHistory.get(position).replace("\u200f", "");
            mEtHeadSearchBody.setText(searchKey);
            mEtHeadSearchBody.setSelection(searchKey.length());
            mIvClean.setVisibility(View.VISIBLE);
            search();
        }
    };

    private void initData() {
        // The history is kept per activity class and user account, as a comma-joined string.
        String history = SPUtil.getString(getLocalClassName() + mUser.UserAccount, null);
        if (history == null || history.isEmpty()) {
            return;
        }
        // split drops the trailing empty string left by finish's final comma, so "x,y," gives
        // ["x","y"].
        String[] historyArray = history.split(",");
        mClHistoryContent.setVisibility(View.VISIBLE);
        boolean isRTLLayout = MultilingualUtil.rtlLayout();
        for (String aHistoryArray : historyArray) {
            if (isRTLLayout) {
                // In a right-to-left layout, each loaded entry gets a U+200F right-to-left mark;
                // it is stripped again on tap and in finish.
                mSearchHistory.add("\u200F" + aHistoryArray);
            } else {
                mSearchHistory.add(aHistoryArray);
            }
        }
        mHistoryAdapter.notifyDataSetChanged();
    }

    private void search() {
        closeKeyboard();
        String searchKey = mEtHeadSearchBody.getText().toString().trim();
        if (searchKey.isEmpty()) {
            return;
        }
        // Every page the adapter reports receives the key; this method sends no request of its
        // own.
        for (int i = 0; i < mMsgPagerAdapter.getCount(); i++) {
            mMsgPagerAdapter.getItem(i).setTerName(searchKey);
        }
        if (mSearchHistory.contains(searchKey)) {
            mSearchHistory.remove(searchKey);
        }
        if (mSearchHistory.contains("\u200f" + searchKey)) {
            mSearchHistory.remove("\u200f" + searchKey);
        }
        mSearchHistory.add(0, searchKey);
        mHistoryAdapter.notifyDataSetChanged();
        mClHistoryContent.setVisibility(View.GONE);
    }

    /**
     * Hands the IMEI back as selected_device_imei with RESULT_OK; RunSituationActivity reads it
     * for request 1011 and ignores 0.
     */
    public void selectedDevice(long device_imei) {
        Intent intent = new Intent();
        intent.putExtra("selected_device_imei", device_imei);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        List<String> subList = mSearchHistory;
        // Since new keys go to index 0, keeping the first 50 keeps the most recent ones.
        if (mSearchHistory.size() > 50) {
            subList = mSearchHistory.subList(0, 50);
        }
        StringBuffer history = new StringBuffer();
        for (String searchHistory : subList) {
            if (searchHistory.contains("\u200F")) {
                searchHistory = searchHistory.replace("\u200F", "");
            }
            // Marks are stripped and each entry ends with a comma, so ["x","y"] is stored as
            // "x,y,".
            history.append(searchHistory).append(",");
        }
        SPUtil.putString(getLocalClassName() + mUser.UserAccount, history.toString());
        super.finish();
    }
}
