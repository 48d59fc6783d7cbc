/*
 * Shows a tabbed pager of sign-situation pages, labels each tab from the "value_str" extra, opens
 * on the page chosen by the "type" extra, and offers a device search. A device picked here, from a
 * list row or from SignSituationSearchActivity through onActivityResult, goes to selectedDevice,
 * which ends the screen. finish then reports the device to the CC caller whose id came in the
 * "callId" extra. onCreate reads the extras before initView and subscribeUI because both depend on
 * valueStrs and type.
 */
package cn.solbetix.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.adapter.SignSituationPagerAdapter;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.List;

public class SignListActivity extends BaseActivity
{
	private ViewPager mVpSignContainer;
	private SignSituationPagerAdapter mSignPagerAdapter;
	private TabLayout mTlTabDate;
	/**
	 * Code from the "type" extra. It stays 0 when the extra is absent, and subscribeUI then opens
	 * page 0.
	 */
	private int         type;
	private String mCallId;
	/**
	 * Set only by selectedDevice. finish reports success when it is non-null and an error
	 * otherwise.
	 */
	private Device mDevice;
	private String      page_title;
	/**
	 * Tab labels, one slash-separated string per pager page. Only the first and third parts are
	 * shown.
	 */
	private List<String> valueStrs = new ArrayList<>();

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_list);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null)
		{
			mCallId = intent.getStringExtra("callId");
			page_title = intent.getStringExtra("page_title");
			valueStrs = intent.getStringArrayListExtra("value_str");
			if (valueStrs == null) valueStrs = new ArrayList<>();
			type = intent.getIntExtra("type",0);

		}
		// valueStrs is replaced by the "value_str" extra, and stays empty if extras exist but that
		// list is missing.
		LogUtil.e("valuestrs==" + valueStrs.toString());
		// initView has to run first because the listener setup and subscribeUI both use the pager
		// it builds.
		initView();
		addListener(R.id.iv_head_right, R.id.rl_return);
		intListener();
		subscribeUI();
	}

	private void initView()
	{
		ImageView ivHeadRight = findViewById(R.id.iv_head_right);
		ivHeadRight.setImageResource(R.mipmap.nav_btn_search);
		ivHeadRight.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.statistics_sign_list));
		mVpSignContainer = findViewById(R.id.vp_sign_container);
		// Keeps up to two pages on each side of the current one alive, so nearby pages are not
		// rebuilt on every swipe.
		mVpSignContainer.setOffscreenPageLimit(2);
		mSignPagerAdapter = new SignSituationPagerAdapter(getSupportFragmentManager());
		mVpSignContainer.setAdapter(mSignPagerAdapter);
		mTlTabDate = findViewById(R.id.tl_tab_date);
		// setupWithViewPager creates one tab per adapter page, so the tab indexes in the loop
		// below line up with the pager pages.
		mTlTabDate.setupWithViewPager(mVpSignContainer);
		for (int i = 0; i < mSignPagerAdapter.getCount(); i++)
		{
			TabLayout.Tab mTab = mTlTabDate.getTabAt(i);
			if (mTab != null)
			{
				mTab.setCustomView(R.layout.map_item_tab_layout_sign_custom);
				TextView mTextView = mTab.getCustomView().findViewById(R.id.tv_menu_item);
				TextView mvTextView = mTab.getCustomView().findViewById(R.id.tv_menu_item_num);
				TextView mTextViewBottom = mTab.getCustomView().findViewById(R.id.v_indicator);
				RelativeLayout rlSignCustom = mTab.getCustomView().findViewById(R.id.rl_sign_custom);
				String   valueStr = "";
				String valuePercent = "";
				// Labels are filled only when there is exactly one entry per page; otherwise every
				// tab gets empty text. Each entry needs at least three parts: "12/30/40%" splits
				// into "12", "30" and "40%", so the item text shows "12" and the number text shows
				// "40%".
				if (valueStrs.size() == mSignPagerAdapter.getCount())
				{
					valueStr = valueStrs.get(i).split("/")[0];
					valuePercent = valueStrs.get(i).split("/")[2];
				}
				mTextView.setText(valueStr);
				mvTextView.setText(valuePercent);
			}
		}
		mTlTabDate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override public void onTabSelected(TabLayout.Tab tab)
			{
				setSelectedItem(tab);
				LogUtil.e("OnTabSelected" + tab.toString());
			}
			@Override public void onTabUnselected(TabLayout.Tab tab)
			{


			}

			@Override public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});
	}

	private void intListener()
	{
		mVpSignContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override public void onPageSelected(final int position) {
				LogUtil.e("select page=" + position);
			}

			@Override public void onPageScrollStateChanged(int state) { }
		});
	}

	private void subscribeUI()
	{
		mVpSignContainer.setCurrentItem(6);
		// Picks the start page from the code; the codes are the constants in
		// SignSituationFragment. For example, 32 opens page 4, 10001 opens page 2, and any code
		// not listed opens page 0.
		switch (type)
		{
			case 128://驶出电子围栏
				mVpSignContainer.setCurrentItem(3);
				break;
			case 64://进入电子围栏
				mVpSignContainer.setCurrentItem(6);
				break;
			case 32://高温异常
				mVpSignContainer.setCurrentItem(4);
				break;
			case 16://心率异常
				mVpSignContainer.setCurrentItem(5);
				break;
			case 8:
				mVpSignContainer.setCurrentItem(8);
				break;
			case 4://截断呼叫
				mVpSignContainer.setCurrentItem(7);
				break;
			case 10000://正常未签到
				mVpSignContainer.setCurrentItem(1);
				break;
			case 10001://异常
				mVpSignContainer.setCurrentItem(2);
				break;
			default:
				mVpSignContainer.setCurrentItem(0);
		}
	}

	private void setSelectedItem(TabLayout.Tab tab)
	{
		int     width    = tab.getCustomView().findViewById(R.id.rl_sign_custom).getWidth();
		TextView  mBottom  = tab.getCustomView().findViewById(R.id.v_indicator);
		ViewGroup.LayoutParams layoutParams = mBottom.getLayoutParams();
		LogUtil.e("onSelected width=" + width);

	}

	@Override public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.rl_return)//返回退出activity
		{
			SignListActivity.this.finish();
		}
		else if (id == R.id.iv_head_right)//跳转到搜索页面
		{
			// Request code 1011 is the one onActivityResult checks before taking the searched
			// device.
			startActivityForResult(new Intent(SignListActivity.this, SignSituationSearchActivity.class), 1011);
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A device picked in the search is handed on as if picked here; an IMEI of 0 is none.
		if (resultCode == RESULT_OK && requestCode == 1011)
		{
			long imei = data.getLongExtra("selected_device_imei", 0L);
			if (imei != 0L) selectedDevice(imei);
		}
	}

	/**
	 * Called by SignSituationFragment when a row is tapped and by onActivityResult after a search,
	 * so both paths end the screen the same way.
	 */
	public void selectedDevice(long imei)
	{
		// Only II is filled in: the caller locates the device by it.
		mDevice = new Device();
		mDevice.II = imei;
		finish();
	}

	@Override public void finish()
	{
		// The CC call that opened this screen gets one result: the picked device, or an error
		// when the screen is left without one.
		if (!TextUtils.isEmpty(mCallId))
		{
			if (mDevice != null) CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
			else CC.sendCCResult(mCallId, CCResult.error(""));
		}
		super.finish();
	}
}
