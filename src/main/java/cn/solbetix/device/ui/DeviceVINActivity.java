/*
 * Lets the user edit a device's VIN and attach up to two photos for it. onCreate reads the device
 * and photo models from the launching intent, then fills the views, wires click handlers, creates
 * the view model and observers, and configures the picker, in that order. Tapping a photo slot
 * records it in uploadSelectedIndex and offers camera or album. The picker's result arrives in
 * onActivityResult, which stores the selection in images and uploads it through that slot's
 * view-model call. Saving sends the trimmed VIN through saveCarInfo and closes the screen when the
 * reply has Code 1.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.Tools;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.device.R;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.DeviceInfoModel;
import cn.solbetix.device.data.remote.model.InstallPicModel;
import cn.solbetix.device.utils.GlideImageLoader;
import cn.solbetix.device.viewmodel.DeviceInfoViewModel;
import cn.solbetix.imagepicker.ImagePicker;
import cn.solbetix.imagepicker.bean.ImageItem;
import cn.solbetix.imagepicker.ui.ImageGridActivity;
import cn.solbetix.imagepicker.view.CropImageView;
import cn.solbetix.imagepicker.widget.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceVINActivity extends BaseActivity {

    /**
     * Request code for both the camera and the album launches; onActivityResult only reads results
     * that arrive under it together with result code 1004.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Matched in onActivityResult only together with result code 1005; nothing in this class
     * starts an activity with it.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private ImageView mIvDeviceVinClean;
    private EditText mEtDeviceVin;
    private DeviceInfoModel mDeviceInfoModel;
    private ImageView mIvDeviceVinPic1;
    private ImageView mIvDeviceVinPic2;
    private InstallPicModel mInstallPicModel;
    private Observer<BaseModel> mObserver;
    private Observer<BaseModel> mUploadObserver;
    /**
     * Photo slot the pending upload targets: 0 for the first image view, 1 for the second. It is
     * set on click before the chooser opens and read later in onActivityResult and
     * mUploadObserver, so it must not change between those calls.
     */
    private int uploadSelectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_vin);
        // mDeviceInfoModel is required here because initView reads its fields directly; the photo
        // model may be absent.
        mDeviceInfoModel = getIntent().getParcelableExtra("device_info");
        mInstallPicModel = getIntent().getParcelableExtra("device_pic");
        initView();
        addListener(R.id.rl_return, R.id.iv_device_vin_clean, R.id.tv_clear_msg, R.id.iv_device_vin_pic1, R.id.iv_device_vin_pic2);
        // Must run before any click, since onClick and onActivityResult use the view model and
        // observers it creates.
        subscribeUI();
        initImagePicker();
    }

    /**
     * Sets up the ImagePicker instance for one cropped rectangular image: an 800x800 crop frame
     * saved as 400x400 output, single selection, with a camera entry shown.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(false);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(400);
        imagePicker.setOutPutY(400);
        imagePicker.setMultiMode(false);
    }

    private void initView() {
        // Reuses the shared header: shows cancel, hides back and the right icons, and relabels
        // tv_clear_msg as the save button, which is the id onClick handles as save.
        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_vin_title);
        TextView tvRight = findViewById(R.id.tv_clear_msg);
        tvRight.setText(R.string.device_save);
        tvRight.setVisibility(View.VISIBLE);

        mIvDeviceVinPic1 = findViewById(R.id.iv_device_vin_pic1);
        mIvDeviceVinPic2 = findViewById(R.id.iv_device_vin_pic2);
        // Each slot shows an existing image only when the photo model and that field are present;
        // otherwise the layout's own image stays.
        if (mInstallPicModel != null && mInstallPicModel.CarImg != null) {
            ImageLoader.get().loadInto(this, mInstallPicModel.CarImg, mIvDeviceVinPic1);
        }
        if (mInstallPicModel != null && mInstallPicModel.CarImg2 != null) {
            ImageLoader.get().loadInto(this, mInstallPicModel.CarImg2, mIvDeviceVinPic2);
        }

        TextView tvDeviceImei = findViewById(R.id.tv_device_vin_imei);
        tvDeviceImei.setText("II:" + mDeviceInfoModel.II);

        mIvDeviceVinClean = findViewById(R.id.iv_device_vin_clean);

        mEtDeviceVin = findViewById(R.id.et_device_vin);
        // Prefills the trimmed VIN with the cursor at its end; the clear icon shows only if text
        // remains after trimming. With a null VIN the icon keeps its layout visibility until the
        // first edit.
        if (mDeviceInfoModel.VIN != null) {
            mEtDeviceVin.setText(mDeviceInfoModel.VIN.trim());
            mEtDeviceVin.setSelection(mDeviceInfoModel.VIN.trim().length());
            if (mDeviceInfoModel.VIN.trim().length() > 0) {
                mIvDeviceVinClean.setVisibility(View.VISIBLE);
            } else {
                mIvDeviceVinClean.setVisibility(View.GONE);
            }
        }
        mEtDeviceVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear icon in step with the field: visible for any non-empty text,
                // including spaces, hidden when empty.
                if (s.length() > 0) {
                    mIvDeviceVinClean.setVisibility(View.VISIBLE);
                } else {
                    mIvDeviceVinClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void subscribeUI() {
        mDeviceInfoViewModel = ViewModelProviders.of(this, new DeviceInfoViewModel.Factory(new DeviceRepository())).get(DeviceInfoViewModel.class);
        // Every view-model request toggles the shared loading dialog, which onClick also checks to
        // ignore photo taps while a request runs.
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

        // Save reply: the message is always toasted, and the screen closes only when Code is 1, so
        // any other reply leaves the edit on screen for another try.
        mObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel baseModel) {
                ToastHelper.showToast(baseModel.Message);
                if (baseModel.Code == 1) {
                    finish();
                }
            }
        };
        // Upload reply: on Code 1 the locally picked file is drawn into the slot named by
        // uploadSelectedIndex, using images as it stands when the reply arrives.
        mUploadObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel baseModel) {
                if (baseModel.Code == 1) {
                    ImageLoader.get().loadInto(DeviceVINActivity.this, images.get(0).path, uploadSelectedIndex == 0 ? mIvDeviceVinPic1 : mIvDeviceVinPic2);
                } else {
                    ToastHelper.showToast(getString(R.string.device_upload_photo_error));
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_device_vin_pic1) {
            // Ignores taps while a request is running, so uploadSelectedIndex cannot switch under
            // an upload still waiting for its reply.
            if (mLoadingDialog.isShow()) return;
            uploadSelectedIndex = 0;
            List<String> data = new ArrayList<>();
            data.add(getResources().getString(R.string.device_dialog_take_photo));
            data.add(getResources().getString(R.string.device_dialog_select_from_album));
            // The order of the two entries fixes the positions the dialog listener switches on: 0
            // for camera, 1 for album.
            showDialog(mSelectDialogListener, data);
        } else if (id == R.id.iv_device_vin_pic2) {
            if (mLoadingDialog.isShow()) return;
            uploadSelectedIndex = 1;
            List<String> data2 = new ArrayList<>();
            data2.add(getResources().getString(R.string.device_dialog_take_photo));
            data2.add(getResources().getString(R.string.device_dialog_select_from_album));
            showDialog(mSelectDialogListener, data2);
        } else if (id == R.id.tv_clear_msg) {

            // An empty or all-space entry only shows a hint; a value equal to the stored VIN
            // closes the screen without sending a request.
            String vin = mEtDeviceVin.getText().toString().trim();
            if (vin.isEmpty()) {
                ToastHelper.showToast(getString(R.string.device_vin_tips));
            } else {
                if (mDeviceInfoModel.VIN != null && vin.equals(mDeviceInfoModel.VIN)) {
                    finish();
                } else {
                    // The model is updated before the call so saveCarInfo sends the new VIN; the
                    // second argument names the field being saved. A fresh LiveData is observed on
                    // each save.
                    mDeviceInfoModel.VIN = vin;
                    LiveData<BaseModel> observable = mDeviceInfoViewModel.saveCarInfo(mDeviceInfoModel, "VIN");
                    observable.observe(this, mObserver);
                    UmengStatisticUtil.setUmengOnEvent(this, "VKChangeVINEvent", "修改VIN事件-更改VIN并保存了");

                }
            }
        } else if (id == R.id.iv_device_vin_clean) {
            // Clearing fires onTextChanged with empty text, which hides this icon.
            mEtDeviceVin.setText("");
        }
    }

    /**
     * Shows the chooser unless the activity is finishing, and returns it either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    //dialog监听
    SelectDialog.SelectDialogListener mSelectDialogListener = new SelectDialog.SelectDialogListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            switch (position) {
                // Both items open the same picker activity; the TAKE extra is the only difference,
                // and both results come back under REQUEST_CODE_SELECT.
                case 0: // 直接调起相机
                    intent = new Intent(DeviceVINActivity.this, ImageGridActivity.class);
                    intent.putExtra("TAKE", true);
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                    break;
                case 1:
                    intent = new Intent(DeviceVINActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                    break;
            }
        }
    };

    ArrayList<ImageItem> images = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on every result, so a cancelled or unmatched result uploads nothing and the
        // earlier selection is dropped.
        images = null;
        // Result code 1004 with REQUEST_CODE_SELECT gives the items under extra_result_items; 1005
        // with REQUEST_CODE_PREVIEW gives them under extra_image_items. Any other pairing, or
        // missing data, leaves images null.
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            }
        }
        if (images != null) {
            // The slot chosen before the picker opened decides which upload call runs; both take
            // the same parameters and share one reply observer.
            if (uploadSelectedIndex == 0) {
                mDeviceInfoViewModel.uploadDevicePic(getHeaderAndBody()).observe(this, mUploadObserver);
            } else {
                mDeviceInfoViewModel.uploadDevicePic2(getHeaderAndBody()).observe(this, mUploadObserver);
            }
        }
    }

    /**
     * 头部参数和body参数
     *
     * @return Map
     */
    public Map<String, String> getHeaderAndBody() {
        // Reads images.get(0), so it may only be called after onActivityResult has set a non-empty
        // images list; with the select limit of 1, that first item is the picked image.
        Map<String, String> map = new HashMap<>();
        // Concatenating with an empty string turns the II value into text whatever its type.
        map.put("IMEI", mDeviceInfoModel.II + "");
        map.put("Lang", MultilingualUtil.getURLLanguage());
        map.put("Mac", Tools.getMyUUID(this));
        map.put("Token", User.sToken);
        map.put("ImagUrl", images.get(0).path);
        map.put("quality", "height");
        return map;
    }

    @Override
    public void finish() {
        // Every exit, including rl_return and an unchanged save, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }
}
