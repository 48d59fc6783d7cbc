/*
 * Shows vehicle brands sorted by pinyin, with a letter indexer, and a slide-in panel that lists
 * the series of the tapped brand. Picking a series returns its ids to the caller as an activity
 * result and closes the screen. The brand observer fills in pinyin, sorts mBrands and records in
 * letterIndex where each first letter starts; both the indexer touch handler and the scroll
 * listener use that map. Tapping a brand sets mSelectedBarnd and calls showMenu, which attaches
 * mSecBrandModelObserver to that brand's model list. That observer copies brand fields onto each
 * series and slides the panel in, and the outside view slides it back out.
 */
package cn.solbetix.obd.ui;

import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.obd.R;
import cn.solbetix.obd.adapter.BrandListAdapter;
import cn.solbetix.obd.adapter.FactionListAdapter;
import cn.solbetix.obd.data.OBDDeviceRepository;
import cn.solbetix.obd.data.remote.model.BrandModel;
import cn.solbetix.obd.data.remote.model.SecBrandModel;
import cn.solbetix.obd.utils.PinyinUtil;
import cn.solbetix.obd.viewmodel.OBDDeviceInfoViewModel;
import cn.solbetix.obd.widget.FancyIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VehicleBrandAndModelActivity extends BaseActivity {

    private ListView mModelList;
    private BrandListAdapter mBrandListAdapter;
    private List<BrandModel> mBrands = new ArrayList<>();
    private TextView mTvIndexCenter;
    /**
     * Brand tapped last. showMenu and mSecBrandModelObserver both read it, so the series that
     * arrive are stamped with whichever brand is current when they are delivered.
     */
    private BrandModel mSelectedBarnd;
    private ImageView mIvSecLogo;
    private TextView mBrandName;
    /**
     * Series list behind the panel's rows, replaced by the observer; row positions in mModelList
     * index into it.
     */
    private List<SecBrandModel> secBrandModels = new ArrayList<>();
    private TextView mTvSecTitle;
    private LinearLayout mIncludeSec;
    private View mVZhezhao;
    private OBDDeviceInfoViewModel mOBDDeviceInfoViewModel;
    /**
     * Created in subscribeUI and attached in showMenu, so subscribeUI has to run before any brand
     * can be tapped.
     */
    private Observer mSecBrandModelObserver;
    private ArrayAdapter mFactionArrayAdapter;
    private FactionListAdapter mFactionListAdapter;
    private Handler mHandler;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_vehicle_brand_and_model );
        initView();
        // subscribeUI runs before any click can reach showMenu, which needs the view model and
        // mSecBrandModelObserver.
        addListener( R.id.rl_return, R.id.outside, R.id.et_head_search_body );
        subscribeUI();
        // Called in onCreate, before the brand observer first fires, because LiveData delivers to
        // lifecycle-bound observers only once the owner is started; fillAndSortData calls
        // PinyinUtil.getPinyin.
        PinyinUtil.initPinyin( this );
    }


    private void initView() {

        TextView tvTitle = findViewById( R.id.tv_title );
        tvTitle.setText( R.string.obd_choose_brand );

        ListView lvBrandList = findViewById( R.id.lv_brand_list );
        mBrandListAdapter = new BrandListAdapter( VehicleBrandAndModelActivity.this, mBrands );

        lvBrandList.setAdapter( mBrandListAdapter );
        lvBrandList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {

                mSelectedBarnd = mBrands.get( position );
                showMenu();
            }

        } );


        final TextView tv_index = findViewById( R.id.tv_index );
        if (MultilingualUtil.rtlLayout())
            tv_index.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );

        mTvIndexCenter = (TextView) findViewById( R.id.tv_index_center );

        final FancyIndexer mFancyIndexer = findViewById( R.id.fi_index );

        mFancyIndexer.setOnTouchLetterChangedListener( new FancyIndexer.OnTouchLetterChangedListener() {

            @Override
            public void onTouchLetterChanged( String s ) {

                // Marks the next scroll as caused by the indexer, so onScroll leaves tv_index
                // showing the touched letter rather than the first visible item's letter; the next
                // scroll-state change clears it.
                isZM = true;
                // A letter that no brand starts with has no entry, so touching it does nothing.
                Integer integer = letterIndex.get( s.toUpperCase() );
                if (integer != null) {
                    lvBrandList.setSelection( integer );
                    tv_index.setText( s );
                    showLetter( s );

                }
            }


        } );
        lvBrandList.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( AbsListView absListView, int i ) {

                isZM = false;
            }

            @Override
            public void onScroll( AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {

                if (!isZM && mBrands.size() != 0) {
                    // The header letter is the first character of the first visible brand's
                    // pinyin, so brands outside A–Z show "#".
                    String s = mBrands.get( firstVisibleItem ).pinyin.toUpperCase().substring( 0, 1 );
                    tv_index.setText( s );

                }

            }
        } );

        mHandler = new Handler();


        mIncludeSec = (LinearLayout) findViewById( R.id.include_sec );
        // Moves the series panel one screen width to the right at startup so it starts off-screen;
        // the observer and the outside click shift it by the same width in opposite directions.
        mIncludeSec.animate().xBy( ScreenUtil.getScreenWidth( this ) );
        mVZhezhao = findViewById( R.id.v_zhezhao );
    }

    protected void showLetter( String letter ) {

        mTvIndexCenter.setVisibility( View.VISIBLE );
        mTvIndexCenter.setText( letter );
        // Drops any pending hide, so with quick letter changes the centre letter stays visible
        // until 500 ms after the last one.
        mHandler.removeCallbacksAndMessages( null );
        mHandler.postDelayed( new Runnable() {
            public void run() {

                mTvIndexCenter.setVisibility( View.GONE );
            }
        }, 500 );
    }


    private void subscribeUI() {

        mOBDDeviceInfoViewModel = ViewModelProviders.of( this, new OBDDeviceInfoViewModel.Factory(
                new OBDDeviceRepository() ) ).get( OBDDeviceInfoViewModel.class );


        mOBDDeviceInfoViewModel.getIsLoading().observe( this, new Observer< Boolean >() {
            @Override
            public void onChanged( @Nullable Boolean aBoolean ) {

                if (aBoolean)
                    mLoadingDialog.show();
                else mLoadingDialog.dismiss();
            }
        } );

        mOBDDeviceInfoViewModel.getBrandList().observe( this, new Observer< List< BrandModel > >() {
            @Override
            public void onChanged( @Nullable List< BrandModel > brandModels ) {

                // The list is rebuilt in place because mBrandListAdapter was created over mBrands.
                mBrands.clear();
                mBrands.addAll( brandModels );
                fillAndSortData( mBrands );
                // Only the first brand for each letter is recorded, which is that letter's first
                // row in the sorted list. For sorted pinyins aodi, baoma, benchi this gives A→0
                // and B→1.
                for (int i = 0; i < mBrands.size(); i++) {
                    BrandModel brandModel = mBrands.get( i );
                    Integer index = letterIndex.get( brandModel.pinyin.toUpperCase().substring( 0, 1 ) );
                    if (index == null) {
                        letterIndex.put( brandModel.pinyin.toUpperCase().substring( 0, 1 ), i );
                    }
                }

                mBrandListAdapter.updata( mBrands );

            }
        } );


        mSecBrandModelObserver = new Observer< List< SecBrandModel > >() {
            @Override
            public void onChanged( @Nullable List< SecBrandModel > secBrandModels ) {

                // A null or empty series list is ignored, so the panel stays hidden.
                if (secBrandModels == null || secBrandModels.size() == 0)
                    return;

                // Slides the panel back on screen, undoing the initial offset, while the dimming
                // view fades from alpha 0 to 0.5 over the same 300 ms.
                mIncludeSec.animate().setDuration( 300 ).xBy( -ScreenUtil.getScreenWidth( VehicleBrandAndModelActivity.this ) );
                ValueAnimator valueAnimator = ValueAnimator.ofFloat( 0f, 0.5f );
                valueAnimator.setDuration( 300 );
                mVZhezhao.setVisibility( View.VISIBLE );
                mIncludeSec.setVisibility( View.VISIBLE );
                valueAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate( ValueAnimator animation ) {

                        mVZhezhao.setAlpha( (Float) animation.getAnimatedValue() );
                    }
                } );
                valueAnimator.setInterpolator( new LinearInterpolator() );
                valueAnimator.start();

                // factionList backs mFactionArrayAdapter, so refilling it and then calling
                // notifyDataSetChanged updates the series names on screen.
                factionList.clear();
                for (SecBrandModel secBrandModel : secBrandModels) {
                    // The brand id and name are copied onto each series, and the series id and
                    // ObdCode onto each of its models, so the row click can build its result from
                    // the series alone.
                    secBrandModel.BrandId = mSelectedBarnd.BrandId;
                    secBrandModel.BrandName = mSelectedBarnd.Name;

                    for (SecBrandModel.ModelsBean modelsBean : secBrandModel.ModelList) {
                        modelsBean.BrandId = mSelectedBarnd.BrandId;
                        modelsBean.BrandName = mSelectedBarnd.Name;
                        modelsBean.SeriesId = secBrandModel.SeriesId;
                        modelsBean.ObdCode = secBrandModel.ObdCode;
                    }
                    factionList.add( secBrandModel.SeriesName );
                }
                mFactionListAdapter.updata( secBrandModels );
                mFactionArrayAdapter.notifyDataSetChanged();

                // Stored after factionList is built from the same list in the same order, so a row
                // position maps to the matching series.
                VehicleBrandAndModelActivity.this.secBrandModels = secBrandModels;


            }
        };

    }

    @Override
    public void onClick( View v ) {

        if (v.getId() == R.id.rl_return) {
            finish();

        } else if (v.getId() == R.id.et_head_search_body) {
            startActivity( new Intent( this, VehicleSearchActivity.class ) );

        } else if (v.getId() == R.id.outside) {
            // Reverses the slide-in. Once the fade's animated value reaches 0f at its end, both
            // the dimming view and the panel are hidden.
            mIncludeSec.animate().setDuration( 300 ).xBy( ScreenUtil.getScreenWidth( this ) );
            ValueAnimator valueAnimator = ValueAnimator.ofFloat( 0.5f, 0f );
            valueAnimator.setDuration( 300 );
            valueAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate( ValueAnimator animation ) {

                    mVZhezhao.setAlpha( (Float) animation.getAnimatedValue() );
                    if ((Float) animation.getAnimatedValue() == 0f) {
                        mVZhezhao.setVisibility( View.GONE );
                        mIncludeSec.setVisibility( View.GONE );
                    }
                }
            } );
            valueAnimator.setInterpolator( new LinearInterpolator() );
            valueAnimator.start();

        }

    }


    public void showMenu() {

        // The first call looks up the panel views, creates the adapters and sets the row click
        // listener. Later calls only refresh the logo and name and request the new brand's series.
        if (mModelList == null) {
            mIvSecLogo = (ImageView) findViewById( R.id.iv_sec_logo );
            mBrandName = (TextView) findViewById( R.id.brand_name );

            mTvSecTitle = (TextView) findViewById( R.id.tv_sec_title );
            mModelList = (ListView) findViewById( R.id.model_list );

            mFactionListAdapter = new FactionListAdapter( this );
            ImageLoader.get().loadInto( this, mSelectedBarnd.Logo, mIvSecLogo );
            mBrandName.setText( mSelectedBarnd.Name );

            mFactionArrayAdapter = new ArrayAdapter( this, android.R.layout.simple_expandable_list_item_1, factionList );

            mModelList.setAdapter( mFactionArrayAdapter );
            mOBDDeviceInfoViewModel.getModelList( mSelectedBarnd.BrandId ).observe( this, mSecBrandModelObserver );

            mModelList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {

                    // The result carries BrandId, SeriesId and ObdCode, plus BMDL, which is the
                    // brand name joined directly to the series name (brand "Audi" and series "A4"
                    // give "AudiA4").
                    SecBrandModel secBrandModel = secBrandModels.get( position );
                    Intent intent = new Intent();
                    intent.putExtra( "BrandId", secBrandModel.BrandId );
                    intent.putExtra( "SeriesId", secBrandModel.SeriesId );
                    intent.putExtra( "ObdCode", secBrandModel.ObdCode );
                    intent.putExtra( "BMDL", secBrandModel.BrandName + secBrandModel.SeriesName );
                    setResult( RESULT_OK, intent );
                    finish();
                }
            } );
        } else {
            ImageLoader.get().loadInto( this, mSelectedBarnd.Logo, mIvSecLogo );
            mBrandName.setText( mSelectedBarnd.Name );

            // Gives mFactionListAdapter an empty list before the new brand's series arrive through
            // mSecBrandModelObserver.
            mFactionListAdapter.updata( new ArrayList< SecBrandModel >() );
            mFactionArrayAdapter.notifyDataSetChanged();
            mOBDDeviceInfoViewModel.getModelList( mSelectedBarnd.BrandId ).observe( this, mSecBrandModelObserver );

        }


    }

    /**
     * Gives each brand its pinyin and sorts the list in place. This order fixes the positions that
     * letterIndex and the click handlers depend on.
     */
    private void fillAndSortData( List< BrandModel > data ) {

        //填充数据
        for (BrandModel brandModel : data) {
            //汉字转换成拼音
            String pinyin = PinyinUtil.getPinyin( brandModel.Name.trim().replace( "·", "" ) );
            brandModel.pinyin = pinyin;
            // 65–90 and 97–122 are the ASCII codes for A–Z and a–z.
            char c = pinyin.charAt( 0 );
            if (!((c >= 65 && c <= 90) || (c >= 97 && c <= 122))) {
                //如果得到的拼音筛选不在索引范围内，全部设置为索引外字符
                //把它们放在列表的最后一组中
                pinyin = "#" + pinyin;
                brandModel.pinyin = pinyin;

            }

        }

        //按pinyin字段的正序对names整体进行升序排序，因为索引之外的元素被设置以#号开头，因此将它们放到最尾部
        Collections.sort( data, new Comparator< BrandModel >() {
            // Two brands that both start with "#", or neither does, are ordered by their full
            // pinyin, so the "#" group keeps its own alphabetical order.
            @Override
            public int compare( BrandModel lhs, BrandModel rhs ) {

                //判断是否以#号开头，如果是则往后排
                if (lhs.pinyin.charAt( 0 ) == '#' && rhs.pinyin.charAt( 0 ) != '#') {
                    return 1;
                } else if (rhs.pinyin.charAt( 0 ) == '#' && lhs.pinyin.charAt( 0 ) != '#') {
                    return -1;
                } else {
                    // Case is ignored, so "Aodi" sorts before "baoma".
                    return lhs.pinyin.compareToIgnoreCase( rhs.pinyin );
                }
            }
        } );
    }


    /**
     * True from an indexer touch until the list's next scroll-state change.
     */
    boolean isZM = false;
    /**
     * Maps an uppercase first pinyin character, or "#", to the index of the first brand with it in
     * the sorted mBrands.
     */
    HashMap< String, Integer > letterIndex = new HashMap< String, Integer >();
    /**
     * Series names shown in the panel list, in the same order as secBrandModels.
     */
    private List< String > factionList = new ArrayList<>();
}
