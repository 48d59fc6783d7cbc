/*
 * Lets the user rename a device. The device model arrives as the "device_info" Parcelable extra,
 * its TN value pre-fills an edit field, and the save button sends the trimmed text through
 * DeviceInfoViewModel.saveDeviceInfo with the "TN" key. onCreate stores the original TN in
 * mSavedName before any edit, then builds the views, registers clicks, and creates the view model
 * and result observer that onClick relies on. A reply with Code 1 returns RESULT_OK and closes the
 * screen; any other code only shows the server message.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.device.R;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.DeviceInfoModel;
import cn.solbetix.device.viewmodel.DeviceInfoViewModel;

public class DeviceNameEditActivity extends BaseActivity {
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private EditText mEtDeviceName;
    private ImageView mIvDeviceNameClean;
    private DeviceInfoModel mDeviceInfoModel;
    /**
     * Created once in subscribeUI and reused for every save request. It shows the reply message
     * and closes the screen only on Code 1.
     */
    private Observer<BaseModel> mObserver;
    /**
     * Original TN, kept separately because a save overwrites mDeviceInfoModel.TN before the reply
     * arrives.
     */
    private String mSavedName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_name_edit);

        mDeviceInfoModel = getIntent().getParcelableExtra("device_info");
        mSavedName = mDeviceInfoModel.TN;

        initView();
        addListener(R.id.rl_return, R.id.iv_device_name_clean,
                R.id.tv_clear_msg);

        subscribeUI();
    }

    private void initView() {
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_name_title);
        ((TextView) findViewById(R.id.tv_cancel)).setVisibility(View.VISIBLE);
        TextView tvSave = findViewById(R.id.tv_clear_msg);
        tvSave.setText(R.string.device_save);
        tvSave.setVisibility(View.VISIBLE);

        mEtDeviceName = findViewById(R.id.et_device_name);
        // A null TN is shown as an empty field.
        String deviceName=mDeviceInfoModel.TN==null?"":mDeviceInfoModel.TN;
        // Longer names are cut to their first 32 chars for display; for example, a 40-char TN
        // shows only chars 0 to 31.
        if (deviceName.length() > 32) {
            deviceName = deviceName.substring(0, 32);
        }
         mEtDeviceName.setText(deviceName);
        // Puts the cursor after the last character.
        mEtDeviceName.setSelection(deviceName.length());

        mIvDeviceNameClean = findViewById(R.id.iv_device_name_clean);
        // This watcher is added after setText, so the pre-filled text does not change the clean
        // icon's visibility. Only later edits do: the icon shows for any non-empty text and hides
        // when the field is empty.
        mEtDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mIvDeviceNameClean.setVisibility(View.VISIBLE);
                } else {
                    mIvDeviceNameClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void subscribeUI() {
        DeviceInfoViewModel.Factory factory = new DeviceInfoViewModel.Factory(new DeviceRepository());
        mDeviceInfoViewModel = ViewModelProviders.of(this, factory).get(DeviceInfoViewModel.class);
        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    // mLoadingDialog comes from BaseActivity, and the view model's loading flag
                    // shows and dismisses it around a request.
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel model) {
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
            // Surrounding spaces are dropped before the checks and the save, so an entry of only
            // spaces counts as empty.
            String terName = mEtDeviceName.getText().toString().trim();
            if (terName.isEmpty()) {
                ToastHelper.showToast(getString(R.string.device_name_tips));
                return;
            }

            // An unchanged name skips the request: a TN of "Car 1" and an entry of "  Car 1 " trim
            // to equal text and just close the screen. A null original TN always leads to a
            // request.
            if (mSavedName!=null&&mSavedName.equals(terName)) {
                finish();
                return;
            }

            // The model is changed before the request is sent, so it holds the new name even if
            // the reply has a Code other than 1.
            mDeviceInfoModel.TN = terName;
            mDeviceInfoViewModel.saveDeviceInfo(mDeviceInfoModel, "TN")
                    .observe(this, mObserver);


            // 友盟统计代码
            UmengStatisticUtil.setUmengOnEvent(this,"VKChangeTerNickNameEvent","修改昵称事件-更改并保存了");

        }else if (id == R.id.iv_device_name_clean) {
            // Clearing the text fires the watcher, which then hides the clean icon.
            mEtDeviceName.setText("");
        }
    }
}
