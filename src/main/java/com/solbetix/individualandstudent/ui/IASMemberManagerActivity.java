/*
 * Lists the family members of one device, shows the device's avatar, name and SIM text, and opens
 * the member detail and add-member screens. onCreate reads the device and binds views, then builds
 * the adapter over mFamilyList, then starts the loads, and attaches the item listener last because
 * it needs that adapter. A single Observer rebuilds mFamilyList from each loaded list and puts a
 * placeholder main guardian in front when needed. It is reused for reloads after an add, or when
 * the detail page sets the static refresh flag. A second static flag stops a quick double tap from
 * opening two detail pages.
 */
package com.solbetix.individualandstudent.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.UserUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.solbetix.individualandstudent.R;
import com.solbetix.individualandstudent.adapter.MemberManagerAdapter;
import com.solbetix.individualandstudent.data.IndividualAndStudentRepository;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.interfaces.OnAdapterItemClickLisener;
import com.solbetix.individualandstudent.util.DestroyActivityUtil;
import com.solbetix.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

import java.util.ArrayList;

/**
 * 成员管理页面
 */

public class IASMemberManagerActivity extends BaseActivity {
    private RecyclerView rv_member_manager;
    private Button btn_add_member;
    private TextView tv_device_name;
    private TextView tv_device_sim_num;
    private ImageView iv_avator_of_device;
    private Device mDevice;
    private MemberManagerAdapter managerAdapter;
    private IndividualAndStudentInfoViewModel infoViewModel;
    private Observer<ArrayList<FamilyModel>> mFamilyListObserver;
    /**
     * This one list object is given to the adapter, refreshed through notifyDataChanged and sent
     * to child screens. It is cleared and refilled, never replaced.
     */
    private ArrayList<FamilyModel> mFamilyList = new ArrayList<>();
    /**
     * Set when a click starts opening the detail page. It is cleared by that page's onDestroy and
     * by onActivityResult here, and while it is true, clicks are ignored.
     */
    public static boolean isJumpToMemberInfoActivity;
    /**
     * Set by the detail page after a name or phone change; onResume uses it up and reloads the
     * list.
     */
    public static boolean isNeedRefreshFamilyMemberList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_member);
        initView();
        addListener(R.id.rl_return, R.id.btn_add_member);
        initData();
        subscribeUI();
        // Must run after initData, which creates the adapter that this listener is attached to.
        initListen();
    }

    private void initListen() {
        managerAdapter.setOnItemClickLitener(new OnAdapterItemClickLisener() {
            @Override
            public void onAdapterItemClick(View view, int position) {
                if (isJumpToMemberInfoActivity) {
                    return;
                }
                isJumpToMemberInfoActivity = true;
                if (mFamilyList.size() <= 0) {
                    return;
                }
                FamilyModel clickFamily = mFamilyList.get(position);
                // The first matching check wins. An agent gets 99. A company user whose account
                // equals the first member's Tel gets 1. An isIMEI user gets 2. A company user
                // matching the clicked non-first member's Tel gets 3. Anyone else gets 4. For 99,
                // 1 and 2, only row 0 is the user's own entry. Example: a company account matching
                // row 2's Tel but not row 0's gets role 3 with isYourself true.
                int mOperateRole = 4;
                boolean isYourselfDevice = false;
                if (UserUtil.isAgent(mUser)) {
                    mOperateRole = 99;
                    if (position == 0) {
                        isYourselfDevice = true;
                    }
                } else if (UserUtil.isCom(mUser) && (mUser.UserAccount.equals(mFamilyList.get(0).Tel))) {
                    mOperateRole = 1;
                    if (position == 0) {
                        isYourselfDevice = true;
                    }
                } else if (UserUtil.isIMEI(mUser)) {
                    mOperateRole = 2;
                    if (position == 0) {
                        isYourselfDevice = true;
                    }
                } else if (UserUtil.isCom(mUser) && (position != 0 && mUser.UserAccount.equals(clickFamily.Tel))) {
                    mOperateRole = 3;
                    isYourselfDevice = true;
                } else if (UserUtil.isCom(mUser)) {
                    // other members of a company account keep the normal role
                }
                if (mOperateRole == 1 && isYourselfDevice) {
                    DestroyActivityUtil.addDestoryActivity(IASMemberManagerActivity.this, "IASMemberManagerActivity");
                } else if (mOperateRole == 3) {
                    DestroyActivityUtil.addDestoryActivity(IASMemberManagerActivity.this, "IASMemberManagerActivity");
                }
                Intent intent = new Intent(IASMemberManagerActivity.this, IASMemberInfoActivity.class);
                intent.putExtra("mFamilyList", mFamilyList);
                intent.putExtra("mFamilyIndex", position);
                intent.putExtra("mOperateRole", mOperateRole);
                intent.putExtra("isYourself", isYourselfDevice);
                intent.putExtra("map_key_selected_device", mDevice);
                // Request 117 has no branch in onActivityResult, but any returning child clears
                // the click guard there.
                startActivityForResult(intent, 117);
            }

            @Override
            public void onAdapterItemLongClick(View view, int position) {
            }
        });
    }

    private void subscribeUI() {
        infoViewModel = ViewModelProviders.of(this,
                new IndividualAndStudentInfoViewModel.Factory(new IndividualAndStudentRepository()))
                .get(IndividualAndStudentInfoViewModel.class);
        // Only the family list observer dismisses this dialog.
        mLoadingDialog.show();
        // The head image is fetched only when HPU is empty, since initData already loaded HPU
        // otherwise. An empty url keeps the type icon set in initData.
        if (TextUtils.isEmpty(mDevice.HPU)) {
            infoViewModel.getDeviceHead(mDevice.II).observe(this, new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.get().loadIntoCircle(IASMemberManagerActivity.this, url, iv_avator_of_device);
                    }
                }
            });
        }

        // Asks component_device for device info on the main thread. On success, a non-empty TMB
        // from the returned device becomes the SIM text.
        CC.obtainBuilder("component_device")  //设置需要调用的组件名
                .setActionName("device_get_device_info_by_imei")
                .addParam("map_key_selected_device", mDevice)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    Device device = result.getDataItem("map_key_selected_device");
                    if (!TextUtils.isEmpty(device.TMB)) {
                        tv_device_sim_num.setText(device.TMB);
                    }
                }
            }
        });


        mFamilyListObserver = new Observer<ArrayList<FamilyModel>>() {
            @Override
            public void onChanged(ArrayList<FamilyModel> familyList) {
                mFamilyList.clear();

                // If the first loaded entry's Sort is not 1, a placeholder main guardian with Sort
                // 1 goes in front. Example: three loaded members with no Sort 1 head give four
                // rows.
                if (familyList != null && familyList.size() > 0) {
                    //添加第一个成员
                    if (familyList.get(0).Sort != 1) {
                        FamilyModel familyModel = new FamilyModel();
                        familyModel.Sort = 1;
                        familyModel.Name = getResources().getString(R.string.text_main_guardian);
                        mFamilyList.add(familyModel);
                    }
                    // For non-company users, a first member named exactly like the device's II
                    // value is renamed main guardian, which changes the loaded object itself.
                    String name = familyList.get(0).Name;
                    if (!UserUtil.isCom(mUser) && !TextUtils.isEmpty(name) && name.equals(String.valueOf(mDevice.II))) {
                        familyList.get(0).Name = getString(R.string.text_main_guardian);
                    }
                    mFamilyList.addAll(familyList);
                    // Six rows, counting any placeholder, hide the add button. Example: five
                    // loaded rows plus a placeholder make six, so the button is hidden.
                    if (mFamilyList.size() >= 6) {
                        btn_add_member.setVisibility(View.GONE);
                    } else {
                        btn_add_member.setVisibility(View.VISIBLE);
                    }
                } else {
                    //手机用户添加一个主监护人
                    if (!UserUtil.isCom(mUser)) {
                        FamilyModel familyModel = new FamilyModel();
                        familyModel.Sort = 1;
                        familyModel.Name = getString(R.string.text_main_guardian);
                        mFamilyList.add(familyModel);
                    }
                }
                managerAdapter.notifyDataChanged(mFamilyList);
                mLoadingDialog.dismiss();
            }
        };
        // First load; later reloads attach this same observer again.
        infoViewModel.getFamilyMemberList(mDevice.II, mUser.UserId).observe(this, mFamilyListObserver);
    }

    private void initData() {
        // Without HPU, the avatar is a built-in image picked by Icon category, and unknown values
        // get the generic image.
        if (mDevice.HPU == null || mDevice.HPU.isEmpty()) {
            String icon = mDevice.Icon;
            switch (icon) {
                case "student":
                case "youngpeople":
                case "oldman":
                case "people":
                case "police":
                case "baby":
                case "card":
                case "thief":
                    iv_avator_of_device.setImageResource(R.drawable.head_type_people);
                    break;
                case "electricbicycle":
                case "policemotorcycle":
                case "motorcycle":
                    iv_avator_of_device.setImageResource(R.drawable.head_type_electricvehicle);
                    break;
                case "car":
                case "truck":
                case "machineshoptruck":
                case "policecar":
                case "policeCarCD":
                    iv_avator_of_device.setImageResource(R.drawable.head_type_car);
                    break;
                default:
                    iv_avator_of_device.setImageResource(R.drawable.head_type_other);
                    break;
            }
        } else {
            ImageLoader.get().loadIntoCircle(this, mDevice.HPU, iv_avator_of_device);
        }
        managerAdapter = new MemberManagerAdapter(this, mFamilyList);
        rv_member_manager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_member_manager.setAdapter(managerAdapter);
    }

    private void initView() {
        // The device comes only from this extra and is read before anything else uses mDevice.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.ias_member_manager));
        iv_avator_of_device = (ImageView) findViewById(R.id.iv_avator_of_device);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_sim_num = (TextView) findViewById(R.id.tv_device_sim_num);
        rv_member_manager = (RecyclerView) findViewById(R.id.rv_member_manager);
        btn_add_member = (Button) findViewById(R.id.btn_add_member);
        // The name is TN, or II as text when TN is empty or the literal "null".
        if (TextUtils.isEmpty(mDevice.TN) || "null".equals(mDevice.TN)) {
            tv_device_name.setText(mDevice.II + "");
        } else {
            tv_device_name.setText(mDevice.TN);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_return == v.getId()) {
            finish();
        } else if (R.id.btn_add_member == v.getId()) {
            Intent intent = new Intent(this, IASAddMemberDialogActivity.class);
            intent.putExtra("map_key_selected_device", mDevice);
            intent.putExtra("terName", tv_device_name.getText().toString());
            intent.putExtra("mFamilyList", mFamilyList);
            // A result of 116 for request 115 triggers a reload in onActivityResult.
            startActivityForResult(intent, 115);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any returning child, whatever the request code.
        isJumpToMemberInfoActivity = false;
        if (116 == resultCode && 115 == requestCode) {
            infoViewModel.getFamilyMemberList(mDevice.II, mUser.UserId).observe(this, mFamilyListObserver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedRefreshFamilyMemberList) {
            // The flag is reset before reloading, so one change causes one reload.
            isNeedRefreshFamilyMemberList = false;
            infoViewModel.getFamilyMemberList(mDevice.II, mUser.UserId).observe(this, mFamilyListObserver);
        }
    }
}
