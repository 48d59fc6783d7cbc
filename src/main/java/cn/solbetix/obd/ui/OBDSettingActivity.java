/*
 * Lets the user edit a vehicle's OBD settings (brand and model, plate, engine displacement and
 * tank capacity) and save them. onCreate takes the OBDDeviceInfoModel and IMEI from the Intent,
 * copies the ids into fields, fills the form and wires the observers and click listeners. Picking
 * a brand opens VehicleBrandAndModelActivity, and onActivityResult replaces brand, series and OBD
 * code. Saving validates the form, posts a JSON body through the ViewModel, and finishes with
 * RESULT_OK on Code 1.
 */
package cn.solbetix.obd.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.obd.R;
import cn.solbetix.obd.data.OBDDeviceRepository;
import cn.solbetix.obd.data.remote.model.OBDDeviceInfoModel;
import cn.solbetix.obd.viewmodel.OBDDeviceInfoViewModel;
import cn.solbetix.obd.widget.UserDefinePopuWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description : OBD车辆设置Activity
 * @PackageName : cn.solbetix.obd.ui
 */

public class OBDSettingActivity extends BaseActivity {

    /**
     * Ties the brand picker's result to onActivityResult; results with any other request code are
     * ignored there.
     */
    private static final int REQUEST_CODE_CAR_BRAND_TYPE = 999;
    private TextView tvBrandTypeValue;
    private EditText etCarPlate;
    private EditText etEngineDisplacement;
    private EditText etOilVolume;
    /**
     * Option lists shown by the two popups; each ends with the custom entry, and the popup
     * listeners treat the last position as that entry.
     */
    private List<String> mEngineData;
    private List<String> mOilVolumeData;
    //排量
    private UserDefinePopuWindow mEngineDisplacementPoPuWindow;

    private UserDefinePopuWindow mOilVolumePoPuWindow;

    private OBDDeviceInfoViewModel mOBDDeviceInfoViewModel;

    /**
     * Device IMEI from the Intent extra, 0 when the extra is absent, and sent unchanged in the
     * save body.
     */
    private long IMEI;
    // OBD返回的车辆信息
    private OBDDeviceInfoModel mOBDDeviceInfoModel;
    /**
     * obdCode, vehicleId, brandId and seriesId start from the loaded model and stay 0 or null if
     * no model was passed; brandId, seriesId and obdCode are replaced when a different model is
     * picked.
     */
    private String obdCode;
    private int vehicleId;
    private int brandId;
    private int seriesId;
    //1代表车型有修改，0代表车辆没有修改
    private int isBrandOrExhaustChanged;

    private JSONObject mJsonObect;

