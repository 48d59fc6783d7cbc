/*
 * Edits a device's traffic card number (TMB). The model from the "device_info" extra pre-fills the
 * field with the trimmed value. Save first checks that the text is 2 to 20 digits, then sends it
 * through DeviceInfoViewModel.saveDeviceInfo with the "TerMobile" key. onCreate must run initData
 * before initView, because initView reads the mobile field that initData fills. A reply with Code
 * 1 sets RESULT_OK and closes the screen; unlike the other edit screens, this observer shows no
 * message.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceTraficCardEditActivity extends BaseActivity {

    private DeviceInfoViewModel mDeviceInfoViewModel;
    /**
     * Original TMB, kept for the unchanged-value check and not updated on save.
     */
    private String mobile;
    private int IMEI;
    private EditText mEtDeviceName;
    private ImageView mIvDeviceNameClean;
    private DeviceInfoModel mDeviceInfoModel;
    private Observer<BaseModel> observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_traffic_card_edit);

        initData();
        initView();
        addListener(R.id.rl_return, R.id.iv_device_traffic_card_clean,
                R.id.tv_clear_msg);

        subscribeUI();
    }

    private void initData() {
        mDeviceInfoModel = getIntent().getParcelableExtra("device_info");
        mobile= mDeviceInfoModel.TMB;
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_return == v.getId()) {
            finish();
        } else if (R.id.iv_device_traffic_card_clean == v.getId()) {
            mEtDeviceName.setText("");
        } else if (R.id.tv_clear_msg == v.getId()) {
            //保存
            if (isNumberAndElevenNum(mEtDeviceName.getText().toString())) {
               // 判断是否更改

                if (mobile!=null&&mobile.equals(mEtDeviceName.getText().toString())) {
                    //与初次一样，不做请求
                    finish();
                    return;
                }

                // The check above compares the raw field text with the untrimmed TMB. A TMB of "
                // 123 " is shown as "123", so saving that unchanged "123" still sends a request.
                // The raw text is also what gets stored and sent.
                mDeviceInfoModel.TMB = mEtDeviceName.getText().toString();
                // Results go to the shared observer created in subscribeUI, so subscribeUI must
                // have run before any save click.
                mDeviceInfoViewModel.saveDeviceInfo(mDeviceInfoModel, "TerMobile").observe(this, observer);

                // 友盟统计代码
                UmengStatisticUtil.setUmengOnEvent(this,"VKChangeTerCardEvent","修改流量卡号事件-更改并保存了");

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

        observer = new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel model) {
                // A null reply is ignored, and any Code other than 1 keeps the screen open with no
                // feedback.
                if (model != null) {
                    //获取成功
                    if (model.Code == 1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        };
    }

    private void initView() {
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_info_traffic_card_num);
        ((TextView) findViewById(R.id.tv_cancel)).setVisibility(View.VISIBLE);
        TextView tvSave = findViewById(R.id.tv_clear_msg);
        tvSave.setText(R.string.device_save);
        tvSave.setVisibility(View.VISIBLE);

        mEtDeviceName = findViewById(R.id.et_device_traffic_card);
        mIvDeviceNameClean = findViewById(R.id.iv_device_traffic_card_clean);
        // mobile comes straight from TMB, so a null TMB is treated as an empty field.
        if (mobile != null && mobile.trim().length()>0) {
            // When a number is pre-filled, the clean icon is shown directly, because the watcher
            // added below is not attached yet.
            mIvDeviceNameClean.setVisibility(View.VISIBLE);
            mEtDeviceName.setText(mobile.trim());
            mEtDeviceName.setSelection(mobile.trim().length());
        }else {
            mIvDeviceNameClean.setVisibility(View.GONE);
        }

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

    @Override
    protected void onDestroy() {
        if (mEtDeviceName != null) {
            mEtDeviceName.addTextChangedListener(null);
        }
        super.onDestroy();
    }

    /**
     * 是否为2到20位数字
     */
    public boolean isNumberAndElevenNum(String value) {
        // Length is checked first and failures get a toast; for example, "7" (length 1) or any
        // 21-char value fails here.
        if (TextUtils.isEmpty(value) || value.length() < 2 || value.length() > 20) {
            ToastHelper.showToast(getString(R.string.toast_please_input_11_mobile_number));
            return false;
        } else {
            // [0-9]* with matches() requires every character to be a digit: "13800138000" passes,
            // while "12a4" returns false with no toast.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNumber = pattern.matcher(value);
            return isNumber.matches();
        }
    }
}
