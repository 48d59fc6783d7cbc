/*
 * Edits a device's remark (RK). The model from the "device_info" extra pre-fills the field, and
 * save sends the trimmed text through DeviceInfoViewModel.saveCarInfo with the "Remark" key.
 * mSavedRemark holds the original RK, so an unchanged entry closes the screen without a request.
 * The view model and result observer are created in subscribeUI after the views are built, and
 * onClick uses them. A reply with Code 1 sets RESULT_OK and finishes; other codes only show the
 * reply message.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.device.R;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.DeviceInfoModel;
import cn.solbetix.device.viewmodel.DeviceInfoViewModel;

public class DeviceRemarkActivity extends BaseActivity {
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private EditText mEtDeviceName;
    private ImageView mIvDeviceNameClean;
    private DeviceInfoModel mDeviceInfoModel;
    private Observer<BaseModel> mObserver;
    /**
     * Original RK, captured before a save overwrites the model's RK.
     */
    private String mSavedRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_remark_edit);

        mDeviceInfoModel = getIntent().getParcelableExtra("device_info");
        mSavedRemark = mDeviceInfoModel.RK;
        initView();
        // Only return and save get click handling here; no listener is registered for the clean
        // icon.
        addListener(R.id.rl_return, R.id.tv_clear_msg);

        subscribeUI();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_info_device_remark);
        TextView tvSave = findViewById(R.id.tv_clear_msg);
        tvSave.setText(R.string.device_save);
        tvSave.setVisibility(View.VISIBLE);

        mIvDeviceNameClean = findViewById(R.id.iv_device_name_clean);
        mEtDeviceName = findViewById(R.id.et_device_name);
        // A null RK leaves the field empty.
        if (mDeviceInfoModel.RK != null) {
            // The length check and the cut are both on the trimmed RK; a
            // trimmed text over 120 chars is cut to 120.
            if (mDeviceInfoModel.RK.trim().length() <= 120) {
                mEtDeviceName.setText(mDeviceInfoModel.RK.trim());
                mEtDeviceName.setSelection(mDeviceInfoModel.RK.trim().length());
            }else {
                mEtDeviceName.setText(mDeviceInfoModel.RK.trim().substring(0,120));
                // Places the cursor after the last kept character, which is position 120 in this
                // branch.
                mEtDeviceName.setSelection(mDeviceInfoModel.RK.trim().substring(0,120).length());
            }

        }

    }

    private void subscribeUI() {
        DeviceInfoViewModel.Factory factory = new DeviceInfoViewModel.Factory(new DeviceRepository());
        mDeviceInfoViewModel = ViewModelProviders.of(this, factory).get(DeviceInfoViewModel.class);
        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel model) {
                // Shows the server message for every reply, whether or not it succeeded.
                ToastHelper.showToast(model.Message);
                if (model.Code == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_clear_msg) {
            // The trimmed entry is both the value checked and the value sent; input of only spaces
            // shows the tip and keeps the screen open.
            String remark = mEtDeviceName.getText().toString().trim();
            if (remark.isEmpty()) {
                ToastHelper.showToast(getString(R.string.device_vin_tips));
                return;
            }
            // Compares against the untrimmed original, so an RK of " note " and an entry of "note"
            // differ and a request is sent.
            if (mSavedRemark != null && remark.equals(mSavedRemark)) {
                finish();
                return;
            }

            // From here on the model carries the new remark, whatever the reply says.
            mDeviceInfoModel.RK = remark;
            mDeviceInfoViewModel.saveCarInfo(mDeviceInfoModel, "Remark")
                    .observe(this, mObserver);
        }
    }
}
