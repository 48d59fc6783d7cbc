/*
 * Shows one RecyclerView row per Device, with a status icon, name, time, speed, and an address
 * fetched after binding. setData copies a new list in and redraws. onBindViewHolder fills a
 * recycled holder and passes the address TextView to getAdrByLatlng. getAdrByLatlng tags that view
 * with a fresh token and sends the request off the main thread. It writes the result on the main
 * thread only if the token is still the view's tag, and row clicks deliver the bound Device to the
 * listener.
 */
package cn.solbetix.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.device.R;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceLocationAdapter extends RecyclerView.Adapter<DeviceLocationAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The adapter owns this list. setData replaces its contents rather than keeping the caller's
     * list, so later edits to that list are not seen until setData runs again.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    private OnItemClickListener mListener;

    /**
     * 各类设备的状态图标:行驶、静止、离线、未启用
     */
    private int[] mElectrombileIconIds = {R.mipmap.ev_move, R.mipmap.ev_stop, R.mipmap.ev_offline, R.mipmap.ev_unused};
    /**
     * Every icon array uses the same slot order as the one above, so onBindViewHolder can pick an
     * array by Icon and then a slot by RS.
     */
    private int[] mCarIconIds = {R.mipmap.car_move, R.mipmap.car_stop, R.mipmap.car_offline, R.mipmap.car_unused};
    private int[] mTruckIconIds = {R.mipmap.truck_move, R.mipmap.truck_stop, R.mipmap.truck_offline, R.mipmap.truck_unused};
    private int[] mBusIconIds = {R.mipmap.bus_move, R.mipmap.bus_stop, R.mipmap.bus_offline, R.mipmap.bus_unused};
    private int[] mManIconIds = {R.mipmap.people_move, R.mipmap.people_stop, R.mipmap.people_offline, R.mipmap.people_unused};
    private int[] mOtherIconIds = {R.mipmap.other_move, R.mipmap.other_stop, R.mipmap.other_offline, R.mipmap.other_unused};

    public DeviceLocationAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.device_item_device_location, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] ids;
        int iconId;
        Device device = mDeviceList.get(position);
        // Icon is matched by exact, case-sensitive string, so policeCarCD must keep its capitals.
        // Any unlisted value, such as van, falls to mOtherIconIds, and a null Icon throws from the
        // string switch.
        switch (device.Icon) {
            case "policemotorcycle":
            case "electricbicycle":
            case "motorcycle":
                ids = mElectrombileIconIds;
                break;
            case "policecar":
            case "car":
            case "machineshoptruck":
            case "policeCarCD":
                ids = mCarIconIds;
                break;
            case "truck":
                ids = mTruckIconIds;
                break;
            case "bus":
                ids = mBusIconIds;
                break;
            case "student":
            case "youngpeople":
            case "oldman":
            case "people":
            case "police":
            case "baby":
            case "card":
            case "thief":
                ids = mManIconIds;
                break;
            default:
                ids = mOtherIconIds;
                break;
        }
        // RS picks the slot: 1 gives index 0, both 2 and 4 give index 1, 3 gives index 2, and any
        // other value gives index 3. For example, a truck with RS 4 shows truck_stop.
        switch (device.RS) {
            case 1:
                iconId = ids[0];
                break;
            case 2:
                iconId = ids[1];
                break;
            case 3:
                iconId = ids[2];
                break;
            case 4:
                iconId = ids[1];
                break;
            default:
                iconId = ids[3];
                break;
        }
        holder.mIvDeviceIcon.setImageResource(iconId);
        holder.mTvDeviceName.setText(device.TN);
        holder.mTvDeviceTime.setText(device.LT);
        // Locale.ENGLISH keeps the decimal point a period whatever the device language. A speed of
        // 12.345 shows as 12.35, then a space and the speed_unit string.
        holder.mTvDeviceSpeed.setText(String.format(Locale.ENGLISH, "%.2f " + mContext.getString(R.string.speed_unit), Double.valueOf(device.SP)));
        // This clears the address left over from the recycled row before the asynchronous lookup
        // fills it. A late response for an earlier device is ignored once the holder is reused,
        // because the TextView then carries the tag of the newer lookup.
        holder.mTvDeviceAdress.setText(" ");
        getAdrByLatlng(device, holder.mTvDeviceAdress);
        // The listener is read at click time, so one set after binding still gets clicks. The
        // captured device is the one from this bind, and each rebind installs a new click handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(device);
                }
            }
        });
    }

    /**
     * The list must not be null. addAll copies its element references, then notifyDataSetChanged
     * rebinds the rows, which starts a new address lookup for each row bound.
     */
    public void setData(List<Device> list) {
        mDeviceList.clear();
        mDeviceList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvDeviceIcon;
        private final TextView mTvDeviceName;
        private final TextView mTvDeviceTime;
        private final TextView mTvDeviceAdress;
        private final TextView mTvDeviceSpeed;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvDeviceIcon = (ImageView) itemView.findViewById(R.id.mIvDeviceIcon);
            mTvDeviceName = (TextView) itemView.findViewById(R.id.mTvDeviceName);
            mTvDeviceTime = (TextView) itemView.findViewById(R.id.mTvDeviceTime);
            mTvDeviceAdress = (TextView) itemView.findViewById(R.id.mTvDeviceAdress);
            mTvDeviceSpeed = (TextView) itemView.findViewById(R.id.mTvDeviceSpeed);
        }
    }

    public interface OnItemClickListener {
        void onClick(Device device);
    }

    /**
     * 请求设备地址信息
     *
     * @param device
     */
    private void getAdrByLatlng(Device device, final TextView mTvDeviceAddress) {
        // A new Object per call acts as an identity token. The callbacks compare it by reference,
        // so only the newest lookup for this TextView can write to it.
        final Object token = new Object();
        // The tag is set before the zero-location check. This way even a device that sends no
        // request still voids any lookup pending for the device this view showed before.
        mTvDeviceAddress.setTag(R.id.mTvDeviceAdress, token);
        if (device.LA == 0f && device.LO == 0f) {// 没有定位,也不请求
            return;
        }

        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "5.3 依据经纬度解析地址";
            }

            @Override
            public String getUrl() {
                return "LocationService/v1.0/Geocoder/Address";
            }
        };
        request.addParams("longitude", String.valueOf(device.LO));
        request.addParams("latitude", String.valueOf(device.LA));
        request.addParams("coordArea", String.valueOf(device.CA));
        request.addParams("MapType", MultilingualUtil.getMapType() + "");
        // The request is subscribed on a computation thread, and both callbacks are delivered on
        // the Android main thread, where the TextView is updated.
        request.request(true, 24 * 60 * 60, false).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) throws Exception {
                if (mTvDeviceAddress.getTag(R.id.mTvDeviceAdress) != token) {
                    return;
                }
                // A body of exactly 404 is handled like a failed lookup and shows the
                // progress_dialog string without parsing.
                if (!"404".equals(o)) {
                    Gson gson = new Gson();
                    BaseModel baseModel = gson.fromJson(o, BaseModel.class);
                    // Only Code 1 with non-null Data counts as an address. Any other code, or Code
                    // 1 without Data, shows the progress_dialog string.
                    if (baseModel.Code == 1 && baseModel.Data != null) {
                        // Every double quote is removed from the string form of Data, so a value
                        // that prints wrapped in quotes appears without them.
                        String adress = baseModel.Data.toString().replace("\"", "");
                        mTvDeviceAddress.setText(adress);
                    } else {
                        mTvDeviceAddress.setText(mContext.getString(R.string.progress_dialog));
                    }
                } else {
                    mTvDeviceAddress.setText(mContext.getString(R.string.progress_dialog));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failure changes the text only while this lookup is still current, but the
                // message is logged either way.
                if (mTvDeviceAddress.getTag(R.id.mTvDeviceAdress) == token) {
                    mTvDeviceAddress.setText(mContext.getString(R.string.progress_dialog));
                }
                LogUtil.e(throwable.getMessage());
            }
        });
    }
}
