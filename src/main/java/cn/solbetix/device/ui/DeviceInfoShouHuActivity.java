/*
 * Shows one device's details (name, IMEI, number and head picture) for the device passed in the
 * intent, and lets the user edit them. onCreate reads the selected device, and only when it is
 * present does subscribeUI create the view model and observe its loading flag and device info.
 * That info lands in mDeviceInfoModel and is drawn by refreshUI. Every click handler except the
 * title and return ones does nothing until mDeviceInfoModel has arrived. Edit screens and the
 * picture picker report back through onActivityResult, which uploads a picked picture or asks the
 * view model for the device info again.
 */
package cn.solbetix.device.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.Tools;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.device.R;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.DeviceInfoModel;
import cn.solbetix.device.utils.GlideImageLoader;
import cn.solbetix.device.viewmodel.DeviceInfoViewModel;
import cn.solbetix.imagepicker.ImagePicker;
import cn.solbetix.imagepicker.bean.ImageItem;
import cn.solbetix.imagepicker.ui.ImageGridActivity;
import cn.solbetix.imagepicker.view.CropImageView;
import cn.solbetix.imagepicker.widget.SelectDialog;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoShouHuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the image grid screen; onActivityResult accepts picked images under it only
     * when the result code is 1004.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Request code paired with result code 1005, under which the preview's image list is read.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;


    private RelativeLayout mRlfae;
    /**
     * Title taps still needed to reveal the FAE row: the first and second taps toast the remaining
     * count (2, then 1), and the third saves fae_is_open and shows the row.
     */
    private int clickNum = 3;
    private ImageView mIvHeadIcon;
    private TextView mEtDeviceName;
    private TextView mEtDeviceImei;
    private TextView mEtDeviceNumber;
    /**
     * Latest device info from the view model; null until the first response, which gates most
     * click handlers.
     */
    private DeviceInfoModel mDeviceInfoModel;
    private DeviceInfoViewModel mDeviceInfoViewModel;
    /**
     * Device from the launching intent; its II keys every info, upload and delete request.
     */
    private Device mSelectedDevice;
    /**
     * Request codes for the edit screens; any of them returning RESULT_OK triggers a fresh
     * device-info request.
     */
    private static final int DEVICE_NAME_REQUEST_CODE = 1011;
    private static final int DEVICE_ICON_REQUEST_CODE = 1012;
    private static final int DEVICE_VIN_REQUEST_CODE = 1013;
    private static final int DEVICE_TRAFIC_CARD_REQUEST_CODE = 1014;

    public static final String DEVICE_INFO = "device_info";
    public static final String DEVICE_PIC = "device_pic";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_shouhu);
        // May be null when the extra is absent; then no view model is created and the detail views
        // are never filled.
        mSelectedDevice = getIntent().getParcelableExtra("map_key_selected_device");

        initView();
        addListener(R.id.rl_return, R.id.rl_head_container, R.id.rl_device_name,
                R.id.rl_device_traffic_card, R.id.tv_title, R.id.rl_fae);
        if (mSelectedDevice != null) {

            subscribeUI();
        }

        initImagePicker();

    }

    /**
     * Sets up the shared ImagePicker instance for a single cropped picture: an 800x800-pixel
     * rectangular crop frame saved as a 200x200-pixel file, with the camera button shown. It runs
     * in onCreate so the settings are in place before the picture dialog can launch
     * ImageGridActivity.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(200);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(200);//保存文件的高度。单位像素
        imagePicker.setMultiMode(false);  //多选模式
    }

    /**
     * Hides the header's side icons, binds the detail views, and shows the FAE row at start only
     * if fae_is_open was saved earlier by the title-tap sequence.
     */
    private void initView() {
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.device_info_tv_title);
        mIvHeadIcon = findViewById(R.id.iv_head_icon);
        mEtDeviceName = findViewById(R.id.tv_device_name);

        mEtDeviceImei = findViewById(R.id.tv_device_imei);
        mEtDeviceNumber = findViewById(R.id.tv_device_number);
        mRlfae = findViewById(R.id.rl_fae);
        boolean isOpen = SPUtil.getBoolean("fae_is_open", false);
        if (isOpen) {
            mRlfae.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.rl_head_container) {
            // The dialog offers the default option only if the device already has a head picture
            // URL, so position 2 in mSelectDialogListener exists only then.
            if (mDeviceInfoModel == null) return;
            List<String> rawDatas = new ArrayList<>();
            rawDatas.add(getString(R.string.device_dialog_take_photo));
            rawDatas.add(getString(R.string.device_dialog_select_from_album));
            if (mDeviceInfoModel.HPU != null && !mDeviceInfoModel.HPU.isEmpty()) {
                rawDatas.add(getString(R.string.device_dialog_default));
            }
            showDialog(mSelectDialogListener, rawDatas);
        } else if (id == R.id.rl_device_name) {
            if (mDeviceInfoModel == null) return;
            Intent nameIntent = new Intent(this, DeviceNameEditActivity.class);
            nameIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            nameIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(nameIntent, DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.rl_device_traffic_card) {
            if (mDeviceInfoModel == null) return;
            Intent tracificIntent = new Intent(this, DeviceTraficCardEditActivity.class);
            tracificIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            tracificIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(tracificIntent, DEVICE_TRAFIC_CARD_REQUEST_CODE);

        } else if (id == R.id.tv_title) {
            // Once the row is visible, further taps do nothing, including on later launches where
            // initView already showed it.
            if (mRlfae.getVisibility() == View.VISIBLE) return;
            clickNum--;
            if (clickNum > 0) {
                ToastHelper.showToastCenter(String.format(getResources().getString(
                        R.string.device_fae_open_need_times), clickNum));
            } else {
                // Saving the flag keeps the row visible on later launches; clickNum itself is not
                // saved and starts at 3 again on each creation.
                SPUtil.putBoolean("fae_is_open", true);
                if (mRlfae.getVisibility() == View.GONE)
                    mRlfae.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.rl_fae) {
            if (mDeviceInfoModel == null) return;
            // base URL comparison; its result is not used
            NetRequest.sBaseUrl.equals("https://www.device-portal.example/");
            // The diagnosis page is addressed by the device IMEI and the app's URL language code,
            // and is opened through the web component with zoom enabled.
            String url = "https://fae.device-portal.example/fae/diagnosis.html?imei="
                    + mDeviceInfoModel.II + "&lang=" + MultilingualUtil.getURLLanguage();
            CC.obtainBuilder("component_web")
                    .setActionName("web_show_url_fae")
                    .addParam("web_key_url", url)
                    .addParam("web_key_title", getResources().getString(R.string.device_fae_text))
                    .addParam("web_key_zoom", true)
                    .build()
                    .call();
        }
    }

    /**
     * Creates the view model through its factory with a new DeviceRepository and observes it for
     * the activity's lifetime. It is only called when mSelectedDevice is set, since the info
     * request reads its II.
     */
    private void subscribeUI() {
        mDeviceInfoViewModel = ViewModelProviders.of(this,
                new DeviceInfoViewModel.Factory(new DeviceRepository())).get(DeviceInfoViewModel.class);

        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    // mLoadingDialog comes from BaseActivity and follows the view model's loading
                    // state.
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II).observe(this, new Observer<BaseModel<DeviceInfoModel>>() {
            @Override
            public void onChanged(BaseModel<DeviceInfoModel> deviceInfoBaseModel) {
                // If the response object is null, reading Data throws and is caught, so
                // mDeviceInfoModel keeps its previous value and refreshUI redraws from that.
                try {
                    mDeviceInfoModel = deviceInfoBaseModel.Data;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshUI();
            }
        });
    }

    /**
     * Does nothing while no info has arrived; otherwise writes the name, IMEI and number and picks
     * the head picture.
     */
    private void refreshUI() {
        if (mDeviceInfoModel != null) {
            mEtDeviceName.setText(mDeviceInfoModel.TN);
            // Concatenating with an empty string passes II as text.
            mEtDeviceImei.setText(mDeviceInfoModel.II+"");
            mEtDeviceNumber.setText(mDeviceInfoModel.TMB);

            // A non-empty HPU URL is loaded cropped to a circle; a null or empty one falls back to
            // the bundled default icon.
            if (mDeviceInfoModel.HPU != null && !mDeviceInfoModel.HPU.isEmpty()) {
                ImageLoader.get().loadIntoCircle(this, mDeviceInfoModel.HPU,
                        mIvHeadIcon);
            } else {
                mIvHeadIcon.setImageResource(R.mipmap.icon_sh);
            }


        }
    }


    /**
     * Builds the bottom choice dialog and shows it only while the activity is not finishing, so no
     * dialog is shown over a closing activity; the dialog is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }


    /**
     * Maps the dialog positions to actions: 0 opens the picker straight into the camera, 1 opens
     * the album grid, and 2 asks the server to delete the head picture. Positions 0 and 1 both
     * come back through onActivityResult with REQUEST_CODE_SELECT.
     */
    SelectDialog.SelectDialogListener mSelectDialogListener = new SelectDialog.SelectDialogListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0: // 直接调起相机
                    Intent mainIntentPic = new Intent(DeviceInfoShouHuActivity.this, ImageGridActivity.class);
                    mainIntentPic.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainIntentPic.putExtra("TAKE", true); // 是否是直接打开相机
                    startActivityForResult(mainIntentPic, REQUEST_CODE_SELECT);
                    UmengStatisticUtil.setUmengOnEvent(DeviceInfoShouHuActivity.this,
                            "VKTakePhoneEvent", "头像拍照");
                    break;
                case 1:
                    //打开选择
                    UmengStatisticUtil.setUmengOnEvent(DeviceInfoShouHuActivity.this,
                            "VKPickPhoneEvent", "头像从相册选择");
                    Intent intent = new Intent(DeviceInfoShouHuActivity.this, ImageGridActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                    break;
                case 2:
                    UmengStatisticUtil.setUmengOnEvent(DeviceInfoShouHuActivity.this,
                            "VKDefaultPhoneEvent", "选择默认头像");
                    LiveData<BaseModel> updateData=mDeviceInfoViewModel.deleteDeviceHead(mSelectedDevice.II);
                    updateData.observe(DeviceInfoShouHuActivity.this, new Observer<BaseModel>() {
                        @Override
                        public void onChanged(BaseModel baseModel) {
                            // Code 1 is taken as success, after which the device info is requested
                            // again; any other code shows a delete-error toast.
                            if (baseModel.Code == 1) {
                                mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                            }else{
                                ToastHelper.showToast(getString(R.string.device_delete_photo_error));
                            }
                        }
                    });
            }
        }
    };
    /**
     * Images handed back by the picker; set in onActivityResult and read by getHeaderAndBody
     * before being reset.
     */
    ArrayList<ImageItem> images = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results use custom result codes: 1004 carries the grid selection under
        // extra_result_items, and 1005 carries the preview list under extra_image_items. Each is
        // read only under its matching request code and with non-null data.
        if(resultCode==1004 ){
            if ((data != null) && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            }
        }else if (resultCode == 1005) {
            if ((data != null) && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            }
        }
        if (images != null) {
            // getHeaderAndBody must run here while images is still set, as it reads the first
            // item's path.
            LiveData<BaseModel> updateData=mDeviceInfoViewModel.uploadDeviceHead(getHeaderAndBody());
            updateData.observe(DeviceInfoShouHuActivity.this, new Observer<BaseModel>() {
                @Override
                public void onChanged(BaseModel baseModel) {
                    if (baseModel.Code == 1) {
                        mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    }else {
                        ToastHelper.showToast(getString(R.string.device_upload_photo_error));
                    }
                }
            });
            // the picked image is uploaded once only
            images = null;
        }




        // Edit screens report success with RESULT_OK; all four request codes do the same thing and
        // reload the device info.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DEVICE_NAME_REQUEST_CODE:
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    break;
                case DEVICE_ICON_REQUEST_CODE:
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    break;
                case DEVICE_VIN_REQUEST_CODE:
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    break;
                case DEVICE_TRAFIC_CARD_REQUEST_CODE:
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    break;


            }
        }
    }
    /**
     * Builds the upload parameters: device IMEI, language code, device UUID, session token, local
     * path of the first picked image, and a low quality flag. Requires images to hold at least one
     * item.
     */
    public Map<String, String> getHeaderAndBody() {
        Map<String, String> mapHaeaderparams = new HashMap<>();
        mapHaeaderparams.put("IMEI", mSelectedDevice.II+"");
        mapHaeaderparams.put("Lang", MultilingualUtil.getURLLanguage());
        mapHaeaderparams.put("Mac", Tools.getMyUUID(this));
        mapHaeaderparams.put("Token", User.sToken);
        mapHaeaderparams.put("ImagUrl", images.get(0).path);
        mapHaeaderparams.put("quality", "low"); // 上传图片质量
        return mapHaeaderparams;
    }
}
