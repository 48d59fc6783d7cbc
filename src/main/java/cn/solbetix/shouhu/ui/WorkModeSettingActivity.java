/*
 * Shows a list of device work modes built from order records, lets the user check one row, edits
 * start and end times for the two timed modes, and validates the choice on save. getData turns
 * each DeviceOrder into a DeviceMode row in modeList, checking and selecting any row whose mode
 * text equals strMode. Row clicks from WorkModeSettingAdapter pass through initSelectedItem or
 * initSelectedItemTime, which leave only the clicked row checked. The click then sets
 * selectedDeviceMode and may open one of four time pickers. Picker results are written into
 * selectedDeviceMode, which is the same object held in modeList, and the adapter is refreshed with
 * the whole list.
 */
package cn.solbetix.shouhu.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.shouhu.R;
import cn.solbetix.shouhu.adapter.WorkModeSettingAdapter;
import cn.solbetix.shouhu.data.local.DeviceMode;
import cn.solbetix.shouhu.data.local.DeviceOrder;
import cn.solbetix.shouhu.widget.HourAndMinutePickerForFlyMode;
import cn.solbetix.shouhu.widget.HourPickerForSleepMode;

import java.util.ArrayList;
import java.util.List;

public class WorkModeSettingActivity extends BaseActivity {

    RelativeLayout rlReturn;
    TextView tvTitle;
    TextView btnSave;
    RecyclerView recyclerview;

