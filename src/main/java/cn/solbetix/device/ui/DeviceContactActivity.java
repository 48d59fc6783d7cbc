/*
 * Lets the user edit one text value of a device passed in the "device_info" extra, with the value
 * picked by the "modify_item" extra matching one of three title strings. onCreate keeps the
 * starting values, initView sets up one editor for the chosen value, and subscribeUI builds the
 * view model and the result observer that onClick needs. Saving sends the whole model to the view
 * model under a key for that value; a reply with Code 1 returns RESULT_OK and closes the screen,
 * and any other reply only shows its message. Unchanged text closes without a request.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/*
 * Device info customer name, car plate, contact number
 */
public class DeviceContactActivity extends BaseActivity {

	private EditText mEtDeviceName;
	private ImageView mIvDeviceNameClean;

	/**
	 * Holds the extra's string; initView and onClick compare it with the same three resource
	 * strings, so both take the same branch.
	 */
	private String modify_item;
	private DeviceInfoModel mDeviceInfoModel;
	private DeviceInfoViewModel mDeviceInfoViewModel;
	private Observer<BaseModel> mObserver;
	/**
	 * Starting values captured in onCreate before any edit, because onClick writes the new text
	 * into mDeviceInfoModel; a null starting value makes any non-empty input count as a change.
	 */
	private String mSavedORN, mSavedOP, mSavedPN;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_contact_edit);
		Intent intent = getIntent();
		// The model is used without a null check, so the launching intent must carry the
		// "device_info" parcelable.
		mDeviceInfoModel = intent.getParcelableExtra("device_info");
		mSavedORN = mDeviceInfoModel.ORN;
		mSavedOP = mDeviceInfoModel.OP;
		mSavedPN = mDeviceInfoModel.PN;
		modify_item = intent.getStringExtra("modify_item");

		initView();
		addListener(R.id.rl_return, R.id.iv_device_name_clean, R.id.tv_clear_msg);
		// subscribeUI must run before any click can be handled, since onClick uses the view model
		// and mObserver that it creates.
		subscribeUI();
	}

	private void initView() {
		findViewById(R.id.tv_cancel).setVisibility(VISIBLE);
		findViewById(R.id.head_iv_back).setVisibility(GONE);
		findViewById(R.id.iv_head_agent).setVisibility(GONE);
		findViewById(R.id.iv_head_right).setVisibility(GONE);
		TextView tvDeviceTitle = findViewById(R.id.tv_title);
		TextView tvDeviceSave = findViewById(R.id.tv_clear_msg);
		tvDeviceSave.setText(R.string.device_save);
		tvDeviceSave.setVisibility(VISIBLE);

		// Both views are looked up before the branches because showCurrentInfo uses them.
		mIvDeviceNameClean = findViewById(R.id.iv_device_name_clean);
		mEtDeviceName = findViewById(R.id.et_device_name);

		if (getString(R.string.device_info_device_customer_name).equals(modify_item)) {  //客户名称
			tvDeviceTitle.setText(R.string.device_info_device_customer_name);
			mEtDeviceName.setHint(getString(R.string.device_please_input) + getString(R.string.device_info_device_customer_name));
			mEtDeviceName.setInputType(InputType.TYPE_CLASS_TEXT);
			// Input is limited to 11 characters; a stored value that is 15 characters long after
			// trimming shows only its first 11.
			mEtDeviceName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
			mEtDeviceName.setSingleLine(true);
			if (mDeviceInfoModel.ORN != null) {
				if (mDeviceInfoModel.ORN.trim().length() <= 11) {  //组织名称
					showCurrentInfo(mDeviceInfoModel.ORN.trim());
				} else {
					showCurrentInfo(mDeviceInfoModel.ORN.trim().substring(0, 11));
				}
			}
		} else if (getString(R.string.device_info_device_contact_num).equals(modify_item)) {  //电话号码
			tvDeviceTitle.setText(R.string.device_info_device_contact_num);
			mEtDeviceName.setHint(getString(R.string.device_please_input) + getString(R.string.device_info_device_contact_num));
			mEtDeviceName.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Input is limited to 16 characters; a stored value of 20 digits shows only its first
			// 16.
			mEtDeviceName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			if (mDeviceInfoModel.OP != null) {
				if (mDeviceInfoModel.OP.trim().length() <= 16) {  //联系电话
					showCurrentInfo(mDeviceInfoModel.OP.trim());
				} else {
					showCurrentInfo(mDeviceInfoModel.OP.trim().substring(0, 16));
				}
			}
		} else if (getString(R.string.device_info_device_car_plate).equals(modify_item)) {  //车牌
			tvDeviceTitle.setText(R.string.device_info_device_car_plate);
			mEtDeviceName.setHint(getString(R.string.device_please_input) + getString(R.string.device_info_device_car_plate));
			mEtDeviceName.setInputType(InputType.TYPE_CLASS_TEXT);
			if (mDeviceInfoModel.PN != null) {
				showCurrentInfo(mDeviceInfoModel.PN.trim());
			}
		}

		// The watcher is added after showCurrentInfo, so it does not see the initial text; after
		// that the clear icon shows whenever the field holds at least one character, spaces
		// included.
		mEtDeviceName.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					mIvDeviceNameClean.setVisibility(VISIBLE);
				} else {
					mIvDeviceNameClean.setVisibility(GONE);
				}
			}

			@Override public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Puts the text in the editor with the cursor at its end, and shows the clear icon only when
	 * the text has a non-blank character.
	 */
	private void showCurrentInfo(String deviceName) {
		mEtDeviceName.setText(deviceName);
		mEtDeviceName.setSelection(deviceName.length());
		if (deviceName.trim().length() > 0) {
			mIvDeviceNameClean.setVisibility(VISIBLE);
		} else {
			mIvDeviceNameClean.setVisibility(GONE);
		}
	}

	private void subscribeUI() {
		mDeviceInfoViewModel = ViewModelProviders.of(this, new DeviceInfoViewModel.Factory(new DeviceRepository()))
				.get(DeviceInfoViewModel.class);
		mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
			@Override public void onChanged(Boolean isLoading) {
				if (isLoading) {
					mLoadingDialog.show();
				} else {
					mLoadingDialog.dismiss();
				}
			}
		});

		// Shared by every save request: it shows the server message, and only Code 1 reports
		// RESULT_OK to the caller and closes; otherwise the user stays on the screen and can try
		// again.
		mObserver = new Observer<BaseModel>() {
			@Override public void onChanged(BaseModel baseModel) {
				ToastHelper.showToast(baseModel.Message);
				if (baseModel.Code == 1) {
					setResult(RESULT_OK);
					finish();
				}
			}
		};
	}

	@Override public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_return) {
			finish();
		} else if (id == R.id.tv_clear_msg) {
			// The trimmed text is what gets checked and saved, so input of only spaces counts as
			// empty and shows a tip instead of saving.
			final String deviceName = mEtDeviceName.getText().toString().trim();
			if (deviceName.isEmpty()) {
				ToastHelper.showToast(getString(R.string.device_vin_tips));
				return;
			}
			if (getString(R.string.device_info_device_customer_name).equals(modify_item)) {
				if (mSavedORN == null || !deviceName.equals(mSavedORN)) {
					mDeviceInfoModel.ORN = deviceName;
					// Each save sends the whole model with a key for the changed value: "Contact"
					// here, and "Telphone" and "PlateNo" below.
					mDeviceInfoViewModel.saveCarInfo(mDeviceInfoModel, "Contact").observe(this, mObserver);
				} else {
					finish();
				}
			} else if (getString(R.string.device_info_device_contact_num).equals(modify_item)) {
				if (mSavedOP == null || !deviceName.equals(mSavedOP)) {
					mDeviceInfoModel.OP = deviceName;
					mDeviceInfoViewModel.saveCarInfo(mDeviceInfoModel, "Telphone").observe(this, mObserver);
				} else {
					finish();
				}
			} else if (getString(R.string.device_info_device_car_plate).equals(modify_item)) {
				if (mSavedPN == null || !deviceName.equals(mSavedPN)) {
					mDeviceInfoModel.PN = deviceName;
					mDeviceInfoViewModel.saveCarInfo(mDeviceInfoModel, "PlateNo").observe(this, mObserver);
				} else {
					finish();
				}
			}
		} else if (id == R.id.iv_device_name_clean) {
			// Clearing the text runs through the text watcher, which hides the clear icon.
			mEtDeviceName.setText("");
		}
	}
}
