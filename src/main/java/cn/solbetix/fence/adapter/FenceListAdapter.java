/*
 * Binds DeviceFence items into rows that show the fence name and an address resolved from the
 * fence's center coordinate. Each bind starts a geocoding request through StringRequest. The reply
 * arrives on the main thread and is written only if the TextView's tag still points to that fence,
 * which protects recycled rows. Taps and long presses go to one listener, the long press for
 * deletion. The MRegionS value read here is filled in by FenceRepository when the list loads.
 */
package cn.solbetix.fence.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.DeviceFence;
import cn.solbetix.base.bean.MRegionModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.fence.R;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FenceListAdapter extends RecyclerView.Adapter<FenceListAdapter.ViewHolder> {
    private Context mContext;
    private List<DeviceFence> mFenceList;
    private OnItemClickListener mOnItemClickListener;

    public FenceListAdapter(Context context, List<DeviceFence> fenceList) {
        mContext = context;
        mFenceList = fenceList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fence_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The divider sits above the row, so position 0 gets GONE and every later position gets
        // VISIBLE.
        holder.mVDividerLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        final DeviceFence fenceListModel = mFenceList.get(position);
        holder.mTvFenceTitle.setText(fenceListModel.FenceName);
        // The lookup is asynchronous and writes into this TextView only while it still shows
        // the fence the lookup was made for.
        getAdrByLatlng(fenceListModel, holder.mTvFenceAddress);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the long press below, this calls the listener with no null check, so the
                // listener must be set before the list is shown.
                mOnItemClickListener.onItemClick(fenceListModel);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumed, so the normal click does not follow the long press.
                mOnItemClickListener.onItemDeleteClick(fenceListModel);
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mFenceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvFenceTitle;
        private final View mVDividerLine;
        private final TextView mTvFenceAddress;

        public ViewHolder(View view) {
            super(view);
            mVDividerLine = view.findViewById(R.id.v_divider_line);
            mTvFenceTitle = (TextView) view.findViewById(R.id.tv_fence_title);
            mTvFenceAddress = (TextView) view.findViewById(R.id.tv_fence_address);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DeviceFence item);

        void onItemDeleteClick(DeviceFence item);
    }

    /**
     * 根据经纬度获取地点
     */
    private void getAdrByLatlng(final DeviceFence deviceFence, final TextView tvAddr) {
        // The tag is set before the early return below. If a recycled row now holds a fence
        // without a center, any lookup still running for its previous fence fails the tag check
        // and is dropped.
        tvAddr.setTag(deviceFence);
        MRegionModel MRegion = deviceFence.MRegionS;
        if (MRegion == null || MRegion.Center == null) return;
        // Center holds longitude at index 0 and latitude at index 1, and both are sent as decimal
        // strings.
        final double longitude = MRegion.Center[0];
        final double latitude = MRegion.Center[1];
        StringRequest stringRequest = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "5.3 依据经纬度解析地址";
            }

            @Override
            public String getUrl() {
                return "LocationService/v1.0/Geocoder/Address";
            }
        };
        stringRequest.addParams("longitude", String.valueOf(longitude));
        stringRequest.addParams("latitude", String.valueOf(latitude));
        // CoordArea and the map type from MultilingualUtil are sent as plain strings. The server
        // decides what they mean.
        stringRequest.addParams("coordArea", String.valueOf(deviceFence.CoordArea));
        stringRequest.addParams("MapType", MultilingualUtil.getMapType()+"");
        stringRequest.request(true, 86400L,false).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String jsonStr) throws Exception {
                                   // A body of exactly "404" counts as no result, and the TextView
                                   // keeps whatever it already showed.
                                   if ("404".equals(jsonStr)) return;
                                   // This is a reference comparison, so the result applies only to
                                   // the exact DeviceFence object this lookup was started for.
                                   if (tvAddr.getTag() != deviceFence) return;
                                   BaseModel baseModel = new Gson().fromJson(jsonStr,
                                           BaseModel.class);
                                   // Code 1 marks success. Data is rendered with toString and its
                                   // double quotes are removed, so a value printed as "Main St"
                                   // with its quotes shows as Main St.
                                   if (baseModel.Code == 1 && baseModel.Data != null)
                                       tvAddr.setText(baseModel.Data.toString().replace("\"", ""));
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Failures are only logged, and the address line stays as it was.
                                LogUtil.e(throwable.getMessage());
                            }
                        });
    }
}
