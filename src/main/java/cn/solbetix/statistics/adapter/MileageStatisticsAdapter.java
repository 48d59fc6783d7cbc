/*
 * Shows one list row per mileage entry. Each row has an icon picked from the entry's Icon kind
 * string and its RS status code, the TN text, and the TM total formatted to two decimals with a
 * "km" suffix. Row taps go to the listener registered through setItemClickListener, with the
 * adapter position that was captured when the row was bound.
 */
package cn.solbetix.statistics.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.statistics.R;
import cn.solbetix.statistics.data.remote.model.MileageStatisticsModel;

import java.util.List;
import java.util.Locale;

public class MileageStatisticsAdapter extends RecyclerView.Adapter<MileageStatisticsAdapter.ViewHolder> {

    /**
     * Each icon set holds four entries in a fixed order that the RS switch in onBindViewHolder
     * relies on. Index 0 is used for RS 1, index 1 for RS 2 or 4, index 2 for RS 3, and index 3
     * for any other value.
     */
    private int[] mElectrombileIconIds = new int[]{R.mipmap.ev_move, R.mipmap.ev_stop, R.mipmap.ev_offline, R.mipmap.ev_unused};
    private int[] mCarIconIds = new int[]{R.mipmap.car_move, R.mipmap.car_stop, R.mipmap.car_offline, R.mipmap.car_unused};
    private int[] mTruckIconIds = new int[]{R.mipmap.truck_move, R.mipmap.truck_stop, R.mipmap.truck_offline, R.mipmap.truck_unused};
    private int[] mBusIconIds = new int[]{R.mipmap.bus_move, R.mipmap.bus_stop, R.mipmap.bus_offline, R.mipmap.bus_unused};
    private int[] mManIconIds = new int[]{R.mipmap.people_move, R.mipmap.people_stop, R.mipmap.people_offline, R.mipmap.people_unused};
    private int[] mOtherIconIds = new int[]{R.mipmap.other_move, R.mipmap.other_stop, R.mipmap.other_offline, R.mipmap.other_unused};

    private Context                                          mContext;
    private List<MileageStatisticsModel.MilDateBean>        mDataList;
    private MileageStatisticsAdapter.OnItemClickListener    mOnItemClickListener;
    /**
     * These hold only the most recently inflated row. They are overwritten on each
     * onCreateViewHolder, and onBindViewHolder's holder parameter shadows the holder field.
     */
    private View                                             view;
    private ViewHolder                                       holder;

    public MileageStatisticsAdapter(Context context, List<MileageStatisticsModel.MilDateBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public MileageStatisticsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row layout params sized against the RecyclerView
        // without attaching it. RecyclerView attaches the row itself.
        view = LayoutInflater.from(mContext).inflate(R.layout.map_item_mileage_statistics, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MileageStatisticsAdapter.ViewHolder holder, final int position) {
        MileageStatisticsModel.MilDateBean milDateBean = mDataList.get(position);

        int[] iconIds = null;
        // Icon must be non-null, because a switch on a null String throws NullPointerException.
        // Matching is case-sensitive, so any kind string not listed exactly, including a
        // differently cased one, falls to the "other" icon set.
        switch (milDateBean.Icon) {
            case "car":
            case "policecar":
            case "machineshoptruck":
            case "policeCarCD":
                iconIds = mCarIconIds;
                break;
            case "truck":
                iconIds = mTruckIconIds;
                break;
            case "bus":
                iconIds = mBusIconIds;
                break;

            case "policemotorcycle":
            case "electricbicycle":
            case "motorcycle":
                iconIds = mElectrombileIconIds;
                break;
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

            default:
                iconIds = mOtherIconIds;
                break;
        }

        int carIcon = 0;
        // A "truck" with RS 4 shares index 1 with RS 2 and shows truck_stop. RS 0 or 5 reaches the
        // default branch and shows truck_unused.
        switch (milDateBean.RS) {
            case 1:
                carIcon = iconIds[0];
                break;
            case 2:
                carIcon = iconIds[1];
                break;
            case 3:
                carIcon = iconIds[2];
                break;
            case 4:
                carIcon = iconIds[1];
                break;
            default:
                carIcon = iconIds[3];
        }
        holder.iv_car_icon.setImageResource(carIcon);
        holder.tv_tername.setText(milDateBean.TN);

        // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale is, so a TM
        // of 3.5 shows "3.50 km".
        String milValue = String.format(Locale.ENGLISH, "%.2f km", milDateBean.TM);
        holder.tv_total_mileages.setText(milValue);
        // A new listener replaces the previous one on every bind, so a recycled row never fires
        // for the item it showed before. It reports the position this bind was given.
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.setOnItemClickListener(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View item_content;
        private final ImageView iv_car_icon;
        private final TextView tv_tername;
        private final TextView tv_total_mileages;

        public ViewHolder(View view) {
            super(view);
            item_content = view.findViewById(R.id.item_content);
            iv_car_icon = (ImageView) view.findViewById(R.id.iv_car_icon);
            tv_tername = (TextView) view.findViewById(R.id.tv_tername);
            tv_total_mileages = (TextView) view.findViewById(R.id.tv_total_mileages);
        }
    }

    /**
     * Despite its name, this is the tap callback. It receives the row index into the data list
     * passed to the constructor.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(int position);
    }

    /**
     * Can be called at any time, including after rows are bound, because onClick reads the field
     * when the tap happens. Passing null silences taps.
     */
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
