/*
 * Shows the details of one device passed in the launching intent, and opens screens that edit
 * them. Its rows are filled from a view model and from the device object itself. onCreate reads
 * the selected device and binds the views. subscribeUI then observes three view-model streams:
 * loading state, device info (which drives refreshUI) and installation pictures. Tapping a row
 * opens an edit screen for a result, carrying the current DeviceInfoModel, and a successful result
 * makes onActivityResult ask the view model for the info again. The head image can be replaced by
 * a picked or photographed image, or reset; three taps on the header reveal a diagnosis row that
 * stays open through a stored flag.
 */
package cn.solbetix.device.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.Tools;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.base.utils.UserUtil;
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

import com.billy.cc.core.component.CC;
import com.wanglu.photoviewerlibrary.PhotoViewer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the current DeviceInfoModel is handed to every edit screen
     * started from onClick.
     */
    public static final String DEVICE_INFO = "device_info";
    /**
     * Extra key for the InstallPicModel; only the VIN screen receives it, next to DEVICE_INFO.
     */
    public static final String DEVICE_PIC = "device_pic";
    /**
     * Shared by the name, customer name, contact number, car plate and remark screens, so
     * onActivityResult handles all five the same way.
     */
    private static final int DEVICE_NAME_REQUEST_CODE = 1011;
    private static final int DEVICE_ICON_REQUEST_CODE = 1012;
    private static final int DEVICE_VIN_REQUEST_CODE = 1013;
    private static final int DEVICE_TRAFIC_CARD_REQUEST_CODE = 1014;
    private ImageView mIvHeadIcon;
    private TextView mEtDeviceName;
    private ImageView mIvDeviceIcon;
    private TextView mTvDeviceCustomerName;
    private TextView mTvDeviceContactNum;
    private TextView mTvDeviceCarPlate;
    private TextView mTvDeviceVin;
    private TextView mTvDeviceRemark;
    private ImageView iv_remark_arrow;
    private TextView mEtDeviceImei;
    private TextView mEtDeviceNumber;
    private TextView mEtDeviceType;
    private TextView mTvDeviceImeiLogin;
    private TextView mEtDeviceServiceStartTime;
    private TextView mEtDeviceServiceEndTime;
    private RelativeLayout mRlDevicePicContainer;
    private ImageView mIvDevicePic1;
    private ImageView mIvDevicePic2;
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private Device mSelectedDevice;
    private DeviceInfoModel mDeviceInfoModel;
    private InstallPicModel mInstallPicModel;
    private RelativeLayout mRlfae;
    /**
     * Taps left before the diagnosis row is revealed. It lives only in this activity instance, so
     * a new launch starts again from 3 unless the stored flag is already set.
     */
    private int clickNum = 3;
    /**
     * Read once when the activity object is built. It decides whether each date shown is passed
     * through civilDateToPersianDate.
     */
    private final boolean isPersian = MultilingualUtil.rtlLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up every view with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // May be null if the launcher did not put the device under this key. In that case
        // subscribeUI is skipped, so no data or picture stream is observed.
        mSelectedDevice = getIntent().getParcelableExtra("map_key_selected_device");
        initView();
        // Passes the ids of the tappable rows and images to addListener, inherited from
        // BaseActivity; onClick branches on these same ids.
        addListener(R.id.rl_return, R.id.rl_head_container,R.id.rl_device_name, R.id.iv_device_pic1,
                R.id.iv_device_pic2, R.id.rl_device_icon, R.id.rl_device_remark, R.id.rl_device_traffic_card,R.id.device_info_head,R.id.rl_fae);
        if (mSelectedDevice != null) {
            // Runs after initView because its observers write straight into the bound views.
            subscribeUI();
        }
        initImagePicker();
    }

    /**
     * Sets up the picker instance returned by getInstance before ImageGridActivity is opened from
     * the select dialog. With one image, single mode and cropping, a result carries at most the
     * one cropped image that getHeaderAndBody reads at index 0.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                           //允许裁剪
        imagePicker.setSaveRectangle(false);                 //是否按矩形区域保存
        imagePicker.setSelectLimit(1);                       //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE); //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素
        imagePicker.setOutPutX(200);                        //保存文件的宽度。单位像素
        imagePicker.setOutPutY(200);                        //保存文件的高度。单位像素
        imagePicker.setMultiMode(false);
    }

    /**
     * Binds every view into its field and sets the fixed header state. Nothing here depends on
     * device data, so it can run before any stream delivers.
     */
    private void initView() {
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.device_info_tv_title);
        mIvHeadIcon = findViewById(R.id.iv_head_icon);
        mEtDeviceName = findViewById(R.id.tv_device_name);
        mIvDeviceIcon = findViewById(R.id.iv_device_icon);
        mTvDeviceCustomerName = findViewById(R.id.tv_device_customer_name);
        mTvDeviceContactNum = findViewById(R.id.tv_device_contact_num);
        mTvDeviceCarPlate = findViewById(R.id.tv_device_car_plate);
        mTvDeviceVin = findViewById(R.id.tv_device_vin);
        mTvDeviceRemark = findViewById(R.id.tv_device_remark);
        iv_remark_arrow = findViewById(R.id.iv_remark_arrow);
        mEtDeviceImei = findViewById(R.id.tv_device_imei);
        mEtDeviceNumber = findViewById(R.id.tv_device_number);
        mEtDeviceType = findViewById(R.id.tv_device_type);
        mTvDeviceImeiLogin = findViewById(R.id.tv_device_imei_login);
        mEtDeviceServiceStartTime = findViewById(R.id.tv_device_service_start_time);
        mEtDeviceServiceEndTime = findViewById(R.id.tv_device_service_end_time);
        mRlDevicePicContainer = findViewById(R.id.rl_device_pic_container);
        mIvDevicePic1 = findViewById(R.id.iv_device_pic1);
        mIvDevicePic2 = findViewById(R.id.iv_device_pic2);
        mRlfae = (RelativeLayout) findViewById(R.id.rl_fae);
        // The flag is written by the third header tap in onClick. Reading it here keeps the
        // diagnosis row visible on later launches without tapping again.
        if (SPUtil.getBoolean("fae_is_open",false)){
            mRlfae.setVisibility(View.VISIBLE);
        }
        // The VIN row is hidden for users that isAgent rejects, so its click branch can only be
        // reached by agents.
        if (!UserUtil.isAgent(mUser)) {
            RelativeLayout rl_device_vin = findViewById(R.id.rl_device_vin);
            rl_device_vin.setVisibility(View.GONE);
        }
        // These location fields are declared further down the class and filled by the second half
        // of refreshUI.
        tv_location_details_location_time = findViewById(R.id.tv_location_details_location_time);
        tv_location_details_call_time = findViewById(R.id.tv_location_details_call_time);
        tv_location_details_stay_time = findViewById(R.id.tv_location_details_stay_time);
        tv_location_details_speed = findViewById(R.id.tv_location_details_speed);
        tv_location_details_beidou = findViewById(R.id.tv_location_details_beidou);
        tv_location_details_gps = findViewById(R.id.tv_location_details_gps);
        tv_location_details_signal = findViewById(R.id.tv_location_details_signal);
        tv_location_details_location_type = findViewById(R.id.tv_location_details_location_type);
        iv_location_details_signal = findViewById(R.id.iv_location_details_signal);
    }

    @Override
    public void onClick(View v) {
        // Every branch that opens an edit screen returns early while mDeviceInfoModel is null,
        // because the screen needs the model as its extra.
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.rl_head_container) {
            if (mDeviceInfoModel == null) {
                return;
            }
            List<String> items = new ArrayList<>();
            items.add(getString(R.string.device_dialog_take_photo));
            items.add(getString(R.string.device_dialog_select_from_album));
            // The third "default" entry is offered only when a head image URL exists. Position 2
            // in mSelectDialogListener can therefore only be chosen when there is something to
            // delete.
            if (mDeviceInfoModel.HPU!=null && !mDeviceInfoModel.HPU.isEmpty()){
                items.add(getString(R.string.device_dialog_default));
            }
            showDialog(mSelectDialogListener,items);
        } else if (id == R.id.rl_device_name) {
            if (mDeviceInfoModel == null) {
                return;
            }
            Intent intent = new Intent(this, DeviceNameEditActivity.class);
            // REORDER_TO_FRONT brings an existing instance of the edit screen forward instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(intent, DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.rl_device_icon) {
            if (mDeviceInfoModel == null) {
                return;
            }
            Intent intent1 = new Intent(this, DeviceIconActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent1.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(intent1, DEVICE_ICON_REQUEST_CODE);
        } else if (id == R.id.rl_device_customer_name) {
            if (mDeviceInfoModel == null) {
                return;
            }
            Intent intent2 = new Intent(this, DeviceContactActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent2.putExtra(DEVICE_INFO, mDeviceInfoModel);
            // The three DeviceContactActivity launches differ only by the "modify_item" label,
            // which is the same string resource as the row title.
            intent2.putExtra("modify_item", getString(R.string.device_info_device_customer_name));
            startActivityForResult(intent2, DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.rl_device_contact_num) {
            if (mDeviceInfoModel == null) {
                return;
            }
            Intent intent3 = new Intent(this, DeviceContactActivity.class);
            intent3.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent3.putExtra(DEVICE_INFO, mDeviceInfoModel);
            intent3.putExtra("modify_item", getString(R.string.device_info_device_contact_num));
            startActivityForResult(intent3, DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.rl_device_car_plate) {
            if (mDeviceInfoModel == null) {
                return;
            }
            Intent intent4 = new Intent(this, DeviceContactActivity.class);
            intent4.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent4.putExtra(DEVICE_INFO, mDeviceInfoModel);
            intent4.putExtra("modify_item", getString(R.string.device_info_device_car_plate));
            startActivityForResult(intent4, DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.rl_device_vin) {
            if (mDeviceInfoModel == null) {
                return;
            }
            Intent intent5 = new Intent(this, DeviceVINActivity.class);
            intent5.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent5.putExtra(DEVICE_INFO, mDeviceInfoModel);
            // The picture model may still be null here if the picture stream has not delivered
            // yet.
            intent5.putExtra(DEVICE_PIC, mInstallPicModel);
            startActivityForResult(intent5, DEVICE_VIN_REQUEST_CODE);
        } else if (id == R.id.rl_device_remark) {
            if (mDeviceInfoModel == null) {
                return;
            }
            Intent intent6 = new Intent(this, DeviceRemarkActivity.class);
            intent6.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent6.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(intent6, DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.iv_device_pic1) {
            // The pictures row is shown only once mInstallPicModel has arrived (subscribeUI).
            if (mInstallPicModel.CarImg != null) {
                // Opens the full-screen viewer from the thumbnail view. The interface callback
                // lets the viewer load the URL through the app's own ImageLoader into its image
                // view.
                PhotoViewer.INSTANCE.setClickSingleImg(mInstallPicModel.CarImg, mIvDevicePic1).setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                    @Override
                    public void show(ImageView imageView, String url) {
                        ImageLoader.get().loadInto(DeviceInfoActivity.this, url, imageView);
                    }
                }).start(this);
            }
        } else if (id == R.id.iv_device_pic2) {
            // Same flow as the first picture, using CarImg2 and the second thumbnail.
            if (mInstallPicModel.CarImg2 != null) {
                PhotoViewer.INSTANCE.setClickSingleImg(mInstallPicModel.CarImg2, mIvDevicePic2).setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                    @Override
                    public void show(ImageView imageView, String url) {
                        ImageLoader.get().loadInto(DeviceInfoActivity.this, url, imageView);
                    }
                }).start(this);
            }
        } else if (id == R.id.rl_device_traffic_card) {
            if (mDeviceInfoModel == null) {
                return;
            }
            Intent intent7 = new Intent(this, DeviceTraficCardEditActivity.class);
            intent7.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent7.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(intent7, DEVICE_TRAFIC_CARD_REQUEST_CODE);
        } else if (id == R.id.device_info_head) {
            // Once the diagnosis row is visible, further header taps are ignored, so clickNum
            // stops counting.
            if (mRlfae.getVisibility() == View.VISIBLE){
                return;
            }
            // Starting from 3: the first tap leaves 2 and shows the remaining-count toast with 2,
            // the second shows 1, and the third reaches 0, stores the flag and shows the row.
            clickNum--;
            if (clickNum>0){
                ToastHelper.showToastCenter(String.format(getResources().getString(R.string.device_fae_open_need_times), clickNum));
            }else{
                SPUtil.putBoolean("fae_is_open",true);
                if (mRlfae.getVisibility() == View.GONE) {
                    mRlfae.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.rl_fae) {
            if (mDeviceInfoModel == null) {
                return;
            }
            NetRequest.sBaseUrl.equals("https://www.devices.example/");
            // The diagnosis page address carries the device's II and the current URL language as
            // query values.
            String url = "http://fae.devices.example/fae/diagnosis.html?imei=" + mDeviceInfoModel.II + "&lang=" + MultilingualUtil.getURLLanguage();
            // The address, a localized title and a zoom flag are passed as params of the
            // "web_show_url_fae" action on "component_web".
            CC.obtainBuilder("component_web").setActionName("web_show_url_fae")
                    .addParam("web_key_url", url).addParam("web_key_title", getResources().getString(R.string.device_fae_text)).addParam("web_key_zoom", true).build().call();
        }
    }
    /**
     * Must only run with a non-null mSelectedDevice, since both data requests are keyed on its II.
     */
    private void subscribeUI() {
        // ViewModelProviders returns the same view model for this activity across configuration
        // changes; the factory supplies the repository it is built with.
        mDeviceInfoViewModel = ViewModelProviders.of(this, new DeviceInfoViewModel.Factory(new DeviceRepository()))
                .get(DeviceInfoViewModel.class);
        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // Unboxes the value directly, so the loading stream is expected to emit true or
                // false, never null.
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II)
                .observe(this, new Observer<BaseModel<DeviceInfoModel>>() {
                    @Override
                    public void onChanged(@Nullable BaseModel<DeviceInfoModel> deviceInfoModelBaseModel) {
                        // If the response itself is null, the exception is caught and
                        // mDeviceInfoModel keeps its previous value. refreshUI still runs, so the
                        // location rows from mSelectedDevice are filled either way.
                        try {
                            mDeviceInfoModel = deviceInfoModelBaseModel.Data;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshUI();
                    }
                });
        UserUtil.isAgent(mUser);
        // The installation pictures; their row shows once they have been read.
        mDeviceInfoViewModel.getDevicePic(mSelectedDevice.II).observe(this, new Observer<InstallPicModel>() {
            @Override
            public void onChanged(@Nullable InstallPicModel installPicModel) {
                // Stored so the thumbnail clicks and the VIN screen can use the URLs. Each image
                // is loaded only when its URL is non-null, so a missing one leaves that thumbnail
                // as laid out.
                mInstallPicModel = installPicModel;
                mRlDevicePicContainer.setVisibility(View.VISIBLE);
                if (installPicModel.CarImg != null) {
                    ImageLoader.get().loadInto(DeviceInfoActivity.this, installPicModel.CarImg, mIvDevicePic1);
                }
                if (installPicModel.CarImg2 != null) {
                    ImageLoader.get().loadInto(DeviceInfoActivity.this, installPicModel.CarImg2, mIvDevicePic2);
                }
            }
        });
    }
    /**
     * Fills the screen in two parts. The first uses the fetched DeviceInfoModel and is skipped
     * while it is null. The second uses the mSelectedDevice from the intent, which a re-fetch does
     * not change.
     */
    private void refreshUI() {
        if (mDeviceInfoModel != null) {
            mEtDeviceName.setText(mDeviceInfoModel.TN);
            mTvDeviceCustomerName.setText(mDeviceInfoModel.ORN);
            mTvDeviceContactNum.setText(mDeviceInfoModel.OP);
            mTvDeviceCarPlate.setText(mDeviceInfoModel.PN);
            mTvDeviceVin.setText(mDeviceInfoModel.VIN);
            // Both an empty value and the literal text "null" count as no remark. The arrow is
            // then made INVISIBLE rather than GONE, so the row keeps its layout space.
            if (!TextUtils.isEmpty(mDeviceInfoModel.RK) && !"null".equals(mDeviceInfoModel.RK)) {
                iv_remark_arrow.setVisibility(View.VISIBLE);
                mTvDeviceRemark.setText(mDeviceInfoModel.RK);
            } else {
                iv_remark_arrow.setVisibility(View.INVISIBLE);
                mTvDeviceRemark.setText("");
            }
            mEtDeviceImei.setText(mDeviceInfoModel.II + "");
            mEtDeviceNumber.setText(mDeviceInfoModel.TMB);
            mEtDeviceType.setText(mDeviceInfoModel.TTC);
            // Only the value 1 shows the "yes" string; any other value shows "no".
            mTvDeviceImeiLogin.setText(mDeviceInfoModel.IOL == 1 ? R.string.device_yes : R.string.device_no);
            // The "T" between date and time is turned into a space before conversion, so the
            // helper receives a space-separated date-time string.
            String nowTime= TimeZoneUtil.GetGMTStrFromUTCStr(mDeviceInfoModel.INT.replace("T", " "),"");
            String endTime = TimeZoneUtil.GetGMTStrFromUTCStr(mDeviceInfoModel.ET.replace("T", " "),"");
            if (isPersian){
                nowTime = TimeUtil.civilDateToPersianDate(nowTime);
                endTime = TimeUtil.civilDateToPersianDate(endTime);
            }
            mEtDeviceServiceStartTime.setText(nowTime);
            mEtDeviceServiceEndTime.setText(endTime);
            // Maps the icon key to a moving-state list icon. The eight people-like keys, the three
            // two-wheeler keys and the four car-like keys each share one image; bus and truck have
            // their own, and any other key falls to the "other" image.
            switch (mDeviceInfoModel.Icon) {
                case "student":
                case "youngpeople":
                case "oldman":
                case "people":
                case "police":
                case "baby":
                case "card":
                case "thief":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_people_move);
                    break;
                case "policemotorcycle":
                case "electricbicycle":
                case "motorcycle":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_ev_move);
                    break;
                case "car":
                case "policecar":
                case "policeCarCD":
                case "machineshoptruck":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_car_move);
                    break;
                case "bus":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_bus_move);
                    break;
                case "truck":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_truck_move);
                    break;
                default:
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_other_move);
                    break;
            }
            // A non-empty head URL wins and is drawn as a circle. Otherwise the head falls back to
            // a stop-state circle picked with the same key groups as the icon above.
            if (mDeviceInfoModel.HPU!=null && !mDeviceInfoModel.HPU.isEmpty()){
                ImageLoader.get().loadIntoCircle(this,mDeviceInfoModel.HPU,mIvHeadIcon);
            }else{
                switch (mDeviceInfoModel.Icon){
                    case "student":
                    case "youngpeople":
                    case "oldman":
                    case "people":
                    case "police":
                    case "baby":
                    case "card":
                    case "thief":
                        mIvHeadIcon.setImageResource(R.mipmap.icon_people_stop_circle);
                        break;
                    case "policemotorcycle":
                    case "electricbicycle":
                    case "motorcycle":
                        mIvHeadIcon.setImageResource(R.mipmap.ev_stop_circle);
                        break;
                    case "car":
                    case "policecar":
                    case "policeCarCD":
                    case "machineshoptruck":
                        mIvHeadIcon.setImageResource(R.mipmap.car_stop_circle);
                        break;
                    case "bus":
                        mIvHeadIcon.setImageResource(R.mipmap.bus_stop_circle);
                        break;
                    case "truck":
                        mIvHeadIcon.setImageResource(R.mipmap.truck_stop_circle);
                        break;
                    default:
                        mIvHeadIcon.setImageResource(R.mipmap.icon_other_stop_circle);
                        break;
                }
            }
        }
        // Each time is passed through dateFormat first, which turns unparsable input into an empty
        // string. That empty string then reaches the Persian conversion as well when isPersian is
        // set.
        if (mSelectedDevice.LT != null) {
            String LT=dateFormat(mSelectedDevice.LT);
            if (isPersian==true){
                LT=TimeUtil.civilDateToPersianDate(LT);
            }
            tv_location_details_location_time.setText(LT);
        }
        if (mSelectedDevice.ST != null) {
            String ST=dateFormat(mSelectedDevice.ST);
            if (isPersian==true){
                ST=TimeUtil.civilDateToPersianDate(ST);
            }
            tv_location_details_call_time.setText(ST);
        }
        // For RS of 0 or 1 the stay time shows "0". Otherwise it shows SID trimmed, with null or
        // the literal text "null" shown as empty.
        if (mSelectedDevice.RS == 1 || mSelectedDevice.RS == 0) {
            tv_location_details_stay_time.setText("0");
        } else {
            tv_location_details_stay_time.setText((!"null".equals(mSelectedDevice.SID) && mSelectedDevice.SID != null) ? mSelectedDevice.SID.trim() : "");
        }
        tv_location_details_speed.setText(NumberUtil.format(1, mSelectedDevice.SP) + "km/h");
        tv_location_details_beidou.setText(String.valueOf(mSelectedDevice.DR));
        tv_location_details_gps.setText(String.valueOf(mSelectedDevice.GPS));
        int numResId;
        // LOT is matched exactly: 1, 2, 3, 16 and 32 give the satellite label, 4 the base-station
        // label, 8 and 12 the wifi label, and 0 or any other value the unknown label.
        switch (mSelectedDevice.LOT) {
            case 0:
                numResId = R.string.locate_type_unknown;
                break;
            case 1:
            case 2:
            case 3:
                numResId = R.string.locate_type_weixing;
                break;
            // 基站
            case 4:
                numResId = R.string.locate_type_jizhan;
                break;
            // wifi
            case 8:
            case 12:
                numResId = R.string.locate_type_wifi;
                break;
            case 16:
            case 32:
                numResId = R.string.locate_type_weixing;
                break;
            default:
                numResId = R.string.locate_type_unknown;
                break;
        }
        tv_location_details_location_type.setText(numResId);
        int[] signalImg = {R.mipmap.gsm0, R.mipmap.gsm20, R.mipmap.gsm40, R.mipmap.gsm60, R.mipmap.gsm80, R.mipmap.gsm100};
        // Picks one of six bar images. 0 gives index 0, and 31 or more gives 5. Otherwise the
        // index is GSM/7 + 1: for example 14 gives 2 + 1 = 3 (gsm60), 6 gives 1, and 28 to 30 give
        // 4 + 1 = 5.
        int i = mSelectedDevice.GSM / 7;
        int j = mSelectedDevice.GSM == 0 ? 0 : mSelectedDevice.GSM >= 31 ? 5 : i + 1;
        iv_location_details_signal.setImageResource(signalImg[j]);
        tv_location_details_signal.setText(String.valueOf(mSelectedDevice.GSM));
    }
    //统一设备信息的时间格式
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Normalizes a time string to "yyyy-MM-dd HH:mm:ss". Null input, the text "null" or anything
     * that fails to parse yields "". Parsing starts at the beginning and ignores trailing
     * characters, so extra text after the seconds is dropped from the output.
     */
    private String dateFormat(String date) {
        String str = "";
        if (date == null) {
            return str;
        }
        Date date2 = null;
        try {
            date2 = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // date2 stays null whenever parse threw, so this one check covers both a bad format and
        // the "null" text.
        if (date != null && !date.isEmpty() && !date.equals("null") && date2 != null) {
            str = dateFormat.format(date2);
        }
        return str;
    }
    private TextView tv_location_details_location_time,tv_location_details_call_time,tv_location_details_stay_time;
    private TextView tv_location_details_speed,tv_location_details_beidou,tv_location_details_gps,tv_location_details_signal;
    private TextView tv_location_details_location_type;
    private ImageView iv_location_details_signal;
    /**
     * Request code for ImageGridActivity launches from the select dialog; onActivityResult reads
     * the picked items only for this code.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Holds the images just picked, from the result until the upload request is built. It is reset
     * to null right after, so each pick is uploaded once.
     */
    ArrayList<ImageItem> images = null;
    /**
     * Handles the head dialog rows in the order onClick added them: 0 opens the picker straight
     * into the camera, 1 opens the album grid, and 2 asks the view model to delete the head image.
     */
    SelectDialog.SelectDialogListener mSelectDialogListener = new SelectDialog.SelectDialogListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    Intent intent = new Intent(DeviceInfoActivity.this, ImageGridActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("TAKE", true); // 是否是直接打开相机
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                    // Records a statistics event for the camera choice; the album and default
                    // choices record their own events.
                    UmengStatisticUtil.setUmengOnEvent(DeviceInfoActivity.this,"VKTakePhoneEvent","头像拍照");
                    break;
                case 1:
                    UmengStatisticUtil.setUmengOnEvent(DeviceInfoActivity.this,"VKPickPhoneEvent","头像从相册选择");
                    Intent intent1 = new Intent(DeviceInfoActivity.this, ImageGridActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent1, REQUEST_CODE_SELECT);
                    break;
                case 2:
                    UmengStatisticUtil.setUmengOnEvent(DeviceInfoActivity.this,"VKDefaultPhoneEvent","选择默认头像");
                    mDeviceInfoViewModel.deleteDeviceHead(mSelectedDevice.II).observe(DeviceInfoActivity.this, new Observer<BaseModel>() {
                        @Override
                        public void onChanged(@Nullable BaseModel baseModel) {
                            // After a successful delete, the device info is requested again so the
                            // head can fall back to the icon-based circle in refreshUI. Any other
                            // code only shows an error toast.
                            if (baseModel.Code == 1) {
                                mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                            } else {
                                ToastHelper.showToast(getString(R.string.device_delete_photo_error));
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Shows the dialog only while the activity is not finishing, and returns it either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked images are read only when the result code and the request code match as a
        // pair: 1004 with REQUEST_CODE_SELECT reads the result items, 1005 with
        // REQUEST_CODE_PREVIEW reads the image items.
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            }
        }
        // The picked image is uploaded once; images is cleared below.
        if (images != null) {
            // getHeaderAndBody runs as this call's argument, before images is set to null below,
            // so it still sees the picked image. On Code 1 the info is requested again to show the
            // new head.
            mDeviceInfoViewModel.uploadDeviceHead(getHeaderAndBody()).observe(this, new Observer<BaseModel>() {
                @Override
                public void onChanged(@Nullable BaseModel baseModel) {
                    if (baseModel.Code==1) {
                        mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    } else {
                        ToastHelper.showToast(getString(R.string.device_upload_photo_error));
                    }
                }
            });
            images = null;
        }
        // Runs separately from the upload above. Any of the four edit-screen codes with RESULT_OK
        // requests the device info again so the changed values appear.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DEVICE_NAME_REQUEST_CODE://设备名修改
                case DEVICE_ICON_REQUEST_CODE://车辆图标修改
                case DEVICE_VIN_REQUEST_CODE:
                case DEVICE_TRAFIC_CARD_REQUEST_CODE:
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the upload parameters from the selected device, the current language, the device UUID
     * from Tools, the static token and the path of the first picked image. It reads images.get(0),
     * so it must only be called while images holds at least one item.
     */
    public Map<String, String> getHeaderAndBody() {
        Map<String, String> map = new HashMap<>();
        map.put("IMEI", mSelectedDevice.II + "");
        map.put("Lang", MultilingualUtil.getURLLanguage());
        map.put("Mac", Tools.getMyUUID(this));
        map.put("Token", User.sToken);
        map.put("ImagUrl", images.get(0).path);
        map.put("quality","low");
        return map;
    }
}
