/*
 * Shows a dashboard screen for one selected device, which arrives as a Parcelable in the launching
 * Intent. Pushed Device updates fill the location section, and two view-model queries fill the
 * dashboards and the day, week and month statistics. Two component calls look up the device and
 * its address. While the screen is resumed, a dynamic component receives live-location pushes and
 * polling re-runs refreshData. The settings screen opens only after device info has loaded, and
 * returning from it with RESULT_OK triggers a fresh load.
 */
package cn.solbetix.obd.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.obd.R;
import cn.solbetix.obd.data.OBDDeviceRepository;
import cn.solbetix.obd.data.remote.model.OBDDeviceInfoModel;
import cn.solbetix.obd.data.remote.model.OBDDeviceMilStatisticsModel;
import cn.solbetix.obd.viewmodel.OBDDeviceInfoViewModel;
import cn.solbetix.obd.widget.DashboardView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;

import java.util.List;
import java.util.Locale;

/**
 * OBD仪表盘界面
 */

public class OBDV5Activity extends BaseActivity {

    /**
     * Created in subscribeUI; refreshData needs it, so subscribeUI must run before the first
     * refresh.
     */
    private OBDDeviceInfoViewModel mOBDDeviceInfoViewModel;
    private Observer mOBDDeviceInfoObserver;
    /**
     * Null until the info observer gets a Code of 1; onClick refuses to open settings while it is
     * null.
     */
    private OBDDeviceInfoModel mOBDDeviceInfoModel;
    /**
     * Copied from mSelectedDevice.II in onCreate and passed to both view-model queries.
     */
    private long IMEI;
    private Device mSelectedDevice;
    /**
     * Mirrors the latest value from the view model's loading LiveData; the loading dialog is
     * driven from the same callback.
     */
    private boolean isLoading;
    private SwipeRefreshLayout mRefresh;
    private ImageView mIvLocationType;
    /**
     * resId, index and powerRateIndex are scratch values, recomputed on every reFreshLocUI call.
     */
    private int resId;
    private int index;
    /**
     * Built on first use in reFreshLocUI; the index computed there must stay within its six
     * entries.
     */
    private int[] gsmRes;
    private ImageView mIvSignalIntensity;
    private ImageView mIvBatteryIcon;
    private int powerRateIndex;
    private int batteryCount;
    private int[] batteryRes;
    private TextView mTvSpeed;
    private TextView mTvRunStatus;
    /**
     * Reset from mSelectedDevice.RS on each location refresh before being parsed as a colour.
     */
    private String textColor;
    private TextView mTvLocationRefreshTime;
    private TextView mTvDeviceAddress;
    private String mDeviceAddress;
    private TextView mTvLocationDescription;
    private TextView mTvBatteryPrecent;
    private TextView mTvACCSTatus;
    private TextView mTvCommunicateTime;
    private TextView tvDrivenMilDay;
    private TextView tvTotalTimeDay;
    private TextView tvDrivnFrequencyDay;
    private TextView tvAvgSpeedDay;
    private TextView tvDrivenMilWeek;
    private TextView tvTotalTimeWeek;
    private TextView tvDrivnFrequencyWeek;
    private TextView tvAvgSpeedWeek;
    private TextView tvDrivenMilMonth;
    private TextView tvTotalTimeMonth;
    private TextView tvDrivnFrequencyMonth;
    private TextView tvAvgSpeedMonth;
    private Observer mOBDDeviceMilStatisticsObserver;
    /**
     * Expected to hold at least three entries, read as day, week and month in that order.
     */
    private List<OBDDeviceMilStatisticsModel> mOBDDeviceMilStatisticsList;
    private ImageView mIvBrandLogo;
    private TextView mTvBrandName;
    private DashboardView mDvBp;
    private DashboardView mDvBp2;
    private TextView mTvVehicleVIN;
    private TextView mTvOTONum;
    private ImageView mIvCarForLock;

