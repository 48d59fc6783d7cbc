/*
 * Lists statistics entries, one per terminal, each with an icon, the terminal name and the FC
 * count. The entry's Icon type picks one of six four-slot icon arrays, and its RS value picks the
 * slot within that array. Both switches fall back to the "other" set and the last slot. The
 * right-to-left setting is read once, at construction, and decides whether names get a
 * right-to-left mark in front. A row tap reports the bound position to the shared
 * OnItemClickListener interface.
 */
package cn.solbetix.fence.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.fence.R;
import cn.solbetix.fence.data.remote.model.FenceStatisticsModel;
import cn.solbetix.fence.interfaces.OnItemClickListener;

import java.util.List;

public class FenceStatisticsAdapter extends RecyclerView.Adapter<FenceStatisticsAdapter.ViewHolder> {
    private Context mContext;
    private List<FenceStatisticsModel.FenceDateBean> mDataList;
    private OnItemClickListener mOnItemClickListener;
    private View view;
    private ViewHolder holder;
    /**
     * Every icon array keeps the same slot order: move, stop, offline, unused. The RS switch in
     * onBindViewHolder relies on that order.
     */
    private int[] mElectrombileIconIds = new int[]{ R.mipmap.ev_move, R.mipmap.ev_stop, R.mipmap.ev_offline, R.mipmap.ev_unused,
            };
    private int[] mCarIconIds = new int[]{R.mipmap.car_move, R.mipmap.car_stop, R.mipmap.car_offline,
            R.mipmap.car_unused,};
    private int[] mTruckIconIds = new int[]{R.mipmap.truck_move,
            R.mipmap.truck_stop, R.mipmap.truck_offline, R.mipmap.truck_unused,};
    private int[] mBusIconIds = new int[]{R.mipmap.bus_move, R.mipmap.bus_stop,
            R.mipmap.bus_offline, R.mipmap.bus_unused,};
    private int[] mManIconIds = new int[]{R.mipmap.people_move, R.mipmap.people_stop,
            R.mipmap.people_offline, R.mipmap.people_unused,};
    private int[] mOtherIconIds = new int[]{R.mipmap.other_move,  R.mipmap.other_stop,
            R.mipmap.other_offline, R.mipmap.other_unused,};
    /**
     * This is read only in the constructor, so a change of layout direction takes effect only in a
     * newly created adapter.
     */
    private final boolean isNeedRTL;

    public FenceStatisticsAdapter(Context context, List<FenceStatisticsModel.FenceDateBean> dataList) {
        mContext = context;
        mDataList = dataList;
        isNeedRTL = MultilingualUtil.rtlLayout();
    }

    @Override
    public FenceStatisticsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.map_item_fence_statistics, parent, false);
        // view and holder keep the most recently created row. Binding uses the holder passed to
        // onBindViewHolder, not this field.
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FenceStatisticsAdapter.ViewHolder holder, final int position) {
        FenceStatisticsModel.FenceDateBean bean = mDataList.get(position);
        int[] icons;
        // Icon strings are matched exactly and case-sensitively, so "policeCarCD" must keep its
        // casing. Any type not listed, such as "boat", uses the other icons.
        switch (bean.Icon){
            case "card":
            case "people":
            case "thief":
            case "student":
            case "police":
            case "youngpeople":
            case "oldman":
            case "baby":
                icons = mManIconIds;
                break;
            case "car":
            case "policecar":
            case "policeCarCD":
            case "machineshoptruck":
                icons = mCarIconIds;
                break;

            case "motorcycle":
            case "policemotorcycle":
            case "electricbicycle":
                icons = mElectrombileIconIds;
                break;
            case"bus":
                icons = mBusIconIds;
                break;
            case "truck":
                icons = mTruckIconIds;
                break;
            default:
                icons = mOtherIconIds;
                break;
        }

        int icon;
        // RS 1 takes slot 0, RS 2 and RS 4 both take slot 1, RS 3 takes slot 2, and every other
        // value, including 0, takes slot 3. For example, an Icon of "bus" with RS 4 shows
        // bus_stop.
        switch (bean.RS){
            case 1:
                icon = icons[0];
                break;
            case 2:
                icon = icons[1];
                break;
            case 3:
                icon = icons[2];
                break;
            case 4:
                icon = icons[1];
                break;
            default:
                icon = icons[3];
        }
        holder.iv_car_icon.setImageResource(icon);
        if(isNeedRTL){
            // U+200F is the Unicode right-to-left mark. It makes the bidi algorithm treat the name
            // as right-to-left even when the name starts with Latin letters or digits.
            holder.tv_tername.setText("\u200f"+bean.TN);
        }else {
            holder.tv_tername.setText(bean.TN);
        }
        // Concatenation turns the count into a String, so setText shows it as text. A bare int
        // here would pick the setText overload that looks up a string resource.
        holder.tv_associated_num.setText(bean.FC + "");
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener is allowed here, and the tap is then ignored.
                if(mOnItemClickListener != null){
                    // The position passed on is the one captured when the row was bound.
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
        private final TextView tv_associated_num;

        public ViewHolder(View viewItem) {
            super(viewItem);
            item_content = viewItem.findViewById(R.id.item_content);
            iv_car_icon = (ImageView) viewItem.findViewById(R.id.iv_car_icon);
            tv_tername = (TextView) viewItem.findViewById(R.id.tv_tername);
            tv_associated_num = (TextView) viewItem.findViewById(R.id.tv_associated_num);

        }
    }
    public void setItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }
}
