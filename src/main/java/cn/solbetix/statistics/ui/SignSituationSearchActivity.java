/*
 * Lets the user type or pick a keyword and lists the matching sign statuses in a
 * SignSituationFragment, keeping a per-user search history in shared preferences. initData reads
 * the history once, mSearchHistory keeps it newest-first, and finish writes it back as a
 * comma-joined string of at most 50 entries. In right-to-left layouts, loaded entries carry a
 * right-to-left mark for display, which is removed before searching and saving. A row tapped in
 * the fragment calls selectedDevice, which returns the IMEI to the caller as an activity result.
 */
package cn.solbetix.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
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
import cn.solbetix.statistics.R;

import java.util.ArrayList;
import java.util.List;

public class SignSituationSearchActivity extends BaseActivity
{
	// 右到左标记，RTL 布局下加在历史记录前
	private static final String RLM = "\u200f";

	private EditText     mEtHeadSearchBody;
	private ImageView   mIvClean;
	private View         mClHistoryContent;
	/**
	 * Backs mHistoryAdapter directly, so any change needs notifyDataSetChanged before it shows.
	 */
	private List<String> mSearchHistory = new ArrayList<>();
	private ArrayAdapter<String> mHistoryAdapter;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_sign_situation);
		initView();
		addListener(R.id.rl_return, R.id.tv_head_search_btn, R.id.et_head_search_body, R.id.iv_delete_history, R.id.iv_clean);
		initData();
	}

	private void initView()
	{
		mEtHeadSearchBody = findViewById(R.id.et_head_search_body);
		mEtHeadSearchBody.setHint(R.string.statistics_sign_search_hint_text);
		findViewById(R.id.rv_search).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_head_right).setVisibility(View.GONE);
		mClHistoryContent = findViewById(R.id.cl_history_content);
		ListView listView = findViewById(R.id.lv_search_history_list);
		listView.setVisibility(View.VISIBLE);
		mHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSearchHistory);
		listView.setAdapter(mHistoryAdapter);
		listView.setOnItemClickListener(mOnHistoryItemClickListener);
		mIvClean = findViewById(R.id.iv_clean);
		mEtHeadSearchBody.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence text, int i, int i1, int i2) {
				// The clean button is visible only while the field holds text.
				if (text.length() > 0) mIvClean.setVisibility(View.VISIBLE);
				else mIvClean.setVisibility(View.GONE);
			}

			@Override public void afterTextChanged(Editable s) { }
		});
		mEtHeadSearchBody.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//判断是否是搜索键
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				// Returning false lets the editor also do its default handling of the action.
				return false;
			}
		});
	}

	@Override public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.rl_return)//返回退出activity
		{
			finish();
		}
		else if (id == R.id.tv_head_search_btn)
		{
			search();
		}
		else if (id == R.id.iv_clean)
		{
			mEtHeadSearchBody.setText("");
			mIvClean.setVisibility(View.GONE);
			// The history panel comes back only when there are entries to show.
			if (mSearchHistory.size() > 0) mClHistoryContent.setVisibility(View.VISIBLE);
		}
		else if (id == R.id.iv_delete_history)
		{
			// Writes an empty string under the same key; initData treats an empty value as no
			// history.
			SPUtil.putString(SignSituationSearchActivity.this.getLocalClassName() + mUser.UserAccount, "");
			mSearchHistory.clear();
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	private void initData()
	{
		// The key joins the local class name with the user account, so each account keeps its own
		// history.
		String     history  = SPUtil.getString(SignSituationSearchActivity.this.getLocalClassName() + mUser.UserAccount, null);
		if (history != null && !history.isEmpty()) {
			// The trailing comma written by finish leaves no empty last entry, since String.split
			// drops trailing empty strings: "a,b," gives "a" and "b".
			String[] historyArray = history.split(",");
			mClHistoryContent.setVisibility(View.VISIBLE);
			boolean rtlLayout = MultilingualUtil.rtlLayout();
			for (String name : historyArray) {
				if (rtlLayout){
					mSearchHistory.add(RLM + name);
				}else{
					mSearchHistory.add(name);
				}
			}
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The right-to-left mark is stripped so the search text matches the plain saved form.
			String keyword = mSearchHistory.get(position).replace(RLM, "");
			mEtHeadSearchBody.setText(keyword);
			mEtHeadSearchBody.setSelection(keyword.length());
			mIvClean.setVisibility(View.VISIBLE);
			search();
		}
	};

	private void search()
	{
		closeKeyboard();
		String keyword = mEtHeadSearchBody.getText().toString().trim();
		if (keyword.isEmpty()) return;
		// Both the plain and the marked form are removed, so the keyword appears once, plain, at
		// the front. For example, history [mark+"x", "y"] becomes ["x", "y"] after searching "x".
		if (mSearchHistory.contains(keyword)) mSearchHistory.remove(keyword);
		if (mSearchHistory.contains(RLM + keyword)) mSearchHistory.remove(RLM + keyword);
		mSearchHistory.add(0, keyword);
		mHistoryAdapter.notifyDataSetChanged();
		mClHistoryContent.setVisibility(View.GONE);
		// Each search adds a new fragment without removing earlier ones. TYPE and QueryVal are set
		// before the commit because the fragment's first request reads them.
		SignSituationFragment searchDevcieFragment = new SignSituationFragment();
		searchDevcieFragment.TYPE = SignSituationFragment.ALL;
		searchDevcieFragment.QueryVal = keyword;
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fl_fragment_container, searchDevcieFragment)
				.commit();
	}
	public void selectedDevice(long imei) {
		Intent intent = new Intent();
		intent.putExtra("selected_device_imei", imei);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override public void finish() {
		// The first 50 entries are the newest, since search inserts at index 0.
		List<String> saveHistory = mSearchHistory.size() > 50 ? mSearchHistory.subList(0, 50) : mSearchHistory;
		StringBuffer buffer = new StringBuffer();
		for (String name : saveHistory) {
			// The mark is removed so the stored history is always plain text.
			if (name.contains(RLM)) name = name.replace(RLM, "");
			buffer.append(name);
			buffer.append(",");

		}
		SPUtil.putString(SignSituationSearchActivity.this.getLocalClassName() + mUser.UserAccount, buffer.toString());
		super.finish();
	}

}