    private WorkModeSettingAdapter mWorkAdapter;
    /**
     * Rows handed to the adapter. Every selection flag and edited time lives on these objects, so
     * a refresh passes this same list back through setData.
     */
    private List<DeviceMode> modeList = new ArrayList<>();
    /**
     * Mode text the list is matched against. A row whose orderMode equals it starts checked, and
     * saving a row with this same text is refused.
     */
    private String strMode;
    /**
     * Row the pickers and save act on. It is the object stored in modeList, so picker results
     * written here show up on the next setData. It stays null until a row matches strMode or is
     * clicked, and save returns silently while it is null.
     */
    private DeviceMode selectedDeviceMode;
    /**
     * The sleep pickers serve only VK1181 rows. The fly pickers serve any other row whose time
     * field is clicked.
     */
    private HourPickerForSleepMode mSleepStartTimePicker;
    private HourPickerForSleepMode mSleepEndTimePicker;
    private HourAndMinutePickerForFlyMode mFlyEndTimePicker;
    private HourAndMinutePickerForFlyMode mFlyStartTimePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_mode_setting);

        // initView runs first because initData sets the layout manager and adapter on the
        // recyclerview it looks up.
        initView();
        // Registers the return and save ids with the base class; onClick below switches on these
        // same ids.
        addListener(R.id.rl_return, R.id.btn_save);

        initModel();
        initData();
        // The pickers are built after initData because their handlers call mWorkAdapter when a
        // time is chosen.
        initDatePicker();
    }

    private void initView() {
        rlReturn = (RelativeLayout) findViewById(R.id.rl_return);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnSave = (TextView) findViewById(R.id.btn_save);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        tvTitle.setText(R.string.title_set_work_mode);
    }

    /**
     * Builds one DeviceMode per order and appends it to whatever modeList already holds. Empty
     * input returns at once, and a null list would throw at size(). Codes VK1085, VK1146 and
     * VK1182 are skipped.
     */
    private void getData(List<DeviceOrder> deviceModeList) {
        DeviceMode tempMode = new DeviceMode();
        boolean isAdd = true;

        if (deviceModeList.size() <= 0) {
            return;
        }

        for (DeviceOrder order : deviceModeList) {
            isAdd = true;
            // A fresh object each pass, so no two rows share fields.
            tempMode = new DeviceMode();

            switch (order.OrderCode) {
                case "VK1179":

                    tempMode.orderCode = order.OrderCode;
                    tempMode.orderMode = getString(R.string.model_normal_mode);
                    tempMode.desc = getString(R.string.model_normal_mode_desc);
                    tempMode.startTime = "";
                    tempMode.endTime = "";
                    break;
                case "VK1174":

                    tempMode.orderCode = order.OrderCode;
                    tempMode.orderMode = getString(R.string.model_auto_loc_mode);
                    tempMode.desc = getString(R.string.model_auto_loc_mode_desc);
                    tempMode.startTime = "";
                    tempMode.endTime = "";
                    break;
                case "VK1190":

                    tempMode.orderCode = order.OrderCode;
                    tempMode.orderMode = getString(R.string.model_attend_class_mode);
                    tempMode.desc = getString(R.string.model_attend_class_mode_desc);
                    tempMode.startTime = "";
                    tempMode.endTime = "";
                    break;
                case "VK1186":

                    tempMode.orderCode = order.OrderCode;
                    tempMode.orderMode = getString(R.string.model_inner_sclool_mode);
                    tempMode.desc = getString(R.string.model_inner_sclool_mode_desc);
                    tempMode.startTime = "";
                    tempMode.endTime = "";
                    break;
                case "VK1181":

                    tempMode.orderCode = order.OrderCode;
                    tempMode.orderMode = getString(R.string.model_flying_sleep_mode);
                    tempMode.desc = getString(R.string.model_flying_sleep_mode_desc);
                    // The value is expected as "start,end" in whole hours. "22,6" splits to
                    // ["22","6"], and "6" is padded to "06", giving startTime "22:00" and endTime
                    // "06:00". A value with a trailing comma such as "22," splits to one element,
                    // because split drops trailing empty strings. Such a value, like one with no
                    // comma, falls to the ":" placeholder.
                    if (!TextUtils.isEmpty(order.OrderValue) && order.OrderValue.contains(",")) {
                        String startEndTimes[] = order.OrderValue.split(",");
                        if (startEndTimes.length != 2) {
                            // ":" marks an unset time. The time click handlers replace it with a
                            // default hour, and save rejects it.
                            tempMode.startTime = ":";
                            tempMode.endTime = ":";
                        } else {
                            String startHour = startEndTimes[0].length() == 2 ? startEndTimes[0] : "0" + startEndTimes[0];
                            tempMode.startTime = startHour + ":00";

                            String endHour = startEndTimes[1].length() == 2 ? startEndTimes[1] : "0" + startEndTimes[1];
                            tempMode.endTime = endHour + ":00";
                        }
                    } else {
                        tempMode.startTime = ":";
                        tempMode.endTime = ":";
                    }
                    break;
                case "VK1085":
                case "VK1146":
                case "VK1182":
                    // These codes are not listed
                    isAdd = false;
                    break;
                case "VK1213":
                    isAdd = true;
                    tempMode.orderCode = order.OrderCode;
                    tempMode.orderMode = getString(R.string.text_fly_mode_tips);
                    tempMode.desc = "";
                    // Times here are four-digit strings with no colon. "830,1700" becomes
                    // startTime "0830" and endTime "1700", while a single digit such as "5" is
                    // only padded to "05".
                    if (!TextUtils.isEmpty(order.OrderValue) && order.OrderValue.contains(",")) {
                        String startEndTimes[] = order.OrderValue.split(",");
                        if (startEndTimes.length != 2) { //如果没有选择时间，默认使用当前时间
                            // Each TimeUtil result is cut at its first space, and the text after
                            // it is kept as the time. The end time comes from
                            // getSevralHoursLaterTime(3).
                            tempMode.startTime = TimeUtil.getStringToday2().split(" ")[1];
                            tempMode.endTime = TimeUtil.getSevralHoursLaterTime(3).split(" ")[1];
                        } else {
                            String startHour = startEndTimes[0].length() == 4 ? startEndTimes[0] : "0" + startEndTimes[0];
                            tempMode.startTime = startHour;

                            String endHour = startEndTimes[1].length() == 4 ? startEndTimes[1] : "0" + startEndTimes[1];
                            tempMode.endTime = endHour;
                        }
                    } else {
                        tempMode.startTime = TimeUtil.getStringToday2().split(" ")[1];
                        tempMode.endTime = TimeUtil.getSevralHoursLaterTime(3).split(" ")[1];
                    }
                    break;
                case "VK1180":

                    tempMode.orderCode = order.OrderCode;
                    tempMode.orderMode = getString(R.string.model_power_saving_mode);
                    tempMode.desc = getString(R.string.model_power_saving_mode_desc);
                    tempMode.startTime = "";
                    tempMode.endTime = "";
                    break;
                case "VK1072":

                    tempMode.orderCode = order.OrderCode;
                    tempMode.orderMode = getString(R.string.model_tracking_mode);
                    tempMode.desc = getString(R.string.model_tracking_mode_desc);
                    tempMode.startTime = "";
                    tempMode.endTime = "";
                    break;
                default:
                    tempMode.orderCode = order.OrderCode;
                    // Unknown codes show their Description as the mode name and carry empty times,
                    // so a click on their time field goes to the fly pickers.
                    tempMode.orderMode = order.Description;
                    tempMode.desc = "";
                    tempMode.startTime = "";
                    tempMode.endTime = "";
                    break;
            }


            if (!isAdd) {
                continue;
            }

            // Preselection is by display text, not by code. Every matching row is checked, and the
            // last match becomes selectedDeviceMode.
            if (TextUtils.equals(strMode, tempMode.orderMode)) {
                tempMode.isChecked = true;
                selectedDeviceMode = tempMode;
            }
            modeList.add(tempMode);
        }

    }

    private void initData() {
        //init recyclerview
        mWorkAdapter = new WorkModeSettingAdapter(this);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerview.setAdapter(mWorkAdapter);

        mWorkAdapter.setOnAdapterItemClickListening(new WorkModeSettingAdapter.OnAdapterItemCheckAndTimeListener() {
            @Override
            public void onAdapterItemClick(View v, int pos) {
                // For an invalid position or an already checked row, nothing changes and the list
                // is not refreshed.
                if (initSelectedItem(pos)) {
                    return;
                }

                selectedDeviceMode = modeList.get(pos);
                mWorkAdapter.setData(modeList);
            }

            @Override
            public void onAdapterItemStarttimeClick(View v, int pos) {
                // Unlike a row click, an already checked row still opens its picker. Only an
                // invalid position stops here.
                if (initSelectedItemTime(pos)) {
                    return;
                }

                selectedDeviceMode = modeList.get(pos);
                if (TextUtils.equals(selectedDeviceMode.orderCode, "VK1181")) {
                    if (mSleepStartTimePicker == null) {
                        return;
                    }
                    // The placeholder ":" opens the picker at "22:00", otherwise at the stored
                    // "HH:00". The picker receives today's date string, a space, and then the
                    // time.
                    String startTime = TextUtils.equals(selectedDeviceMode.startTime, ":") ? "22:00" : selectedDeviceMode.startTime;
                    mSleepStartTimePicker.show(TimeUtil.getStringDateShort() + " " + startTime);
                } else {
                    if (mFlyStartTimePicker == null) {
                        return;
                    }
                    // Other rows pass their stored time unchanged: "0830" for a VK1213 row, or ""
                    // for a row without times.
                    mFlyStartTimePicker.show(TimeUtil.getStringDateShort() + " " + selectedDeviceMode.startTime);
                }
            }

            @Override
            public void onAdapterItemEndtimeClick(View v, int pos) {
                if (initSelectedItemTime(pos)) {
                    return;
                }

                selectedDeviceMode = modeList.get(pos);
                if (TextUtils.equals(selectedDeviceMode.orderCode, "VK1181")) {
                    if (mSleepEndTimePicker == null) {
                        return;
                    }
                    // An unset sleep end time opens the picker at "06:00".
                    String tempEndTime = TextUtils.equals(selectedDeviceMode.endTime, ":") ? "06:00" : selectedDeviceMode.endTime;

                    mSleepEndTimePicker.show(TimeUtil.getStringDateShort() + " " + tempEndTime);
                } else {
                    if (mFlyEndTimePicker == null) {
                        return;
                    }
                    mFlyEndTimePicker.show(TimeUtil.getStringDateShort() + " " + selectedDeviceMode.endTime);
                }
            }
        });

    }

    /**
     * Returns true to tell the caller to stop, for an invalid position or a row already checked.
     * Otherwise it checks only pos, unchecks every other row, and returns false.
     */
    private boolean initSelectedItem(int pos) {
        if (pos >= modeList.size() || pos < 0) { return true; }

        if (modeList.get(pos).isChecked) {
            //Already selected
            return true;
        } else {
            //Just select the one of them, others to be not selected.
            for (int i = 0; i < modeList.size(); i++) {
                if (i == pos) {
                    modeList.get(i).isChecked = true;
                } else {
                    modeList.get(i).isChecked = false;
                }
            }
        }

        return false;
    }

    /**
     * Applies the same exclusive check as initSelectedItem, but returns true only for an invalid
     * position, so a click on a checked row's time still goes on.
     */
    private boolean initSelectedItemTime(int pos) {
        if (pos >= modeList.size() || pos < 0) { return true; }

        if (modeList.get(pos).isChecked) {
            //Do nothing
            return false;
        } else {
            //Just select the one of them, others to be not selected.
            for (int i = 0; i < modeList.size(); i++) {
                if (i == pos) {
                    modeList.get(i).isChecked = true;
                } else {
                    modeList.get(i).isChecked = false;
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_return:
                finish();
                break;
            case R.id.btn_save:

                // The dialog is shown once every check below has passed. While it is showing,
                // further save taps are ignored.
                if (mLoadingDialog != null && mLoadingDialog.isShow()) {
                    return;
                }

                // While strMode is the sleep mode text, saving is refused before any other check.
                if (TextUtils.equals(strMode, getString(R.string.model_flying_sleep_mode))) {
                    ToastHelper.showToast(getString(R.string.toast_sleep_mode_can_not_set_again_tip));
                    return;
                }
                if (selectedDeviceMode == null) {
                    return;
                }
                // Re-choosing the mode whose text equals strMode is refused, and the toast appends
                // that mode name.
                if (TextUtils.equals(strMode, selectedDeviceMode.orderMode)) {
                    ToastHelper.showToast(getString(R.string.toast_device_mode_is_same) + strMode);
                    return;
                }
                // Sleep rows need both times set and different. "22:00" and "06:00" pass, a start
                // of ":" or "" fails first, and "22:00" with "22:00" fails the equality check.
                if (TextUtils.equals(selectedDeviceMode.orderCode, "VK1181")) {
                    if (TextUtils.equals(selectedDeviceMode.startTime, ":")
                            || TextUtils.equals(selectedDeviceMode.startTime, "")) {
                        ToastHelper.showToast(getString(R.string.starttime_not_none));
                        return;
                    }
                    if (TextUtils.equals(selectedDeviceMode.endTime, ":")
                            || TextUtils.equals(selectedDeviceMode.endTime, "")) {
                        ToastHelper.showToast(getString(R.string.endtime_not_none));
                        return;
                    }
                    if (TextUtils.equals(selectedDeviceMode.startTime, selectedDeviceMode.endTime)) {
                        ToastHelper.showToast(getString(R.string.starttime_can_not_equals_endtime));
                        return;
                    }
                    String startHour = selectedDeviceMode.startTime.split(":")[0];
                    String endHour = selectedDeviceMode.endTime.split(":")[0];
                } else if (TextUtils.equals(selectedDeviceMode.orderCode, "VK1213")) {
                    // VK1213 rows only need different texts, so "0830" with "0830" is refused.
                    if (TextUtils.equals(selectedDeviceMode.startTime, selectedDeviceMode.endTime)) {
                        ToastHelper.showToast(getString(R.string.starttime_can_not_equals_endtime));
                        return;
                    }
                    String startTime = selectedDeviceMode.startTime;
                    String endTime = selectedDeviceMode.endTime;
                }

                // Reached only when every check above passed.
                if (mLoadingDialog != null) { mLoadingDialog.show(); }

                break;
        }
    }

    private void initDatePicker() {
        // Each handler writes into whatever selectedDeviceMode is when the callback runs; the
        // click handler sets it just before show. An empty result keeps the old time but still
        // refreshes the whole list.
        mSleepStartTimePicker = new HourPickerForSleepMode(this, new HourPickerForSleepMode.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    selectedDeviceMode.startTime = time;
                }
                mWorkAdapter.setData(modeList);
            }
        }, "2019-07-01 00:00", TimeUtil.getYestodayTime());
        // All four pickers get these same two flags.
        mSleepStartTimePicker.showSpecificTime(true);
        mSleepStartTimePicker.setIsLoop(true);

        mSleepEndTimePicker = new HourPickerForSleepMode(this, new HourPickerForSleepMode.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    selectedDeviceMode.endTime = time;
                }
                mWorkAdapter.setData(modeList);
            }
        }, "2019-07-01 00:00", TimeUtil.getYestodayTime());
        mSleepEndTimePicker.showSpecificTime(true);
        mSleepEndTimePicker.setIsLoop(true);

        // The fly pickers store the picked text as is, replacing values such as "0830".
        mFlyStartTimePicker = new HourAndMinutePickerForFlyMode(this, new HourAndMinutePickerForFlyMode.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    selectedDeviceMode.startTime = time;
                }
                mWorkAdapter.setData(modeList);
            }
        }, "2019-07-01 00:00", TimeUtil.getYestodayTime());
        mFlyStartTimePicker.showSpecificTime(true);
        mFlyStartTimePicker.setIsLoop(true);

        mFlyEndTimePicker = new HourAndMinutePickerForFlyMode(this, new HourAndMinutePickerForFlyMode.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    selectedDeviceMode.endTime = time;
                }
                mWorkAdapter.setData(modeList);
            }
        }, "2019-07-01 00:00", TimeUtil.getYestodayTime());
        mFlyEndTimePicker.showSpecificTime(true);
        mFlyEndTimePicker.setIsLoop(true);

    }

    /**
     * Called in onCreate between addListener and initData; it has no statements.
     */
    private void initModel() {

    }
}
