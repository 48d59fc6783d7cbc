/*
 * Searches vehicle brands for a keyword in their name or pinyin and keeps a search history for
 * each user account in shared preferences. initData loads the history from a comma-separated
 * string stored under "vehicleSearchHistory" plus the account, and finish writes it back, keeping
 * at most 50 entries. search moves the keyword to the front of the history, stores it lowercased
 * in mKeyword and observes the view model's brand list with mBrandObserver, which does the
 * filtering. While the view model reports loading, new searches and clears are ignored. In RTL
 * layouts, history entries carry a right-to-left mark prefix that is removed before an entry is
 * searched or saved.
 */
package cn.solbetix.obd.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.solbetix.obd.R;
import cn.solbetix.obd.adapter.BrandListAdapter;
import cn.solbetix.obd.data.OBDDeviceRepository;
import cn.solbetix.obd.data.remote.model.BrandModel;
import cn.solbetix.obd.utils.PinyinUtil;
import cn.solbetix.obd.viewmodel.OBDDeviceInfoViewModel;

import java.util.ArrayList;
import java.util.List;

public class VehicleSearchActivity extends BaseActivity {

    /**
     * Mirrors the view model's loading flag. search and the clean button check it.
     */
    private boolean mIsLoading;
    private ArrayAdapter< String > mHistoryAdapter;
    private BrandListAdapter mBrandListAdapter;
    private EditText mEtHeadSearchBody;
    private ImageView mIvClean;
    private List< BrandModel > mBrandModelList = new ArrayList<>();
    private View mClHistoryContent;
    private List< String > mSearchHistory = new ArrayList<>();
    private OBDDeviceInfoViewModel mOBDDeviceInfoViewModel;
    private Observer< List< BrandModel > > mBrandObserver;
    /**
     * Lowercased keyword of the last submitted search. mBrandObserver matches against it.
     */
    private String mKeyword = "";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_vehicle_search );
        initView();
        // The overridden addListener attaches listeners to mEtHeadSearchBody, so initView must run
        // before it.
        addListener( R.id.rl_return, R.id.tv_search, R.id.et_head, R.id.iv_delete_history, R.id.iv_clean );
        initData();
        subscribeUI();
    }

    private void initView() {

        // 搜索栏
        mEtHeadSearchBody = (EditText) findViewById( R.id.et_head );
        mEtHeadSearchBody.setHint( R.string.obd_search_vehicle_hint );

        mClHistoryContent = findViewById( R.id.cl_history_content );

        ListView lvHistories = (ListView) findViewById( R.id.lv_search_history_list );
        mHistoryAdapter = new ArrayAdapter<>( this, android.R.layout.simple_list_item_1, mSearchHistory );
        lvHistories.setAdapter( mHistoryAdapter );
        lvHistories.setOnItemClickListener( mOnHistoryItemClickListener ); // 历史记录点击事件

        mIvClean = (ImageView) findViewById( R.id.iv_clean );
        // Hidden until text is typed; the text watcher then shows it whenever the box is
        // non-empty.
        mIvClean.setVisibility( View.GONE );

        // 搜索结果
        ListView lvResultList = (ListView) findViewById( R.id.lv_search_list );
        mBrandListAdapter = new BrandListAdapter( this, mBrandModelList );
        lvResultList.setAdapter( mBrandListAdapter );
    }

    @Override
    public void addListener( int... viewId ) {
        super.addListener( viewId );

        mEtHeadSearchBody.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                if (s.length() > 0) { // 有内容时显示清除按钮
                    mIvClean.setVisibility( View.VISIBLE );
                } else {
                    mIvClean.setVisibility( View.GONE );
                }
            }

            @Override
            public void afterTextChanged( Editable s ) {

            }
        } );

        mEtHeadSearchBody.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView textView, int actionId, KeyEvent keyEvent ) {

                if (EditorInfo.IME_ACTION_SEARCH == actionId) {

                    search();
                }
                // Returning false leaves the IME's default handling of the action in place.
                return false;
            }
        } );
    }

    @Override
    public void onClick( View v ) {

        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_search) {
            // 提交搜索
            search();
        } else if (id == R.id.iv_clean) {
            // Clearing is ignored while a request is pending.
            if (mIsLoading)
                return;
            if (mBrandModelList.size() > 0) {
                mBrandModelList.clear();
                mBrandListAdapter.notifyDataSetChanged();
            }
            mEtHeadSearchBody.setText( "" );
            mIvClean.setVisibility( View.GONE );
            // The history panel comes back only if there is history to show.
            if (mSearchHistory.size() > 0) {
                // 显示历史记录
                mClHistoryContent.setVisibility( View.VISIBLE );
            }
        } else if (id == R.id.iv_delete_history) {
            // Saves an empty string, which initData treats as no history; finish later writes the
            // cleared list, which gives the same empty string.
            SPUtil.putString( "vehicleSearchHistory" + mUser.UserAccount, "" );
            mSearchHistory.clear();
            mHistoryAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 获取历史记录
     */
    private void initData() {

        // The saved string ends with a comma, and String.split drops trailing empty strings, so
        // "bmw,audi," yields two entries.
        String vehicleSearchHistory = SPUtil.getString( "vehicleSearchHistory" + mUser.UserAccount, null );
        if (vehicleSearchHistory != null && !vehicleSearchHistory.isEmpty()) {
            String[] split = vehicleSearchHistory.split( "," );
            mClHistoryContent.setVisibility( View.VISIBLE );
            boolean isRlt = MultilingualUtil.rtlLayout();

            for (String s : split) {
                // In RTL layouts each loaded entry is prefixed with a right-to-left mark; search,
                // history clicks and finish all strip or match that mark.
                if (isRlt)
                    mSearchHistory.add( "\u200f" + s );
                else mSearchHistory.add( s );
            }
            mHistoryAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 搜索
     */
    private void search() {


        // Returns before the history changes, so a search submitted during a pending request is
        // not recorded.
        if (mIsLoading) // 正在请求中
            return;
        if (mBrandModelList.size() > 0) {
            mBrandModelList.clear();
            mBrandListAdapter.notifyDataSetChanged();
        }
        closeKeyboard();
        String keyword = mEtHeadSearchBody.getText().toString().trim();
        if (keyword.isEmpty()) // 空内容不做提交
            return;
        // A keyword can be in the history as typed in this session or with the RTL mark from
        // loading, so both forms are removed. History ["<mark>audi", "bmw"] plus a search for
        // "audi" gives ["audi", "bmw"].
        if (mSearchHistory.contains( keyword )) { // 当搜索的关键字已存在则将原关键字删除
            mSearchHistory.remove( keyword );
        }
        if (mSearchHistory.contains( "\u200f" + keyword )) { // 带RTL标记的原关键字同样删除
            mSearchHistory.remove( "\u200f" + keyword );
        }
        // Newest first; a new entry is stored without the mark, even in RTL layouts.
        mSearchHistory.add( 0, keyword );
        mHistoryAdapter.notifyDataSetChanged();
        mClHistoryContent.setVisibility( View.GONE );
        // Lowercased because mBrandObserver compares it with lowercased names and pinyin.
        mKeyword = keyword.toLowerCase();
        // Filtering happens in mBrandObserver when the brand list is delivered; the same observer
        // is reused for every search.
        mOBDDeviceInfoViewModel.getBrandList().observe( this, mBrandObserver );
    }


    @Override
    public void finish() {

        List< String > historyList;
        // The front of the list holds the newest entries, so subList keeps the 50 most recent.
        if (mSearchHistory.size() > 50) { // 只保存前50条记录
            historyList = mSearchHistory.subList( 0, 50 );
        } else {
            historyList = mSearchHistory;
        }
        // Every entry is followed by a comma, so ["bmw", "audi"] is saved as "bmw,audi,".
        StringBuffer sbHistoryString = new StringBuffer();
        for (String history : historyList) {
            if (history.contains( "\u200f" ))
                history = history.replace( "\u200f", "" );
            sbHistoryString.append( history ).append( "," );
        }
        SPUtil.putString( "vehicleSearchHistory" + mUser.UserAccount, sbHistoryString.toString() );
        super.finish();
    }

    /**
     * Removes the mark from the tapped entry, puts it in the search box with the cursor at the end
     * and runs search, which moves that entry to the front.
     */
    AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {

            // 查询提交内容
            String keyword = mSearchHistory.get( position ).replace( "\u200f", "" );
            mEtHeadSearchBody.setText( keyword );
            mEtHeadSearchBody.setSelection( keyword.length() );
            mIvClean.setVisibility( View.VISIBLE );
            search();
        }
    };

    private void subscribeUI() {

        mOBDDeviceInfoViewModel = ViewModelProviders.of( this, new OBDDeviceInfoViewModel.Factory(
                new OBDDeviceRepository() ) ).get( OBDDeviceInfoViewModel.class );
        mOBDDeviceInfoViewModel.getIsLoading().observe( this, new Observer< Boolean >() {
            @Override
            public void onChanged( @Nullable Boolean isLoading ) {

                // The boolean is unboxed straight from the LiveData value.
                mIsLoading = isLoading;
            }
        } );
        // Results are the brands whose name or pinyin holds the keyword, ignoring case.
        mBrandObserver = new Observer< List< BrandModel > >() {
            @Override
            public void onChanged( @Nullable List< BrandModel > brandModels ) {

                // Old results are cleared first, so each delivery replaces the whole result list.
                mBrandModelList.clear();
                for (BrandModel brandModel : brandModels) {
                    // Pinyin is recomputed from the trimmed name on each delivery, so a keyword
                    // typed as pinyin can match a brand whose name uses other characters.
                    brandModel.pinyin = PinyinUtil.getPinyin( brandModel.Name.trim() );
                    if (brandModel.Name.toLowerCase().contains( mKeyword )
                            || brandModel.pinyin.toLowerCase().contains( mKeyword )) {
                        mBrandModelList.add( brandModel );
                    }
                }
                mBrandListAdapter.notifyDataSetChanged();
            }
        };
    }

}