    /**
     * Polling task handed to the base class in onResume; it skips the refresh while isBackground()
     * reports true.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isBackground())
                refreshData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obdv5);
        // The device must be present under this key, because its II is read straight away.
        mSelectedDevice = getIntent().getParcelableExtra("map_key_selected_device");
        IMEI = mSelectedDevice.II;
        // initView must run first: subscribeUI attaches a listener to mRefresh and later code uses
        // the unit strings that initView loads.
        initView();
        subscribeUI();
        addListener(R.id.rl_return, R.id.tv_clear_msg, R.id.ivCarForLock);
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        // A title equal to the literal text "null" is not shown, leaving the layout's own title
        // text.
        if (!TextUtils.equals("null", mSelectedDevice.TN)) {
            tvTitle.setText(mSelectedDevice.TN);
        }
        TextView mBtnSetting = findViewById(R.id.tv_clear_msg);
        mBtnSetting.setText(R.string.obd_setting);
        mBtnSetting.setVisibility(View.VISIBLE);
        mRefresh = findViewById(R.id.mRefresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue,
                R.color.refresh,
                R.color.main_light_blue,
                R.color.refresh);
        mTvRunStatus = findViewById(R.id.tvStatus);
        mTvSpeed = findViewById(R.id.tvSpeed);

        mIvLocationType = findViewById(R.id.ivLocType);
        mTvLocationDescription = findViewById(R.id.tvLocAccuracy);
        mIvSignalIntensity = findViewById(R.id.ivSignalStrengh);
        mTvLocationRefreshTime = findViewById(R.id.tvRefreshTime);
        mTvBatteryPrecent = findViewById(R.id.tvBatteryCapacity);
        mTvACCSTatus = findViewById(R.id.tvACC);
        mIvBatteryIcon = findViewById(R.id.ivBatteryCapacity);
        mTvDeviceAddress = findViewById(R.id.tvAdress);
        mTvCommunicateTime = findViewById(R.id.tvCommunicateTime);

        // Unit strings cached here are appended by getDuration, so durations need initView to have
        // run.
        dayUnit = getString(R.string.stastics_day_unit);
        hourUnit = getString(R.string.stastics_hours_of_today_unit);
        minUnit = getString(R.string.stastics_minute_unit);

        tvDrivenMilDay = findViewById(R.id.tvDrivenMilDay);
        tvTotalTimeDay = findViewById(R.id.tvTotalTimeDay);
        tvDrivnFrequencyDay = findViewById(R.id.tvDrivnFrequencyDay);
        tvAvgSpeedDay = findViewById(R.id.tvAvgSpeedDay);

        tvDrivenMilWeek = findViewById(R.id.tvDrivenMilWeek);
        tvTotalTimeWeek = findViewById(R.id.tvTotalTimeWeek);
        tvDrivnFrequencyWeek = findViewById(R.id.tvDrivnFrequencyWeek);
        tvAvgSpeedWeek = findViewById(R.id.tvAvgSpeedWeek);

        tvDrivenMilMonth = findViewById(R.id.tvDrivenMilMonth);
        tvTotalTimeMonth = findViewById(R.id.tvTotalTimeMonth);
        tvDrivnFrequencyMonth = findViewById(R.id.tvDrivnFrequencyMonth);
        tvAvgSpeedMonth = findViewById(R.id.tvAvgSpeedMonth);

        mIvBrandLogo = findViewById(R.id.ivBrandLogo);
        mTvBrandName = findViewById(R.id.tvBrandName);
        mTvVehicleVIN = findViewById(R.id.tvVehicleVIN);

        mDvBp = findViewById(R.id.dv_bp);
        mDvBp2 = findViewById(R.id.dv_bp2);
        mTvOTONum = findViewById(R.id.tvOTONum);
        mIvCarForLock = findViewById(R.id.ivCarForLock);
    }

    /**
     * Set from GS in the info observer (1 means locked) and used only to pick the lock icon.
     */
    boolean lockStatu = true;


