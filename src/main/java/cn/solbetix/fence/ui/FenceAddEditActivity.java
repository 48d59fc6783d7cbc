/*
 * Creates or edits a circular fence held in one FenceBean from the intent, and every control on
 * the screen updates that bean in place. The bean goes to a map component that returns the map
 * fragment, and each radius change or searched address is pushed back to a dynamic map component
 * so the preview redraws. A radius slider, a name field and a slide-down group of alarm types feed
 * the bean. Saving serializes it as JSON for EditFenceRequest and closes the screen with RESULT_OK
 * once the server returns Code 1.
 */
package cn.solbetix.fence.ui;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Address;
import cn.solbetix.base.bean.FenceBean;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.fence.R;
import cn.solbetix.fence.data.remote.EditFenceRequest;
import cn.solbetix.fence.data.remote.model.AddOrEditFenceTempModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class FenceAddEditActivity extends BaseActivity {

    /**
     * Bean shared with the map components; the slider and the address search change its MRegion
     * directly before each refresh call.
     */
    private FenceBean mFenceBean;

    private EditText mEtMemberName;
    private TextView mTvAddFenceDeviceCurrentType ;
    private RadioGroup mPvTypeSelected;

    /**
     * Alarm type picked in the radio group: 0, 1 and any other value map to the three type strings
     * and radio buttons. The default 2 is replaced in onCreate by the bean's own value, and the
     * choice is written back into the bean only in saveFence.
     */
    private int AlarmType    = 2;
    /**
     * True while the radio group is slid up out of view; the toggle in onClick reads it to choose
     * the direction of the next slide.
     */
    private boolean isCloseFourButtonArea = true;
    /**
     * Set by mAnimatorListener while a toggle animation runs, so repeated taps cannot stack
     * offsets.
     */
    private boolean isAnim                = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_add_edit);
        mFenceBean = getIntent().getParcelableExtra("fence_key_device_fence_digital");
        AlarmType = mFenceBean.AlarmType;
        // initView runs before getMapView, so the title reads OperateType as it arrived in the
        // intent; getMapView recomputes it from FenceId only afterwards.
        initView();
        getMapView();
        addListener(R.id.rl_return, R.id.iv_head_right,R.id.tv_add_fence_device_current_type,R.id.iv_arrow, R.id.btn_safe_area_save);
    }

    private void initView() {
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        if (mFenceBean.OperateType == 1012) {
            mTvTitle.setText(R.string.fence_add_title);
        } else {
            mTvTitle.setText(R.string.fence_edit_title);
        }

        ImageView ivRight = (ImageView) findViewById(R.id.iv_head_right);
        ivRight.setVisibility(View.VISIBLE);
        if (type == 2) {
            ivRight.setImageResource(R.mipmap.nav_icon_search_white); //白色搜索按钮
        }

        mEtMemberName = (EditText) findViewById(R.id.et_member_name);
        SeekBar sbAddFence = (SeekBar) findViewById(R.id.sb_add_fence);
        final TextView tv_add_fence_radius = (TextView) findViewById(R.id.tv_add_fence_radius);
        mTvAddFenceDeviceCurrentType = (TextView) findViewById(R.id.tv_add_fence_device_current_type);

        // The slider has 800 steps above a 200 m floor, so radii run from 200 to 1000 m; a stored
        // radius of 500 puts the thumb at step 300.
        sbAddFence.setMax(800);


        if (mFenceBean != null && !TextUtils.isEmpty(mFenceBean.FenceName)) {

            mEtMemberName.setText(mFenceBean.FenceName);
            mEtMemberName.setSelection(mFenceBean.FenceName.length());

            // The progress is set before the change listener is attached below, so filling in the
            // saved radius sends no refresh to the map component.
            int progress = mFenceBean.MRegion.SR;
            sbAddFence.setProgress(progress - 200);
            tv_add_fence_radius.setText(progress + getString(R.string.fence_unit_meter));

            int type;
            // Uses the same mapping as the radio group below: 0 gives the first type text, 1 the
            // second, and any other value the third.
            switch (mFenceBean.AlarmType) {
                case 0: {//3h
                    type = R.string.text_add_fence_type1;
                    break;
                }
                case 1: {//1天
                    type = R.string.text_add_fence_type2;
                    break;
                }

                default:
                    type = R.string.text_add_fence_type3;
                    break;
            }

            mTvAddFenceDeviceCurrentType.setText(type);
        }

        sbAddFence.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Converts slider steps back to meters, so step 0 gives 200 and step 800 gives
                // 1000. The value is stored in the bean before the map is asked to redraw with it.
                int progress = i + 200;
                tv_add_fence_radius.setText(progress + getString(R.string.fence_unit_meter));
                mFenceBean.MRegion.SR = progress;
                CC.obtainBuilder("component_dynamic_fence_map").setActionName("dynamic_fence_map_refresh_progress")
                  .addParam("fence_key_device_fence_digital", mFenceBean).build().call();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mPvTypeSelected = (RadioGroup) findViewById(R.id.pv_type_selected);
        // The first radio button is checked before the change listener is set, so this runs no
        // collapse animation and does not rewrite AlarmType.
        switch (AlarmType) {
            case 0:
                RadioButton rb3H = (RadioButton) findViewById(R.id.radiobutton_3_hours);
                rb3H.setChecked(true);
                break;
            case 1:
                RadioButton rb1D = (RadioButton) findViewById(R.id.radiobutton_1_day);
                rb1D.setChecked(true);
                break;
            default:
                RadioButton rb7D = (RadioButton) findViewById(R.id.radiobutton_7_day);
                rb7D.setChecked(true);
                break;
        }

        mPvTypeSelected.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radiobutton_3_hours) {
                    AlarmType = 0;
                    mTvAddFenceDeviceCurrentType.setText(R.string.text_add_fence_type1);
                } else if (i == R.id.radiobutton_1_day) {
                    AlarmType = 1;
                    mTvAddFenceDeviceCurrentType.setText(R.string.text_add_fence_type2);
                } else if (i == R.id.radiobutton_7_day) {
                    AlarmType = 2;
                    mTvAddFenceDeviceCurrentType.setText(R.string.text_add_fence_type3);
                }

                // Picking a type also slides the group up by its own height, which leaves it
                // visible but moved out of view.
                isCloseFourButtonArea = true;
                mPvTypeSelected.animate().yBy(-mPvTypeSelected.getHeight());
            }
        });


        // Posted so it runs after layout, when getHeight returns the real height; during onCreate
        // the height is still 0 and the group would not move. The screen therefore starts with the
        // group hidden.
        mPvTypeSelected.post(new Runnable() {
            @Override
            public void run() {
                isCloseFourButtonArea = true;
                mPvTypeSelected.animate().yBy(-mPvTypeSelected.getHeight());
            }
        });

    }



    private void getMapView() {
        // A FenceId of 0 marks a fence not yet saved and gives the add code 1012; any other id
        // gives the edit code 1013. The bean carries this code to the map component and to the
        // analytics choice in onClick.
        if (mFenceBean.FenceId == 0) {
            mFenceBean.OperateType = 1012;
        } else {
            mFenceBean.OperateType = 1013;
        }

        CC cc = CC.obtainBuilder("component_map")
                .setActionName("map_get_fance_map_fragment")
                .addParam("fence_key_device_fence_digital", mFenceBean)
                .build();
        // call() is synchronous, so the fragment is read straight from the result and attached to
        // fl_map_container in the same pass.
        CCResult ccResult = cc.call();
        Fragment mMapFragment = ccResult.getDataItem("map_key_fence_fragment");

        getSupportFragmentManager().beginTransaction().add(R.id.fl_map_container, mMapFragment).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.btn_safe_area_save) {
            // The trimmed name is used both for the empty check and as the saved value, so a name
            // made only of spaces is rejected.
            String userName = mEtMemberName.getText().toString().trim();
            if (userName.isEmpty()) {
                ToastHelper.showToast(getString(R.string.fence_null_name_tip));
                return;
            }
            // 友盟统计 保存安全围栏
            if (mFenceBean.OperateType == 1012){
                UmengStatisticUtil.setUmengOnEvent(this, "VKAddSafeAreaEvent",
                        "添加页保存围栏事件-点击保存");
            }else {
                UmengStatisticUtil.setUmengOnEvent(this, "VKEditorSafeAreaEvent",
                        "编辑页保存围栏事件-点击保存");
            }
            saveFence(userName);
        } else if (id == R.id.iv_head_right) { // 搜索
            Intent intent = new Intent(this, AddressSearchActivity.class);
            // Request code 101 is the one onActivityResult matches to take the chosen address.
            startActivityForResult(intent, 101);
        } else if (id == R.id.tv_add_fence_device_current_type || id == R.id.iv_arrow) {

            // Taps during a running slide are ignored, so the group's offset always moves in whole
            // heights.
            if (isAnim) {
                return;
            }

            if (isCloseFourButtonArea) {
                // Opening makes the group visible and slides it down by its height, and closing
                // slides it back up. Both attach mAnimatorListener so isAnim tracks the animation.
                mPvTypeSelected.setVisibility(View.VISIBLE);
                isCloseFourButtonArea = false;
                mPvTypeSelected.animate().yBy(mPvTypeSelected.getHeight()).setListener(mAnimatorListener);
            } else {
                isCloseFourButtonArea = true;
                mPvTypeSelected.animate().yBy(-mPvTypeSelected.getHeight()).setListener(mAnimatorListener);
            }


        }
    }

    Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            isAnim = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            isAnim = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private void saveFence(String mFenceName) {

        EditFenceRequest mRequest = new EditFenceRequest();

        AddOrEditFenceTempModel model = new AddOrEditFenceTempModel();
        // The name and alarm type reach the bean only here; until this point they live in the text
        // field and in AlarmType.
        mFenceBean.FenceName = mFenceName;
        mFenceBean.AlarmType = AlarmType;
        model.addParam(mFenceBean);
        mRequest.addJsonParam(new Gson().toJson(model));

        mRequest.request()
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<BaseModel>() {
              @Override
              public void accept(BaseModel baseResponse) throws Exception {
                  // Only Code 1 closes the screen with RESULT_OK. Any other code leaves it open
                  // with no message, while a thrown error shows the failure toast.
                  if (baseResponse.Code == 1) {
                      setResult(RESULT_OK);
                      finish();
                  }
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  ToastHelper.showToast(FenceAddEditActivity.this.getString(R.string.toast_add_fence_fail));
              }
          });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == RESULT_OK) {
            Address address = data.getParcelableExtra("address");

            // Longitude is stored first, the same order the list screen uses when it builds a new
            // fence from the device position.
            double[] centers = new double[]{address.longitude, address.latitude};

            mFenceBean.MRegion.Center = centers;

            // The refresh is posted through the name field's view onto the UI queue, so it runs
            // after this callback returns rather than inside it.
            mEtMemberName.post(new Runnable() {
                @Override
                public void run() {
                    CC.obtainBuilder("component_dynamic_fence_map").setActionName("dynamic_fence_map_refresh_progress")
                      .addParam("fence_key_device_fence_digital", mFenceBean).build().call();
                }
            });
        }
    }
}
