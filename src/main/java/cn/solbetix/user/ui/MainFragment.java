/*
 * Builds the "more" screen. It shows the user name, a list whose first two positions open the
 * settings and about activities, a share dialog built on AdManager around one QR image, a logout
 * button and a back button. mParamItem picks the header layout: 0 keeps the normal head, and any
 * other value shows the special head, which is recolored only when the value is 1. setType must be
 * called before the view is created, because initView reads mParamItem only once.
 */
package cn.solbetix.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.adlibrary.AdManager;
import cn.solbetix.adlibrary.bean.AdInfo;
import cn.solbetix.adlibrary.transformer.DepthPageTransformer;
import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.user.R;
import cn.solbetix.user.adapter.MainAdapter;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
    private RelativeLayout mISpecilHead,mRlUsedHead;
    private TextView mTvTitle;
    private AdManager mAdManager;
    private List<AdInfo> advList = new ArrayList<>();
    private int mParamItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        //分享dialog
        AdInfo info = new AdInfo();
        info.setActivityImgId(R.mipmap.qrcode);
        info.setTitle(getResources().getString(R.string.text_scan_to_loaddown_app));
        advList.add(info);
        mAdManager = new AdManager(getActivity(),advList);
        mAdManager.setOverScreen(true);
        mAdManager.setPageTransformer(new DepthPageTransformer());
        mAdManager.setDialogCloseable(true);
        // The click listener does nothing, so tapping the image has no effect.
        mAdManager.setOnImageClickListener(new AdManager.OnImageClickListener() {
            @Override
            public void onImageClick(View view, AdInfo advertisement) {
            }
        });
        return view;
    }

    private void initView(View view) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        if (mUser != null){
            // The experience account name is matched case-insensitively and replaced by the
            // text_experience_account string. Any other account is shown as it is.
            tvName.setText("electrombiletest".equalsIgnoreCase(mUser.UserAccount)? getResources().getString(R.string.text_experience_account):mUser.UserAccount);
        }

        ListView lvItem = (ListView) view.findViewById(R.id.lv_item);
        // The title and image arrays are field initializers, so they are already set when
        // onCreateView calls this method.
        MainAdapter adapter = new MainAdapter(getContext(), title, imgs,mParamItem);
        lvItem.setAdapter(adapter);

        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (position){
                    case 0://设置
                        Intent intent = new Intent(getContext(), MainSettingActivity.class);
                        startActivity(intent);
                        break;
                    case 1://关于
                        Intent intent1 = new Intent(getContext(), AboutActivity.class);
                        startActivity(intent1);
                        break;
                    case 2://分享
                        // Opens the share dialog set up in onCreateView, then records a
                        // share-click event.
                        mAdManager.showAdDialog(-12);
                        UmengStatisticUtil.setUmengOnEvent(getActivity(),"VKShareAppClickEvent", "分享APP按钮点击事件");
                        break;

                }
            }
        });

        // 点击按钮退出
        view.findViewById(R.id.btn_login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengStatisticUtil.setUmengOnEvent(getContext(),"VKLogoutEvent", "退出登录事件");
                // Calls the user_logout action on component_user, then finishes all activities
                // through BaseActivity.finishAll and finishes this fragment's activity as well.
                CC.obtainBuilder("component_user")
                        .setActionName("user_logout")
                        .build()
                        .call();
                //finish all Activities
                BaseActivity.finishAll();
                getActivity().finish();
            }
        });

        mRlUsedHead = (RelativeLayout) view.findViewById(R.id.rl_used_head);
        mISpecilHead = (RelativeLayout) view.findViewById(R.id.i_specil_head);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);

        view.findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        //0：使用mRlUsedHead
        if (mParamItem != 0) {
            if (mParamItem == 1) {//使用mSpecilHeadLayout
                ImageView imageView = (ImageView) view.findViewById(cn.solbetix.base.R.id.head_iv_back);
                TextView textView = (TextView) view.findViewById(cn.solbetix.base.R.id.tv_title);
                mISpecilHead.setBackgroundColor(Color.parseColor("#1DBFC0"));
                imageView.setImageResource(cn.solbetix.base.R.mipmap.icon_return_white);
                textView.setTextColor(Color.parseColor("#ffffff"));
            }
            mRlUsedHead.setVisibility(View.GONE);
            mISpecilHead.setVisibility(View.VISIBLE);
            mTvTitle.setText(getString(R.string.text_more));
        }
    }

    /**
     * Index-aligned with imgs: position 0 is settings and position 1 is about.
     */
    int[] title = {R.string.text_setting, R.string.text_about};
    int[] imgs = {R.mipmap.icon_set, R.mipmap.icon_about};

    /**
     * Unboxes the value, so a null argument throws. Any value set after onCreateView does not
     * change the header already built.
     */
    public void setType(Integer integer) {
        this.mParamItem = integer.intValue();
    }

}