    private void subscribeUI() {
        mOBDDeviceInfoViewModel = ViewModelProviders.of(this,
                new OBDDeviceInfoViewModel.Factory(new OBDDeviceRepository())).get(OBDDeviceInfoViewModel.class);

        // Observing with this activity as owner ties the callback to its lifecycle; the dialog is
        // shown only if not already showing, so repeated true values do not stack it.
        mOBDDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                isLoading = aBoolean;
                if (isLoading) {
                    if (!mLoadingDialog.isShow())
                        mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; while data loads, the loading dialog shows
                // progress instead.
                mRefresh.setRefreshing(false);
                refreshData();
            }
        });

        // Applies a device-info response: a Code other than 1 only shows the response Message as a
        // toast. On success it stores the model, fills brand, VIN and both dashboards, starts
        // their animations and updates the lock icon.
        mOBDDeviceInfoObserver = new Observer<BaseModel<OBDDeviceInfoModel>>() {
            @Override
            public void onChanged(BaseModel<OBDDeviceInfoModel> baseModel) {
                if (baseModel.Code == 1) {
                    mOBDDeviceInfoModel = baseModel.Data;
                    ImageLoader.get().loadInto(OBDV5Activity.this, mOBDDeviceInfoModel.LOGO, mIvBrandLogo);
                    // The brand text is left unchanged, not hidden, when BMDL is empty or the
                    // literal "null"; the VIN row is hidden in that case.
                    if (!TextUtils.isEmpty(mOBDDeviceInfoModel.BMDL) && !TextUtils.equals("null", mOBDDeviceInfoModel.BMDL))
                        mTvBrandName.setText(mOBDDeviceInfoModel.BMDL);
                    if (!TextUtils.isEmpty(mOBDDeviceInfoModel.VIN) && !TextUtils.equals("null", mOBDDeviceInfoModel.VIN)) {
                        mTvVehicleVIN.setText(mOBDDeviceInfoModel.VIN);
                    } else {
                        mTvVehicleVIN.setVisibility(View.GONE);
                    }
                    mDvBp.setMaxProgress(240, 10);
                    mDvBp.needDang(true);
                    mDvBp.setDrawOil(true);

                    // The first dashboard shows SP and turns green "RUN" only when ES equals "3"
                    // (case-insensitive), otherwise blue "STOP".
                    mDvBp.setProgress((float) mOBDDeviceInfoModel.SP);
                    if (mOBDDeviceInfoModel.ES.equalsIgnoreCase("3")) {
                        mDvBp.setStateAndColor("RUN", "#50D96A");
                    } else {
                        mDvBp.setStateAndColor("STOP", "#1E90FF");
                    }
                    //设置当前档位
                    mDvBp.selectedDang(mOBDDeviceInfoModel.GP);
                    // Only the first light can turn on: it does when ROP / 100 is under 0.125,
                    // e.g. ROP 10 gives 0.1 and lights it, ROP 20 gives 0.2 and does not.
                    mDvBp.setDrawLight(new int[]{mOBDDeviceInfoModel.ROP / 100.0 < 0.125 ? 1 : 0, 0, 0, 0});
                    mDvBp.setBottomDegrees(((float) mOBDDeviceInfoModel.ROP) / 100.f);

                    mDvBp2.setMaxProgress(8, 0.5f);
                    // RPM is divided by 1000, so 2500 shows as 2.5 against the maximum of 8 set
                    // just above.
                    mDvBp2.setProgress(mOBDDeviceInfoModel.RPM / 1000.f);
                    // Lights, in order: CLT above 120, ABS as given, MSB equal to 0, and ECM as
                    // given.
                    mDvBp2.setDrawLight(new int[]{mOBDDeviceInfoModel.CLT > 120 ? 1 :  0, mOBDDeviceInfoModel.ABS, mOBDDeviceInfoModel.MSB == 0 ? 1 : 0, mOBDDeviceInfoModel.ECM});

                    mDvBp2.setDianya(((float) mOBDDeviceInfoModel.CMV));
                    // CLT is mapped to (CLT - 50) / 80 and clamped at 0 from below: CLT 90 gives
                    // 0.5, CLT 40 gives -0.125, which becomes 0.
                    mDvBp2.setBottomDegrees(((float) (mOBDDeviceInfoModel.CLT - 50)) / 80.f < 0 ? 0 : ((float) (mOBDDeviceInfoModel.CLT - 50)) / 80.f);
                    // Animations start only after every value above is set.
                    mDvBp.startAnim();
                    mDvBp2.startAnim();
                    mTvOTONum.setText(NumberUtil.format(1, mOBDDeviceInfoModel.ODO) + "km");

                    lockStatu = mOBDDeviceInfoModel.GS == 1 ? true : false;
                    //显示锁车或者开锁状态
                    mIvCarForLock.setImageResource(lockStatu ? R.drawable.car_lock : R.drawable.car_unlock);
                } else {
                    ToastHelper.showToastCenter(baseModel.Message);
                }
            }
        };

        // Statistics responses with a Code other than 1 are ignored without a message, keeping the
        // previous values.
        mOBDDeviceMilStatisticsObserver = new Observer<BaseModel<List<OBDDeviceMilStatisticsModel>>>() {
            @Override
            public void onChanged(BaseModel<List<OBDDeviceMilStatisticsModel>> baseModel) {
                if (baseModel.Code == 1) {
                    mOBDDeviceMilStatisticsList = baseModel.Data;
                    reFreshStatisticsUI();
                }
            }
        };
    }

    /**
     * Does nothing without a selected device. Each call issues both component requests and
     * re-subscribes both observers with this activity as lifecycle owner.
     */
    private void refreshData() {
        if (mSelectedDevice != null) {
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_digital_by_terid")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .cancelOnDestroyWith(this).build().call();
            //请求地址信息
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                    .cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    // A failed result leaves the address text unchanged, and so does an address
                    // equal to the literal "null".
                    if (result.isSuccess()) {
                        mDeviceAddress = (String) result.getDataItem("device_key_device_address");
                        if (!TextUtils.equals("null", mDeviceAddress))
                            mTvDeviceAddress.setText(mDeviceAddress);
                    }
                }
            });

            // Results reach the observers built in subscribeUI, which update the UI.
            mOBDDeviceInfoViewModel.getOBDDeviceInfo(IMEI).observe(this, mOBDDeviceInfoObserver);
            mOBDDeviceInfoViewModel.getOBDDeviceMilStatisticsInfo(IMEI).observe(this, mOBDDeviceMilStatisticsObserver);
        }
    }

    /**
     * Receives pushed calls while registered. Only the live-location action is handled; every
     * call, matched or not, is answered with a success result.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_device_receive_livelocation":
                    Device device = cc.getParamItem("device_key_device_digital");
                    // A push for another device (different II) is dropped, so a shared channel
                    // cannot overwrite this screen; a match replaces the whole Device and redraws
                    // the location section, the only place reFreshLocUI is called.
                    if (mSelectedDevice.II == device.II) {
                        mSelectedDevice = device;
                        reFreshLocUI();
                    }
                    break;
                default:
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_device";
        }
    };

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so pushes arrive only while the screen is
        // in the foreground.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        // Passes mRunnable and 15000L to the base class; onPause cancels it again.
        reStartPolling(mRunnable, 15000L);
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        cancelPolling();
    }

    /**
     * Redraws the location section from mSelectedDevice: status colour, speed visibility, location
     * icon and text, signal and battery icons, ACC state and the last communication time.
     */
    private void reFreshLocUI() {
        // RS 1 is green, 2 and 4 share one blue, and 3 and every other value are grey.
        switch (mSelectedDevice.RS) {
            case 1:
                textColor = "#01B60A";
                break;
            case 2:
                textColor = "#3385FF";
                break;
            case 3:
                textColor = "#999999";
                break;
            case 4:
                textColor = "#3385FF";
                break;
            default:
                textColor = "#999999";
                break;
        }
        mTvRunStatus.setText(!"null".equals(mSelectedDevice.RSD) ? mSelectedDevice.RSD : "");
        mTvRunStatus.setTextColor(Color.parseColor(textColor));
        // IC 6 always hides the speed; otherwise it shows only when RS is 1 and SP is non-zero.
        // The text is set either way.
        if (mSelectedDevice.IC == 6) {
            mTvSpeed.setVisibility(View.GONE);
        } else if (mSelectedDevice.RS == 1 && mSelectedDevice.SP != 0) {
            mTvSpeed.setVisibility(View.VISIBLE);
        } else {
            mTvSpeed.setVisibility(View.GONE);
        }
        mTvSpeed.setText(NumberUtil.format(1, mSelectedDevice.SP) + "km/h");
        // LOT 1, 2, 3, 16 and 32 share one icon and text, 4 has its own, 8 and 12 share another,
        // and any other value gets the fallback icon with empty text.
        switch (mSelectedDevice.LOT) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 32:
                resId = R.mipmap.icon_type_gps;
                mTvLocationDescription.setText(R.string.gps_jingdu_description);
                break;
            case 4:
                resId = R.mipmap.icon_type_jizan;
                mTvLocationDescription.setText(R.string.jizan_jingdu_description);
                break;
            case 8:
            case 12:
                resId = R.mipmap.icon_type_wifi;
                mTvLocationDescription.setText(R.string.wifi_jingdu_description);
                break;
            default:
                resId = R.mipmap.icon_type_other;
                mTvLocationDescription.setText("");
                break;
        }
        if (resId > 0)
            mIvLocationType.setImageResource(resId);
        // set gsm signal icon
        if (gsmRes == null)
            gsmRes = new int[]{R.mipmap.gsm0, R.mipmap.gsm20, R.mipmap.gsm40, R.mipmap.gsm60, R.mipmap.gsm80, R.mipmap.gsm100};
        // Maps GSM to an icon index: 0 gives 0, 31 and above give 5, and anything else gives GSM /
        // 7 + 1. GSM 15 gives 15 / 7 = 2, plus 1 is 3, and GSM 30 gives 4 + 1 = 5.
        index = mSelectedDevice.GSM / 7;
        if (mSelectedDevice.GSM == 0) {
            index = 0;
        } else if (mSelectedDevice.GSM >= 31) {
            index = 5;
        } else {
            index += 1;
        }
        mIvSignalIntensity.setImageResource(gsmRes[index]);

        mTvLocationRefreshTime.setText(TimeUtil.getShowTime(this, mSelectedDevice.LT));
        // set battery power percentage
        mTvBatteryPrecent.setText(mSelectedDevice.PR + "%");
        if (batteryRes == null)
            batteryRes = new int[]{R.mipmap.battery0, R.mipmap.battery20, R.mipmap.battery40, R.mipmap.battery60, R.mipmap.battery80, R.mipmap.battery100};
        // PR maps to an icon: 0 to 0, 1–20 to 1, 21–50 to 2, 51–70 to 3, 71–90 to 4, above 90 to
        // 5; PR 65 picks index 3.
        batteryCount = mSelectedDevice.PR;
        if (batteryCount == 0) {
            powerRateIndex = 0;
        } else if (batteryCount <= 20) {
            powerRateIndex = 1;
        } else if (batteryCount <= 50) {
            powerRateIndex = 2;
        } else if (batteryCount <= 70) {
            powerRateIndex = 3;
        } else if (batteryCount <= 90) {
            powerRateIndex = 4;
        } else {
            powerRateIndex = 5;
        }
        mIvBatteryIcon.setImageResource(batteryRes[powerRateIndex]);
        // The ACC line appears only for IC 1, 3 or 4; AS 1 shows the start text in green, any
        // other AS the flame-out text in grey.
        if (mSelectedDevice.IC == 1 ||
                mSelectedDevice.IC == 3 ||
                mSelectedDevice.IC == 4) {
            mTvACCSTatus.setVisibility(View.VISIBLE);
            if (mSelectedDevice.AS == 1) {
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_start));
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_green));
            } else {
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_gray));
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_flameout));
            }
        } else {
            mTvACCSTatus.setVisibility(View.GONE);
        }
        // The label and LCT are joined as HTML, so LCT is rendered inside the font tag that sets
        // its colour.
        mTvCommunicateTime.setText(Html.fromHtml(getResources().getString(R.string.text_last_communicate_time)
                + "<font color='#333333'>" + mSelectedDevice.LCT + "</font>"));
    }

    /**
     * Needs a non-null list of three or more entries; otherwise nothing is touched. Entries 0, 1
     * and 2 fill the Day, Week and Month rows.
     */
    private void reFreshStatisticsUI() {
        if (mOBDDeviceMilStatisticsList != null && mOBDDeviceMilStatisticsList.size() >= 3) {
            tvDrivenMilDay.setText(getMilDataWithUnit(mOBDDeviceMilStatisticsList.get(0).TravelMileage));
            tvTotalTimeDay.setText(getDuration(mOBDDeviceMilStatisticsList.get(0).TravelDuration));
            tvDrivnFrequencyDay.setText(getTimesDataWithUnit(mOBDDeviceMilStatisticsList.get(0).TravelTimes));
            tvAvgSpeedDay.setText(getSpeedDataWithUnit(mOBDDeviceMilStatisticsList.get(0).AvgSpeed));

            tvDrivenMilWeek.setText(getMilDataWithUnit(mOBDDeviceMilStatisticsList.get(1).TravelMileage));
            tvTotalTimeWeek.setText(getDuration(mOBDDeviceMilStatisticsList.get(1).TravelDuration));
            tvDrivnFrequencyWeek.setText(getTimesDataWithUnit(mOBDDeviceMilStatisticsList.get(1).TravelTimes));
            tvAvgSpeedWeek.setText(getSpeedDataWithUnit(mOBDDeviceMilStatisticsList.get(1).AvgSpeed));

            tvDrivenMilMonth.setText(getMilDataWithUnit(mOBDDeviceMilStatisticsList.get(2).TravelMileage));
            tvTotalTimeMonth.setText(getDuration(mOBDDeviceMilStatisticsList.get(2).TravelDuration));
            tvDrivnFrequencyMonth.setText(getTimesDataWithUnit(mOBDDeviceMilStatisticsList.get(2).TravelTimes));
            tvAvgSpeedMonth.setText(getSpeedDataWithUnit(mOBDDeviceMilStatisticsList.get(2).AvgSpeed));
        }
    }

    int inputNum = 0;

    public String getMilDataWithUnit(double miles) {
        // Locale.ENGLISH forces a dot as the decimal mark whatever the device locale; 3.5 becomes
        // "3.50km".
        return String.format(Locale.ENGLISH, "%.2fkm", miles);
    }

    public String getSpeedDataWithUnit(double speed) {
        return String.format(Locale.ENGLISH, "%.2fkm/h", speed);
    }

    public String getTimesDataWithUnit(int times) {
        // The unit string becomes part of the format pattern, so 7 with the unit appended gives
        // "7" plus that unit.
        return String.format(Locale.ENGLISH, "%d" + getString(R.string.stastics_times_unit), times);
    }

    /**
     * Replaced with a new builder on every getDuration call.
     */
    private StringBuilder durationBuilder;
    private String dayUnit;
    private String hourUnit;
    private String minUnit;

    /**
     * Splits seconds into days, hours and minutes, dropping leftover seconds and skipping zero
     * parts. 90061 gives 1501 minutes, then 25 hours and 1 minute, then 1 day and 1 hour: "1" day,
     * "1" hour, "1" minute. Anything under 60 seconds gives "0" with the minute unit.
     */
    public String getDuration(int totalSecond) {
        int minute = totalSecond / 60;
        int hour = minute / 60;
        minute = minute % 60;
        int day = hour / 24;
        hour = hour % 24;
        durationBuilder = new StringBuilder();
        if (day > 0) {
            durationBuilder.append(day);
            durationBuilder.append(dayUnit);
        }
        if (hour > 0) {
            durationBuilder.append(hour);
            durationBuilder.append(hourUnit);
        }
        if (minute > 0) {
            durationBuilder.append(minute);
            durationBuilder.append(minUnit);
        }
        if (day == 0 && hour == 0 && minute == 0) {
            durationBuilder.append(0);
            durationBuilder.append(minUnit);
        }
        return durationBuilder.toString();
    }

    /**
     * Return finishes the screen; the lock icon only shows a tip and sends no command.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_clear_msg) {
            // Settings need the loaded model, so a tap before the first successful info response
            // is logged and ignored.
            if (mOBDDeviceInfoModel == null) {
                LogUtil.e("OBD模型为Null");
                return;
            }
            Intent intent = new Intent(this, OBDSettingActivity.class);
            intent.putExtra("OBDDeviceInfoModel", mOBDDeviceInfoModel);
            intent.putExtra("IMEI", mSelectedDevice.II);
            // Reorder-to-front brings an existing settings instance forward rather than stacking a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 888 is matched in onActivityResult.
            startActivityForResult(intent, 888);
        } else if (v.getId() == R.id.ivCarForLock) {
            ToastHelper.showToast(getString(R.string.obd_car_lock_tip));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the settings request reloads data, so edits made there show on
        // return.
        if (resultCode == RESULT_OK && requestCode == 888) {
            refreshData();
        }
    }
}
