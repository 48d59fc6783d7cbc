/*
 * Lists the fences of one device, keyed by IMEI, through FenceListViewModel. Its fence LiveData
 * refills a list the adapter shares and decides whether the add button shows. The list is
 * requested again on each onResume and after a successful delete, so changes made in other screens
 * appear on return. Tapping a circular fence opens FenceInfoActivity, the delete icon asks for
 * confirmation and sends DeleteOneKeyFenceRequest, and the add button opens FenceAddEditActivity
 * with a default fence at the device's position. Opening either map screen needs the stored
 * map-availability tip to be empty; otherwise that tip is shown.
 */
package cn.solbetix.fence.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.DeviceFence;
import cn.solbetix.base.bean.FenceBean;
import cn.solbetix.base.bean.MRegionModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.fence.R;
import cn.solbetix.fence.adapter.FenceListAdapter;
import cn.solbetix.fence.data.FenceRepository;
import cn.solbetix.fence.data.remote.DeleteOneKeyFenceRequest;
import cn.solbetix.fence.data.remote.request.DeleteFenceModel;
import cn.solbetix.fence.viewmodel.FenceListViewModel;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FenceListActivity extends BaseActivity {

    private Button            btnAddFence;
    private FenceListAdapter  mFenceListAdapter;
    private FenceListViewModel mFenceListViewModel;
    /**
     * Passed to the adapter when it is built, so updates must change this same list in place
     * rather than replace it.
     */
    private List<DeviceFence> mFenceList         = new ArrayList<>();

    private Device mDevice;
    /**
     * Taken from the Device when one is passed, otherwise from a long extra that defaults to 0;
     * every request and every new fence uses it.
     */
    private long   IMEI;

    private boolean flagFirst = true;

    /**
     * True when the saved is_map_available string is empty or absent. Any other saved text blocks
     * the map screens and is shown as the toast instead.
     */
    private boolean map_ok;
    private String str_available_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_list);
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("map_key_selected_device");
        if(mDevice == null){
            IMEI = intent.getLongExtra("map_key_selected_device_imei",0);
        }else {
            IMEI = mDevice.II;
        }

        str_available_tip = SPUtil.getString("is_map_available","");
        map_ok = TextUtils.isEmpty(str_available_tip);

        initView();
        addListener(R.id.rl_return, R.id.btn_safe_area_add);
        subscribeUI();
    }

    private void initView() {
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.fence_list_title);
        btnAddFence = (Button) findViewById(R.id.btn_safe_area_add);

        // Without a Device there is no position to centre a new fence on, so adding is hidden;
        // onClick relies on this when it reads mDevice.
        if (mDevice == null) {
            btnAddFence.setVisibility(View.GONE);
        } else {
            btnAddFence.setVisibility(View.VISIBLE);
        }

        RecyclerView mRvSafeAreaList = (RecyclerView) findViewById(R.id.rv_safe_area_list);
        mRvSafeAreaList.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        mFenceListAdapter = new FenceListAdapter(this, mFenceList);
        mRvSafeAreaList.setAdapter(mFenceListAdapter);

        mFenceListAdapter.setOnItemClickListener(new FenceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DeviceFence mDeviceFence) {//只支持圆形围栏
                // FenceType 1 is the only type these screens open; any other type gets a toast.
                if(mDeviceFence.FenceType != 1){
                    ToastHelper.showToast(getString(R.string.fence_supports_circular));
                    return;
                }

                if(map_ok){
                    Intent intent = new Intent(FenceListActivity.this, FenceInfoActivity.class);/*圆形围栏详情页*/
                    FenceBean fenceBean = new FenceBean();
                    // The bean is filled from the list entry, then given the IMEI and the current
                    // map type. Authorize travels as a separate extra for the info screen.
                    fenceBean.addParam(mDeviceFence);
                    fenceBean.IMEI = IMEI;
                    fenceBean.MapType = MultilingualUtil.getMapType();
                    intent.putExtra("fence_key_device_fence_digital", fenceBean);
                    intent.putExtra("Authorize",mDeviceFence.Authorize);
                    startActivity(intent);

                }else {
                    ToastHelper.showToast(str_available_tip);
                }
            }

            @Override
            public void onItemDeleteClick(DeviceFence mDeviceFence) {
                // Entries with Authorize 0 ignore the delete tap without any message.
                if (mDeviceFence.Authorize == 0) {//没有编辑删除权限
                    return;
                }
                //弹框提示删除
                new DialogSimple(FenceListActivity.this).setTitle(R.string.fence_delete_tips)
                  .setPositiveButton(null, new DialogSimple.OnClickListener() {
                      @Override
                      public void onClick() {
                          deleteFence(mDeviceFence);
                      }
                  })
                  .show();
            }
        });

    }

    public void showOrHideAddBtn(){
        // The button hides once the device has the most fences allowed, 50.
        if(mFenceList.size() >= 50){/*最大50个*/
            btnAddFence.setVisibility(View.GONE);
        }else {
            if (mDevice == null) {
                btnAddFence.setVisibility(View.GONE);
            } else {
                btnAddFence.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deleteFence(final DeviceFence mDeviceFence) {
        DeleteOneKeyFenceRequest mDeleteFenceRequest = new DeleteOneKeyFenceRequest();
        DeleteFenceModel model = new DeleteFenceModel();
        // The delete body holds only the IMEI and the fence id, serialized to JSON.
        model.IMEI = IMEI;
        model.FenceId = mDeviceFence.FenceId;
        mDeleteFenceRequest.addJsonParam(new Gson().toJson(model));


        // The loading dialog is dismissed on both the success path and the error path.
        mLoadingDialog.show();//删除围栏
        mDeleteFenceRequest.request()
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<BaseModel>() {
              @Override
              public void accept(BaseModel baseResponse) throws Exception {
                  mLoadingDialog.dismiss();
                  if (baseResponse.Code == 1) {
                      ToastHelper.showToast(FenceListActivity.this.getString(R.string.fence_delete_suc));
                      // A successful delete reloads the list, and its observer then refreshes the
                      // adapter and the add button.
                      mFenceListViewModel.getFenceList(Long.toString(IMEI));//刷新列表
                  } else {
                      ToastHelper.showToast(FenceListActivity.this.getString(R.string.fence_delete_fail));
                  }
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  mLoadingDialog.dismiss();
                  LogUtil.e(throwable.getMessage());
                  ToastHelper.showToast(FenceListActivity.this.getString(R.string.fence_delete_fail));
              }
          });
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up fences added, edited or deleted elsewhere.
        // mFenceListViewModel exists by this point because onCreate has already run subscribeUI.
        super.onResume();
        //刷新列表
        mFenceListViewModel.getFenceList(Long.toString(IMEI));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.btn_safe_area_add) {

            if(map_ok){
                Intent intent = new Intent(this, FenceAddEditActivity.class);
                FenceBean fenceBean = new FenceBean();
                // New fences start unnamed with the minimum radius of 200 m, which the editor
                // shows as slider step 0. They are centred on the device, longitude first and then
                // latitude.
                fenceBean.FenceName = "";
                fenceBean.IMEI = mDevice.II;
                MRegionModel regionModel = new MRegionModel();
                regionModel.SR = 200;
                regionModel.Center = new double[]{mDevice.LO, mDevice.LA};
                fenceBean.MRegion = regionModel;
                // OperateType 1012 gives the editor its add title; the editor recomputes the code
                // from FenceId when it builds the map.
                fenceBean.OperateType = 1012;
                fenceBean.MapType = MultilingualUtil.getMapType();
                intent.putExtra("fence_key_device_fence_digital", fenceBean);
                startActivity(intent);
            }else {
                ToastHelper.showToast(str_available_tip);
            }

        }
    }

    private void subscribeUI() {
        // The repository is handed to the view model through its Factory. Because the view model
        // outlives configuration changes, the observers below reattach to the same instance.
        mFenceListViewModel = ViewModelProviders.of(this, new FenceListViewModel.Factory(new FenceRepository()))
          .get(FenceListViewModel.class);

        mFenceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mFenceListViewModel.getFenceList(Long.toString(IMEI)).observe(this, new Observer<List<DeviceFence>>() {
            @Override
            public void onChanged(List<DeviceFence> fenceBeans) {
                // Clearing and refilling keeps the adapter's list reference valid. The add button
                // is rechecked against the new size before the adapter redraws.
                mFenceList.clear();
                mFenceList.addAll(fenceBeans);


                showOrHideAddBtn();

                mFenceListAdapter.notifyDataSetChanged();
            }
        });
    }
}
