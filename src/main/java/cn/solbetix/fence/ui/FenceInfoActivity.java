/*
 * Shows one circular fence read-only: its name is the title, and a map fragment comes from the map
 * component with OperateType 1011. When the Authorize extra is nonzero, an update button opens
 * FenceAddEditActivity with the same bean switched to 1013. A RESULT_OK from there closes this
 * screen too.
 */
package cn.solbetix.fence.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.FenceBean;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.fence.R;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class FenceInfoActivity extends BaseActivity {

    private FenceBean mFenceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_info);
        // initView must run first because it reads mFenceBean from the intent, which getMapView
        // then passes to the map component.
        initView();
        getMapView();
        addListener(R.id.rl_return, R.id.btn_safe_area_update);
    }

    private void initView() {
        Intent intent = getIntent();
        mFenceBean = intent.getParcelableExtra("fence_key_device_fence_digital");
        LogUtil.e("fenceinfo-1- " + mFenceBean.toString());
        // A missing extra reads as 0, which hides the update button.
        int Authorize = intent.getIntExtra("Authorize",0);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(mFenceBean.FenceName);
        Button mBtnSafeAreaUpdate = (Button) findViewById(R.id.btn_safe_area_update);

        /**
         * 0 没有权限
         */
        if (Authorize==0){
            mBtnSafeAreaUpdate.setVisibility(View.GONE);
        }
    }

    private void getMapView() {
        mFenceBean.OperateType = 1011;
        CC cc = CC.obtainBuilder("component_map")
          .setActionName("map_get_fance_map_fragment")
          .addParam("fence_key_device_fence_digital", mFenceBean)
          .build();
        CCResult ccResult = cc.call();
        Fragment mMapFragment = ccResult.getDataItem("map_key_fence_fragment");
        getSupportFragmentManager().beginTransaction().add(R.id.fl_map_container, mMapFragment).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.btn_safe_area_update) {
            Intent intent = new Intent(this, FenceAddEditActivity.class);/*修改圆形围栏-跳转*/
            mFenceBean.OperateType = 1013;
            intent.putExtra("fence_key_device_fence_digital", mFenceBean);
            startActivityForResult(intent, 626);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted here; the only screen started for a result is the editor,
        // which returns RESULT_OK after a save.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
