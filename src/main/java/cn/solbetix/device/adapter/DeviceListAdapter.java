/*
 * Binds a list of devices into rows that show the device name, IMEI, a state label and an icon
 * picked from the device's category and run state, and gives each row three actions. Tapping the
 * row body passes the device to a listener set by the host, but only when map features are
 * available. The more button stores the row's device in mDevice, refills the shared menuList with
 * that device type's menus and opens one bottom sheet. That sheet's menu listener routes the
 * chosen item's function code to CC components, using mDevice. The follow icon flips the device's
 * IAT flag, animates the change and sends a follow or unfollow request.
 */
package cn.solbetix.device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.Menu;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UserUtil;
import cn.solbetix.device.R;
import cn.solbetix.device.data.remote.DeviceAttentRequest;
import cn.solbetix.device.data.remote.model.AttentModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One bottom sheet and its MenuListAdapter are built once and shared by all rows. mDevice records
 * which row opened the sheet or was tapped last, so menu actions apply to that device.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    /**
     * Read once in the constructor, so every row uses the layout direction that was in effect when
     * the adapter was built.
     */
    private final boolean isNeedRTL;
    private View mViewBottomSheet;
    private MenuListAdapter mMenuListAdapter;
    /**
     * This is the same list instance given to MenuListAdapter, so it must be cleared and refilled
     * in place and never reassigned, or the sheet would keep showing the old items.
     */
    private List<Menu> menuList = new ArrayList<>();
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Each icon array is ordered moving, stopped, offline, unused. onBindViewHolder reads indexes
     * 0 to 3 by that order, so any new category array must keep it.
     */
    private int[] mElectrombileIconIds = new int[]{R.mipmap.ev_move, R.mipmap.ev_stop, R.mipmap.ev_offline, R.mipmap.ev_unused};
    private int[] mCarIconIds = new int[]{R.mipmap.car_move, R.mipmap.car_stop, R.mipmap.car_offline, R.mipmap.car_unused};
    private int[] mTruckIconIds = new int[]{R.mipmap.truck_move, R.mipmap.truck_stop, R.mipmap.truck_offline, R.mipmap.truck_unused};
    private int[] mBusIconIds = new int[]{R.mipmap.bus_move, R.mipmap.bus_stop, R.mipmap.bus_offline, R.mipmap.bus_unused};
    private int[] mManIconIds = new int[]{R.mipmap.people_move, R.mipmap.people_stop, R.mipmap.people_offline, R.mipmap.people_unused};
    private int[] mOtherIconIds = new int[]{R.mipmap.other_move, R.mipmap.other_stop, R.mipmap.other_offline, R.mipmap.other_unused};
    private TextView tv_terName;
    /**
     * Holds the menus for every terminal type. getTerTypeFunItemList picks out one type's entries
     * by TTID.
     */
    private Map<String, Menu> mMenuMap;
    /**
     * Null until the first row tap or more-button tap. While it is null, the menu listener still
     * opens http items but returns early for every function code.
     */
    private Device mDevice;
    private Context mContext;
    private User mUser;

    /**
     * The device list is kept by reference, so a caller that changes it afterwards must call the
     * notify methods itself.
     */
    public DeviceListAdapter(Context context, List<Device> deviceList, Map<String, Menu> menuMap, User user) {
        mContext = context;
        mDeviceList = deviceList;
        mMenuMap = menuMap;
        mUser = user;
        isNeedRTL = MultilingualUtil.rtlLayout();

        // Inflated with no parent because it becomes the dialog's content view further down.
        mViewBottomSheet = View.inflate(mContext, R.layout.include_device_list_bottom_sheet, null);

        tv_terName = (TextView) mViewBottomSheet.findViewById(R.id.tv_terName);

        RecyclerView rv_menu_list = (RecyclerView) mViewBottomSheet.findViewById(R.id.rv_menu_list);
        rv_menu_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mMenuListAdapter = new MenuListAdapter(context, menuList);
        // onItemClickListener is a field initializer, so it is already assigned before the
        // constructor body runs and is not null here.
        mMenuListAdapter.setOnItemClickListener(onItemClickListener);
        rv_menu_list.setAdapter(mMenuListAdapter);

        mBottomSheetDialog = new BottomSheetDialog(mContext);
        mBottomSheetDialog.setContentView(mViewBottomSheet);

        // The stored value is read only once and defaults to "". When no tip is stored, map_ok is
        // true. A non-empty string both marks map features as unavailable and is the text shown in
        // the toast.
        str_available_tip = SPUtil.getString("is_map_available", "");
        map_ok = TextUtils.isEmpty(str_available_tip);

    }

    private String str_available_tip;
    private boolean map_ok;

    /**
     * Must not be null, because getItemCount and onBindViewHolder read it without a check.
     */
    private List<Device> mDeviceList;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    /**
     * Clears menuList and adds each menu whose TTID equals the argument, skipping the three listed
     * codes whatever their case. Example: with menus of TTID 5 and 7, a call with 5 keeps only the
     * TTID 5 entries. Order follows the map's value order, and the caller must notify
     * MenuListAdapter afterwards.
     */
    public void getTerTypeFunItemList(int TerTypeId) {
        menuList.clear();
        for (Menu menu : mMenuMap.values()) {
            if (!"WZFX".equalsIgnoreCase(menu.FC)
                    && !"WZXQ".equalsIgnoreCase(menu.FC)
                    && !"YJWL".equalsIgnoreCase(menu.FC)) {
                if (TerTypeId == menu.TTID) {
                    menuList.add(menu);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Device device = mDeviceList.get(position);
        // The literal string "null" gives an empty label. Any other value is wrapped in
        // parentheses, so "abc" shows as "(abc)".
        holder.tv_device_state.setText("null".equals(device.RSD) ? "" : "(" + device.RSD + ")");
        int iconId;
        int colorId;
        int[] iconIds;

        // Matching is exact and case-sensitive. Any name not listed, for example "Car", falls
        // through to the generic icons.
        switch (device.Icon) {
            case "student":
            case "youngpeople":
            case "oldman":
            case "people":
            case "police":
            case "baby":
            case "card":
            case "thief":
                iconIds = mManIconIds;
                break;
            case "policemotorcycle":
            case "electricbicycle":
            case "motorcycle":
                iconIds = mElectrombileIconIds;
                break;
            case "policecar":
            case "car":
            case "machineshoptruck":
            case "policeCarCD":
                iconIds = mCarIconIds;
                break;
            case "bus":
                iconIds = mBusIconIds;
                break;
            case "truck":
                iconIds = mTruckIconIds;
                break;
            default:
                iconIds = mOtherIconIds;
                break;
        }
        // RS picks an array index and a text colour: 1 gives moving (green), 2 and 4 give stopped
        // (blue), 3 gives offline (grey), and 0 or any other value gives unused (light grey).
        // Example: RS 4 on a "truck" device shows truck_stop with #3989ff text.
        switch (device.RS) {
            case 0:
                iconId = iconIds[3];
                colorId = Color.parseColor("#cccccc");
                break;
            case 1:
                iconId = iconIds[0];
                colorId = Color.parseColor("#0ca908");
                break;
            case 2:
                iconId = iconIds[1];
                colorId = Color.parseColor("#3989ff");
                break;
            case 3:
                iconId = iconIds[2];
                colorId = Color.parseColor("#999999");
                break;
            case 4:
                iconId = iconIds[1];
                colorId = Color.parseColor("#3989ff");
                break;
            default:
                iconId = iconIds[3];
                colorId = Color.parseColor("#cccccc");
        }

        holder.tv_device_state.setTextColor(colorId);
        holder.iv_device_state.setImageResource(iconId);
        // Prefixing U+200F, the right-to-left mark, makes a name or IMEI that starts with Latin
        // letters or digits follow right-to-left direction in an RTL layout.
        if (isNeedRTL) {
            holder.tv_terName.setText("\u200f" + device.TN);
            holder.tv_imei.setText("\u200fIMEI: " + device.II);
        } else {
            holder.tv_terName.setText(device.TN);
            holder.tv_imei.setText("IMEI: " + device.II);
        }


        // A new listener is set on every bind, so it always captures the device now shown in this
        // recycled row.
        holder.iv_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDevice = device;
                // This is the bottom sheet's title view, not the row's view of the same name.
                tv_terName.setText(device.TN);
                getTerTypeFunItemList(mDevice.TTID);
                // menuList is the same list instance handed to MenuListAdapter, so it is refilled
                // in place and only needs a refresh, also when it comes back empty.
                mMenuListAdapter.notifyDataSetChanged();
                mBottomSheetDialog.show();
            }
        });

        // Only agent users see the follow toggle. The icon still reflects IAT, where 1 means
        // followed.
        holder.iv_device_focus.setVisibility(UserUtil.isAgent(mUser) ? View.VISIBLE : View.GONE);
        holder.iv_device_focus.setImageResource(device.IAT == 1 ? R.mipmap.icon_device_follow : R.mipmap.icon_device_unfollow);
        holder.iv_device_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceAttentRequest deviceAttentRequest = new DeviceAttentRequest();
                // The flag is flipped before the request is built. The request then sends the new
                // state, and the later icon swap and toast both read it.
                device.IAT = device.IAT == 1 ? 0 : 1;
                // Cancelling first makes rapid taps restart the shrink from the current scale
                // instead of stacking animations.
                holder.iv_device_focus.animate().cancel();
                holder.iv_device_focus.animate().scaleX(0.3f).scaleY(0.3f).setDuration(200).start();
                // The icon shrinks to 0.3 over 200 ms. The image is swapped after 210 ms, once the
                // shrink has finished, and then the icon grows back to full size, so the change
                // happens while it is small.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.iv_device_focus.setImageResource(device.IAT == 0 ? R.mipmap.icon_device_unfollow : R.mipmap.icon_device_follow);
                        holder.iv_device_focus.animate().scaleX(1).scaleY(1).setDuration(200).start();
                    }
                }, 210);
                // The body is the new IAT, the user id and a one-element IMEI array, serialised to
                // JSON with Gson.
                AttentModel attentModel = new AttentModel(device.IAT, mUser.UserId, new long[]{device.II});
                String jsonString = new Gson().toJson(attentModel);
                deviceAttentRequest.addJsonParam(jsonString);
                // The request runs on the computation scheduler and its result is observed on the
                // main thread, so the toast is shown from the UI thread. Only Code 1 shows a
                // toast, and its text depends on the flipped IAT. Errors are only logged.
                deviceAttentRequest.request().subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseModel>() {
                            @Override
                            public void accept(BaseModel baseModel) throws Exception {
                                if (baseModel.Code == 1) {
                                    ToastHelper.showToastCenter(mContext.getString(device.IAT == 0 ? R.string.device_state_attent_cancle : R.string.device_state_attent_success));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e("baseModel " + throwable.getMessage());
                            }
                        });
            }
        });
        // Records the tapped device. With map_ok true, the device goes to the host listener if one
        // is set, and nothing happens otherwise. With map_ok false, the stored tip is shown
        // instead.
        holder.ll_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDevice = device;
                if (mOnItemClickListener != null && map_ok) {
                    mOnItemClickListener.OnItemClick(device);
                } else if (!map_ok) {
                    ToastHelper.showToastCenter(str_available_tip);
                }
            }
        });
    }

    /**
     * Handles taps inside the bottom sheet. Menus with an http URL are opened first, whatever
     * their code. All other items are dispatched by upper-cased function code against mDevice.
     */
    MenuListAdapter.OnItemClickListener onItemClickListener = new MenuListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final Menu menu) {

            // The "http" prefix also covers https. The menu name becomes the web page title, and
            // nothing after this runs.
            if (menu.FU != null && menu.FU.startsWith("http")) {
                CC.obtainBuilder("component_web")
                        .setActionName("web_show_url")
                        .addParam("web_key_title", menu.FN)
                        .addParam("web_key_url", menu.FU)
                        .build()
                        .call();
                return;
            }

            if (mDevice == null) return;

            // Upper-casing lets codes stored in any case match the upper-case labels below.
            switch (menu.FC.toUpperCase()) {
                case "SPJK"://视频监控
                    CC.obtainBuilder("component_videoplayer")
                            .setActionName("videoplayer_live")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "ZZLL"://指令
                    if (mDevice==null){
                        return;
                    }
                    // The query string carries the device IMEI, the current session token, the URL
                    // language code and origin=2, appended without any encoding.
                    String urlStr=NetRequest.sBaseUrl + "static/cmd/cmd.html";
                    CC.obtainBuilder("component_web")
                            .setActionName("web_show_url")
                            .addParam("web_key_url",
                                    urlStr
                                            + "?imeis="
                                            + mDevice.II
                                            + "&token="
                                            + User.sToken
                                            + "&lang="
                                            + MultilingualUtil.getURLLanguage()
                                            + "&origin=2"
                            )
                            .addParam("web_key_title", mContext.getString(R.string.order_text))
                            .build()
                            .call();
                    break;
                case "JJDD"://监听
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_monitor")
                            .setContext(mContext)
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "LLYY"://录音录像
                    CC.obtainBuilder("component_record")
                            .setActionName("recode_open_recode")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "QXTJ"://出行统计
                    // QXTJ, ZZZZ, DAOH and GJHF all need map features. When map_ok is false, each
                    // of them shows the same stored tip as a row tap.
                    if (map_ok) {
                        CC.obtainBuilder("component_statistics")
                                .setActionName("statistics_open_travel")
                                .addParam("map_key_selected_device", mDevice)
                                .build()
                                .call();
                    } else {
                        ToastHelper.showToastCenter(str_available_tip);
                    }
                    break;
                case "ZZZZ"://实时追踪
                    if (map_ok) {
                        CC.obtainBuilder("component_map")
                                .setActionName("map_open_realtime")
                                .addParam("map_key_selected_device", mDevice)
                                .build()
                                .call();
                    } else {
                        ToastHelper.showToastCenter(str_available_tip);
                    }
                    break;
                case "DAOH"://导航
                    if (map_ok) {
                        CC.obtainBuilder("component_map")
                                .setActionName("map_open_trace")
                                .addParam("map_key_selected_device", mDevice)
                                .build()
                                .call();
                    } else {
                        ToastHelper.showToastCenter(str_available_tip);
                    }
                    break;
                case "GGJJ"://设备消息
                    CC.obtainBuilder("component_msg")
                            .setActionName("msg_open_device_msg")
                            .addParam("msg_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "GJHF"://轨迹回放
                    if (map_ok) {
                        CC.obtainBuilder("component_map")
                                .setActionName("map_open_trail_replay")
                                .addParam("map_key_selected_device", mDevice)
                                .build()
                                .call();
                    } else {
                        ToastHelper.showToastCenter(str_available_tip);
                    }
                    break;
                // Requires mContext to be a BaseActivity, because its loading dialog is shown here
                // and dismissed in the callback. Device info is fetched by IMEI asynchronously,
                // and the callback runs on the main thread.
                case "LLK":
                    // 流量卡
                    ((BaseActivity) mContext).mLoadingDialog.show();
                    CC.obtainBuilder("component_device")
                            .setActionName("device_get_device_info_by_imei")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    if (((BaseActivity) mContext).mLoadingDialog.isShow()) {
                                        ((BaseActivity) mContext).mLoadingDialog.dismiss();
                                    }
                                    // The portal page opens only if the call succeeded and the
                                    // returned device has a non-empty IID. Otherwise the
                                    // missing-ICCID toast is shown.
                                    Device deviceDigital = (Device) result.getDataItem("map_key_selected_device");
                                    if (result.isSuccess() && deviceDigital != null && !TextUtils.isEmpty(deviceDigital.IID)) {
                                        String url = "";
                                        try {
                                            // The app name plus "APP" and the user account are
                                            // URL-encoded as UTF-8, because they may contain
                                            // spaces or non-ASCII characters. The ICCID and
                                            // language are appended as they are.
                                            url = "https://h5.simcard-portal.example/index.html?iccid=" + deviceDigital.IID +
                                                    "&source=" + URLEncoder.encode(mContext.getString(R.string.app_name) + "APP", "utf-8") +
                                                    "&scene=1&apptype=1&payer=" + URLEncoder.encode(mUser.UserAccount, "utf-8") + "&lang=" + MultilingualUtil.getURLLanguage();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            LogUtil.e(e.getMessage());
                                        }
                                        LogUtil.e("deviceDigital.IID " + deviceDigital.IID + " " + url);

                                        CC.obtainBuilder("component_web")
                                                .setActionName("web_show_liuliangka")
                                                .addParam("web_key_url", url)
                                                .build()
                                                .call();
                                    } else {
                                        ToastHelper.showToast(mContext.getString(R.string.toast_iccid_is_null));
                                    }
                                }
                            });
                    break;
                case "WLLB"://围栏列表
                    CC.obtainBuilder("component_fence")
                            .setActionName("fence_open_fence_list")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "SBXQ"://设备详情
                    CC.obtainBuilder("component_device")
                            .setActionName("device_open_device_info")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "OBDD"://obd
                    CC.obtainBuilder("component_obd")
                            .setActionName("device_open_obd")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "DDHH"://打电话
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_make_call")
                            .setContext(mContext)
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                case "CYGL"://成员管理
                    CC.obtainBuilder("component_individual_and_student")
                            .setActionName("individual_and_student_open_member_manager")
                            .addParam("map_key_selected_device", mDevice)
                            .build()
                            .call();
                    break;
                // Any code this build does not know asks the user to update the app.
                default:
                    ToastHelper.showToastCenter(mContext.getString(R.string.device_need_update_app));
                    break;
            }
        }
    };

    /**
     * Optional. When it is null, row taps only record mDevice or show the tip.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Looks up each row's child views once per inflated row, so onBindViewHolder only sets data
     * and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_terName;
        TextView tv_imei;
        TextView tv_device_state;
        ImageView iv_device_state;
        ImageView iv_more_btn;
        ImageView iv_device_focus;
        LinearLayout ll_item_content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_terName = (TextView) itemView.findViewById(R.id.tv_terName);
            tv_imei = (TextView) itemView.findViewById(R.id.tv_imei);
            tv_device_state = (TextView) itemView.findViewById(R.id.tv_device_state);
            iv_device_state = (ImageView) itemView.findViewById(R.id.iv_device_state);
            iv_more_btn = (ImageView) itemView.findViewById(R.id.iv_more_btn);
            iv_device_focus = (ImageView) itemView.findViewById(R.id.iv_device_focus);
            ll_item_content = (LinearLayout) itemView.findViewById(R.id.ll_item_content);
        }
    }

    /**
     * Set by the host through setOnItemClickListener. It receives the tapped device only when map
     * features are available.
     */
    public interface OnItemClickListener {
        void OnItemClick(Device device);
    }
}
