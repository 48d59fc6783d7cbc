/*
 * Lets the user pick one of six icon categories for a device passed in the "device_info" extra and
 * saves the matching icon name. initView maps the stored name to a radio button, and a listener
 * then sets icon to one fixed name per category whenever the checked button changes. onClick
 * compares icon with the starting name and either sends the model to the view model under the
 * "Icon" key or just closes. The observer built in subsrcibeUI returns RESULT_OK and closes only
 * when the reply has Code 1.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.device.R;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.DeviceInfoModel;
import cn.solbetix.device.viewmodel.DeviceInfoViewModel;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/*
 * 车辆图标界面
 */

public class DeviceIconActivity extends BaseActivity {

	/**
	 * Current icon name; it starts as the stored name and changes only when the user checks a
	 * different button.
	 */
	private String icon;
	private DeviceInfoModel mDeviceInfoModel;
	private DeviceInfoViewModel mDeviceInfoViewModel;
	private Observer<BaseModel> mObserver;
	/**
	 * Starting name kept for the comparison in onClick, because saving writes icon into
	 * mDeviceInfoModel.
	 */
	private String mSavedIcon;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_icon);
		// The model is used without a null check, so the launching intent must carry the
		// "device_info" parcelable.
		mDeviceInfoModel = getIntent().getParcelableExtra("device_info");
		icon = mDeviceInfoModel.Icon;
		mSavedIcon = mDeviceInfoModel.Icon;
		initView();
		addListener(R.id.rl_return, R.id.tv_clear_msg);
		subsrcibeUI();
	}

	private void initView() {
		findViewById(R.id.tv_cancel).setVisibility(VISIBLE);
		findViewById(R.id.head_iv_back).setVisibility(GONE);
		findViewById(R.id.iv_head_agent).setVisibility(GONE);
		findViewById(R.id.iv_head_right).setVisibility(GONE);
		TextView tvDeviceTitle = findViewById(R.id.tv_title);
		tvDeviceTitle.setText(R.string.device_icon_title);

		TextView mTvSave = findViewById(R.id.tv_clear_msg);
		mTvSave.setText(R.string.device_save);
		mTvSave.setVisibility(VISIBLE);

		RadioButton rbDeviceTypeCar = findViewById(R.id.rb_device_type_car);
		RadioButton rbDeviceTypeTruck = findViewById(R.id.rb_device_type_truck);
		RadioButton rbDeviceTypeBus = findViewById(R.id.rb_device_type_bus);
		RadioButton rbDeviceTypeElectrocar = findViewById(R.id.rb_device_type_electrocar);
		RadioButton rbDeviceTypePeople = findViewById(R.id.rb_device_type_people);
		RadioButton rbDeviceTypeOthers = findViewById(R.id.rb_device_type_others);
		// A null Icon is treated like an unknown name. Unknown names fall
		// to "others".
		switch (icon == null ? "" : icon) {
			case "student":
			case "youngpeople":
			case "oldman":
			case "people":
			case "police":
			case "baby":
			case "card":
			case "thief":
				rbDeviceTypePeople.setChecked(true);
				break;
			case "policemotorcycle":
			case "electricbicycle":
			case "motorcycle":
				rbDeviceTypeElectrocar.setChecked(true);
				break;
			case "policecar":
			case "car":
			case "machineshoptruck":
			case "policeCarCD":
				rbDeviceTypeCar.setChecked(true);
				break;
			case "bus":
				rbDeviceTypeBus.setChecked(true);
				break;
			case "truck":
				rbDeviceTypeTruck.setChecked(true);
				break;
			default:
				rbDeviceTypeOthers.setChecked(true);
				break;
		}

		// The listener is attached after the initial setChecked call, so the stored name is kept
		// until the user picks another category; for example a stored "policecar" checks the car
		// button, and saving without a change keeps "policecar" rather than "car".
		RadioGroup radioGroup = findViewById(R.id.radioGroup_share);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each category maps to one fixed name, so moving away and then back still
				// replaces a stored name such as "policecar" with "car".
				if (checkedId == R.id.rb_device_type_car) {
					icon = "car";
				} else if (checkedId == R.id.rb_device_type_electrocar) {
					icon = "motorcycle";
				} else if (checkedId == R.id.rb_device_type_people) {
					icon = "youngpeople";
				} else if (checkedId == R.id.rb_device_type_others) {
					icon = "sailboat";
				} else if (checkedId == R.id.rb_device_type_truck) {
					icon = "truck";
				} else if (checkedId == R.id.rb_device_type_bus) {
					icon = "bus";
				}
			}
		});
	}

	private void subsrcibeUI() {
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
		// Shared by every save: it shows the reply message, and only Code 1 sets RESULT_OK and
		// closes; any other code leaves the screen open for another try.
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
			// The comparison ignores case, so names differing only in letter case, such as
			// "policeCarCD" and "policecarcd", are treated as unchanged and nothing is saved. A
			// device without an icon saves any category that is chosen.
			if (mSavedIcon == null ? icon != null : !mSavedIcon.equalsIgnoreCase(icon)) {
				mDeviceInfoModel.Icon = icon;
				mDeviceInfoViewModel.saveDeviceInfo(mDeviceInfoModel, "Icon").observe(this, mObserver);
				// The statistics event is recorded when the request starts, whatever the reply
				// turns out to be.
				UmengStatisticUtil.setUmengOnEvent(this, "VKUploadVINImageEvent", "上传VIN图片-选择拍照.相册事件");
			} else {
				// An unchanged choice closes without a request and without setting a result.
				finish();
			}
		}
	}
}