    private Observer<BaseModel> saveObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obdsetting);
        Intent data = getIntent();
        // This local shadows the field; the field is set only when the extra is present.
        OBDDeviceInfoModel mOBDDeviceInfoModel = data.getParcelableExtra("OBDDeviceInfoModel");
        if (mOBDDeviceInfoModel != null) {
            this.mOBDDeviceInfoModel = mOBDDeviceInfoModel;
            obdCode = mOBDDeviceInfoModel.OBDCODE;
            vehicleId = mOBDDeviceInfoModel.VID;
            brandId = mOBDDeviceInfoModel.BID;
            seriesId = mOBDDeviceInfoModel.SID;
        }

        IMEI = data.getLongExtra("IMEI", 0);

        // Both option lists are built before the popups exist. Opening a popup calls these
        // builders again, which replaces each list with an equal fresh copy.
        getEngineDisplacementData();
        getOilVolumeData();
        initView();
        // Must run before any save click, since onClick uses the ViewModel and saveObserver it
        // creates.
        subscribeUI();
        addListener(R.id.rl_return, R.id.tv_save, R.id.tvBrandTypeValue,
                R.id.etCarPlate, R.id.etEngineDisplacement, R.id.ivEngineDisplacement,
                R.id.etOilVolume, R.id.ivOilVolume);
    }

    private void subscribeUI() {
        OBDDeviceInfoViewModel.Factory factory = new OBDDeviceInfoViewModel.Factory(new OBDDeviceRepository());
        mOBDDeviceInfoViewModel = ViewModelProviders.of(this, factory).get(OBDDeviceInfoViewModel.class);
        // set view observer
        mOBDDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // A true value calls show only if the dialog is not already up, so repeated true
                // values show it once; a false value always dismisses it.
                if (isLoading) {
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        saveObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel baseModel) {
                // Only Code 1 counts as success: the activity returns RESULT_OK and closes. Any
                // other code leaves the form open for another try.
                if (baseModel.Code == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
    }

    private void initView() {
        // 标题
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.obd_title_vehicle_setting));
        // 品牌车型
        tvBrandTypeValue = (TextView) findViewById(R.id.tvBrandTypeValue);
        // The form is filled straight from the loaded model, so initView relies on
        // mOBDDeviceInfoModel having been set in onCreate.
        tvBrandTypeValue.setText(mOBDDeviceInfoModel.BMDL);

        // 车牌
        etCarPlate = (EditText) findViewById(R.id.etCarPlate);
        etCarPlate.setText(mOBDDeviceInfoModel.PN);
        if (etCarPlate.getText().length() > 0) {
            Selection.setSelection(etCarPlate.getText(), etCarPlate.getText().length());
        }
        // 排量
        etEngineDisplacement = (EditText) findViewById(R.id.etEngineDisplacement);
        // The double is shown through string concatenation, so 2.0 shows as "2.0". isOk builds the
        // same text to detect a displacement change.
        etEngineDisplacement.setText("" + mOBDDeviceInfoModel.EH);

        // 总油量
        etOilVolume = (EditText) findViewById(R.id.etOilVolume);
        etOilVolume.setText(String.valueOf(mOBDDeviceInfoModel.OTC));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_return) {
            finish();
        } else if (i == R.id.tv_save) {
            // Validation runs first, and it also sets the change flag when the displacement text
            // differs from the loaded value.
            if (!isOk()) return;
            // IMEI;obcode；车辆id，品牌id，系列id，车牌号；排气量；油箱容积；初始里程；改变标签
            mJsonObect = new JSONObject();
            try {
                mJsonObect.put("IMEI", IMEI);
                mJsonObect.put("ObdCode", obdCode);
                mJsonObect.put("VehicleId", vehicleId);
                mJsonObect.put("BrandId", brandId);
                mJsonObect.put("SeriesId", seriesId);
                mJsonObect.put("PlateNo", etCarPlate.getText().toString());
                mJsonObect.put("Exhaust", etEngineDisplacement.getText().toString());
                mJsonObect.put("OilTankCapacity", etOilVolume.getText().toString());
                // Numeric inputs are sent as their raw text and the initial mileage is always 0.
                // Tag carries the change flag: 1 after a model or displacement change, otherwise
                // 0.
                mJsonObect.put("InitialMileage", 0);
                mJsonObect.put("Tag", isBrandOrExhaustChanged);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each click subscribes saveObserver to the newly returned result, which finishes the
            // activity on Code 1.
            mOBDDeviceInfoViewModel.saveOBDCarInfo(mJsonObect.toString()).observe(this, saveObserver);
        }
        // 点击选择品牌车型
        else if (i == R.id.tvBrandTypeValue) {
            startActivityForResult(new Intent(this, VehicleBrandAndModelActivity.class), REQUEST_CODE_CAR_BRAND_TYPE);
        }
        //选择车牌
        else if (i == R.id.etCarPlate) {
        }
        // 选择排量
        else if (i == R.id.etEngineDisplacement) {
        } else if (i == R.id.ivEngineDisplacement) {
            closeKeyboard();
            initEngineDisplacementPopuWindow();
        } else if (i == R.id.etOilVolume) {
        } else if (i == R.id.ivOilVolume) {
            closeKeyboard();
            initOilVolumePopuWindow();
        }
    }


    //初始化PopuWindow
    private void initOilVolumePopuWindow() {
        // The popup and its listener are built once and reused; later taps only show the popup
        // again.
        if (mOilVolumePoPuWindow == null) {
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any position but the last copies the preset and puts the cursor at the end,
                    // so position 2 writes "50". The last position is the custom entry: it clears
                    // the field and brings up the keyboard.
                    if (position != mOilVolumeData.size() - 1) {
                        // 设置值
                        etOilVolume.setText(mOilVolumeData.get(position));
                        etOilVolume.requestFocus();
                        Selection.setSelection(etOilVolume.getText(), etOilVolume.getText().length());
                    } else {
                        etOilVolume.setText("");
                        etOilVolume.requestFocus();
                        // The keyboard request is posted 100 ms after requestFocus, so it is made
                        // on a field that already holds focus.
                        etEngineDisplacement.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSoftInput(etOilVolume);
                            }
                        }, 100);
                    }
                }
            };
            mOilVolumePoPuWindow = new UserDefinePopuWindow(this, getOilVolumeData(), listener);
        }

        if (!mOilVolumePoPuWindow.isShowing()) {
            mOilVolumePoPuWindow.show(etOilVolume, 0, 10);
        }
    }

    private void initEngineDisplacementPopuWindow() {
        if (mEngineDisplacementPoPuWindow == null) {
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 to 7 copy a preset with the cursor at the end, so position 5
                    // writes "2.0". Position 8, the custom entry, clears the field and opens the
                    // keyboard.
                    if (position != mOilVolumeData.size() - 1) {
                        // 设置值
                        etEngineDisplacement.setText(mEngineData.get(position));
                        etEngineDisplacement.requestFocus();
                        Selection.setSelection(etEngineDisplacement.getText(), etEngineDisplacement.getText().length());
                    } else {
                        etEngineDisplacement.setText("");
                        etEngineDisplacement.requestFocus();
                        etEngineDisplacement.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSoftInput(etEngineDisplacement);
                            }
                        }, 100);
                    }
                }
            };
            // getEngineDisplacementData rebuilds mEngineData here, and the listener reads that
            // field, so the popup and the listener share the same list.
            mEngineDisplacementPoPuWindow = new UserDefinePopuWindow(this, getEngineDisplacementData(), listener);
        }
        if (!mEngineDisplacementPoPuWindow.isShowing()) {
            mEngineDisplacementPoPuWindow.show(etEngineDisplacement, 0, 10);
        }
    }

    /**
     * 唤起软键盘
     */
    public void showSoftInput(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, 0);
        }
    }

    /**
     * Builds a new list on each call and also stores it in mEngineData: eight preset litre values
     * followed by the localized custom entry, nine items in all.
     */
    public List<String> getEngineDisplacementData() {
        mEngineData = new ArrayList<>();
        mEngineData.add("1.2");
        mEngineData.add("1.4");
        mEngineData.add("1.5");
        mEngineData.add("1.6");
        mEngineData.add("1.8");
        mEngineData.add("2.0");
        mEngineData.add("3.0");
        mEngineData.add("3.5");
        mEngineData.add(getString(R.string.obd_custom));
        return mEngineData;
    }

    /**
     * Same shape as the displacement list: eight preset tank sizes in litres, then the custom
     * entry, stored in mOilVolumeData and returned.
     */
    public List<String> getOilVolumeData() {
        mOilVolumeData = new ArrayList<>();
        mOilVolumeData.add("30");
        mOilVolumeData.add("40");
        mOilVolumeData.add("50");
        mOilVolumeData.add("60");
        mOilVolumeData.add("70");
        mOilVolumeData.add("75");
        mOilVolumeData.add("80");
        mOilVolumeData.add("85");
        mOilVolumeData.add(getString(R.string.obd_custom));
        return mOilVolumeData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            // 选择品牌车型
            if (requestCode == REQUEST_CODE_CAR_BRAND_TYPE && resultCode == RESULT_OK) {
                String type = data.getStringExtra("BMDL");
                // 选择的车型和已经显示的车型一致时不做修改
                if (!TextUtils.equals(type, tvBrandTypeValue.getText().toString())) {
                    // 表示修改了车型
                    isBrandOrExhaustChanged = 1;
                    tvBrandTypeValue.setText(type);
                    // A missing id defaults to 0 and a missing ObdCode to null; vehicleId keeps
                    // its value from the loaded model.
                    brandId = data.getIntExtra("BrandId", 0);
                    seriesId = data.getIntExtra("SeriesId", 0);
                    obdCode = data.getStringExtra("ObdCode");
                }
            }
        }
    }

    /**
     * Checks the fields from top to bottom and stops at the first failure, showing one toast for
     * it. Returns true only when model, plate, displacement and tank capacity all pass.
     */
    private boolean isOk() {
        if (TextUtils.isEmpty(tvBrandTypeValue.getText().toString())) {
            ToastHelper.showToastCenter(getString(R.string.obd_car_type_can_not_be_empty));
            return false;
        }
        if (TextUtils.isEmpty(etCarPlate.getText().toString())) {
            ToastHelper.showToastCenter(getString(R.string.obd_device_car_plate_can_not_be_empty));
            return false;
        }
        // Any non-empty text is parsed as a double; input like "abc" or "." counts as 0 and shows
        // the toast.
        if (etEngineDisplacement.getText().toString().length() <= 0 || parseOrZero(etEngineDisplacement.getText().toString()) <= 0) {
            ToastHelper.showToastCenter(getString(R.string.obd_car_diplacement_must_be_greater_than_0));
            return false;
        }
        // A displacement other than the one loaded counts as a change, like a new model.
        if (!TextUtils.equals("" + mOBDDeviceInfoModel.EH, etEngineDisplacement.getText().toString())) {
            // For example, a loaded EH of 2.0 shows as "2.0": picking "2.0" keeps the flag, but
            // typing "2" sets it to 1 because the texts differ. Once set, the flag stays 1 for
            // later saves, even if the tank check below fails.
            isBrandOrExhaustChanged = 1;
        }
        // Capacity is parsed as a double even though the loaded OTC is an int, so "55.5" passes;
        // it is sent as the typed text.
        if (etOilVolume.getText().toString().length() <= 0 || parseOrZero(etOilVolume.getText().toString()) <= 0) {
            ToastHelper.showToastCenter(getString(R.string.obd_car_oil_volume_must_be_greater_than_0));
            return false;
        }
        return true;
    }

    /**
     * Returns the parsed value or 0 for text that Double.parseDouble rejects. For example, "1.5"
     * gives 1.5 and "-2" gives -2, which the callers' checks for values not above 0 also reject.
     */
    private static double parseOrZero(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
