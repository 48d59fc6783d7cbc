/*
 * Shows a list of alarm messages under date header rows. setData drops entries that have no
 * AlarmTime and converts each UTC time to local time. It turns each time into a label and inserts
 * a bare Alarm as a header row whenever the label changes, all into one flat list. getItemViewType
 * separates header rows from alarm rows by AlarmId. getView then picks a layout, which fields are
 * shown and the click behaviour from the mMSG_TYPE fixed at construction. Row taps go to the
 * OnItemClickListener, which is called without a null check, so it has to be set before rows can
 * be tapped.
 */
package cn.solbetix.msg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.msg.R;
import cn.solbetix.msg.data.local.Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * 告警信息列表适配器
 */

public class AlarmListAdapter extends BaseAdapter {

    /**
     * Flat list mixing header rows and alarm rows in display order. setData replaces its contents
     * but keeps the same instance, so a list returned earlier by getData stays current.
     */
    private List<Alarm> mDatas = new ArrayList<>();

    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Fixed for the adapter's lifetime. Because of that, every recycled alarm row in one adapter
     * comes from the same layout, and the ViewHolder taken from a convertView always matches the
     * branch that uses it.
     */
    private int mMSG_TYPE;

    private static final int TYPE_DATE = 0;   // 时间条目
    private static final int TYPE_ALARM = 1;  // 告警条目
    /**
     * Reported by getViewTypeCount so ListView keeps separate recycle pools. An alarm row is then
     * only handed a recycled alarm view, which carries a ViewHolder tag, never a header view,
     * which carries none.
     */
    private static final int TYPE_ITEM_COUNT = 2;  // item条目数

    /**
     * Read once in the constructor, so a layout-direction change only takes effect in a newly
     * created adapter.
     */
    private final boolean isNeedRTL; //用于判断当前语言是否从右到左

    public AlarmListAdapter(Context context, int mMSG_TYPE) {
        this.mContext = context;
        this.mMSG_TYPE = mMSG_TYPE;
        isNeedRTL = MultilingualUtil.rtlLayout();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row whose AlarmId is 0 is drawn as a header; every other value is drawn as an alarm.
        return mDatas.get(position).AlarmId == 0 ? TYPE_DATE : TYPE_ALARM;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        final Alarm item = mDatas.get(index);
        int itemViewType = getItemViewType(index);
        View view;
        if (itemViewType == TYPE_DATE) {
            // Header rows ignore convertView and are inflated fresh on every call. They carry no
            // tag.
            view = View.inflate(mContext, R.layout.item_alarm_date, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_date);
            tv.setText(item.showTime);
        } else if (itemViewType == TYPE_ALARM) {
            // A value of 201 uses the item_device_alarm layout, and only the five holder fields
            // that layout needs are filled. Every other value uses item_alarm_list.
            if(mMSG_TYPE==201){
                // 设备消息
                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    view = View.inflate(mContext, R.layout.item_device_alarm, null);
                    holder.mRlContent= (RelativeLayout) view.findViewById(R.id.rl_content);
                    holder.mVItemPushUnread = view.findViewById(R.id.v_item_push_unread);
                    holder.mTvPushdesc = (TextView) view.findViewById(R.id.tv_pushdesc);
                    holder.mTvItemPushTime = (TextView) view.findViewById(R.id.tv_item_push_time);
                    holder.mIvRightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }
                // Visibility and text are set on every bind because a recycled view still shows
                // the state of the row it last displayed.
                holder.mVItemPushUnread.setVisibility(item.read ? View.GONE : View.VISIBLE);
                String AlarmTime = item.AlarmTime.replace("T", " ");
                String showTime = TimeZoneUtil.GetGMTStrFromUTCStr(AlarmTime, "");
                // The first 19 characters fit the yyyy-MM-dd HH:mm:ss layout, and characters 11 to
                // 15 of that layout are HH:mm. A converted string shorter than 19 characters makes
                // substring throw.
                showTime = showTime.substring(0, 19);
                holder.mTvItemPushTime.setText(showTime.substring(11,16)); // 时间
                // The arrow shows only when both coordinates are non-zero. Here it becomes
                // INVISIBLE rather than GONE, so the row keeps its width either way.
                if(item.Latitude != 0 && item.Longitude != 0){
                    holder.mIvRightArrow.setVisibility(View.VISIBLE);
                }else {
                    holder.mIvRightArrow.setVisibility(View.INVISIBLE);
                }
                // A new listener is set on each bind so a recycled view captures the current item
                // and index. A tap on a row with a zero coordinate does nothing.
                holder.mRlContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(item.Latitude != 0 && item.Longitude != 0){
                            mListener.onItemClick(index);
                        }
                    }
                });
                if(item.AlarmName!=null){
                    String pushdesc=item.AlarmName;
                    holder.mTvPushdesc.setText(pushdesc);
                }

            }else {
                // 车辆消息
                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    view = View.inflate(mContext, R.layout.item_alarm_list, null);
                    holder.mRlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
                    holder.mVItemPushUnread = view.findViewById(R.id.v_item_push_unread);
                    holder.mTvItemPushTerName = (TextView) view.findViewById(R.id.tv_item_push_terName);
                    holder.mTvItemPushTime = (TextView) view.findViewById(R.id.tv_item_push_time);
                    holder.mRlAlarmInfo = (RelativeLayout) view.findViewById(R.id.rl_alarm_info);
                    holder.mTvPushdesc = (TextView) view.findViewById(R.id.tv_pushdesc);
                    holder.mIvRightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
                    holder.mTvNoticePushdesc = (TextView) view.findViewById(R.id.tv_notice_pushdesc);
                    holder.mLlLookDetail = (LinearLayout) view.findViewById(R.id.ll_look_detail);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }
                holder.mVItemPushUnread.setVisibility(item.read ? View.GONE : View.VISIBLE);

                if (isNeedRTL) {
                    // U+200F is the Unicode right-to-left mark. Putting it first makes the name
                    // start in right-to-left direction even when it begins with left-to-right
                    // characters.
                    holder.mTvItemPushTerName.setText("\u200F" + item.TerName);
                } else {
                    holder.mTvItemPushTerName.setText(item.TerName);
                }
                String AlarmTime = item.AlarmTime.replace("T", " ");
                String showTime = TimeZoneUtil.GetGMTStrFromUTCStr(AlarmTime, "");
                showTime = showTime.substring(0, 19);
                holder.mTvItemPushTime.setText(showTime.substring(11,16));

                // Value 101 shows the alarm info block and hides the notice text and the detail
                // link. The arrow and the tap depend on the coordinates, as in the 201 branch.
                if(mMSG_TYPE==101){
                    // 告警消息
                    holder.mRlAlarmInfo.setVisibility(View.VISIBLE);
                    holder.mTvNoticePushdesc.setVisibility(View.GONE);
                    //是否有详情历史轨迹
                    holder.mLlLookDetail.setVisibility(View.GONE);
                    if(item.Latitude != 0 && item.Longitude != 0){
                        holder.mIvRightArrow.setVisibility(View.VISIBLE);
                    }else {
                        holder.mIvRightArrow.setVisibility(View.GONE);
                    }
                    holder.mRlContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(item.Latitude != 0 && item.Longitude != 0){
                                mListener.onItemClick(index);
                            }
                        }
                    });
                    if(item.AlarmName!=null){
                        String pushdesc=item.AlarmName;
                        holder.mTvPushdesc.setText(pushdesc);
                    }

                }else if(mMSG_TYPE==102){
                    // 流量卡，通知消息
                    holder.mRlAlarmInfo.setVisibility(View.GONE);
                    holder.mTvNoticePushdesc.setVisibility(View.VISIBLE);
                    //是否有详情历史轨迹
                    if(!TextUtils.isEmpty(item.AlarmCode)&&item.AlarmCode.startsWith("LLK")&&item.AlarmCode.endsWith("C")){
                        holder.mLlLookDetail.setVisibility(View.VISIBLE);
                    }else {
                        holder.mLlLookDetail.setVisibility(View.GONE);
                    }
                    // Every tap in this mode goes to onTrafficItemClick, whether or not the detail
                    // link is visible.
                    holder.mRlContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onTrafficItemClick(index);
                        }
                    });
                    if(item.AlarmName!=null){
                        holder.mTvNoticePushdesc.setText(item.AlarmName);
                    }
                }else if(mMSG_TYPE==103){
                    //集团综合消息
                    holder.mRlAlarmInfo.setVisibility(View.GONE);
                    holder.mTvNoticePushdesc.setVisibility(View.VISIBLE);
                    //是否有详情历史轨迹
                    holder.mLlLookDetail.setVisibility(View.GONE);
                    if(item.AlarmName!=null){
                        holder.mTvNoticePushdesc.setText(item.AlarmName);
                    }
                }else {
                    // 全部
                    holder.mRlAlarmInfo.setVisibility(View.VISIBLE);
                    holder.mTvNoticePushdesc.setVisibility(View.GONE);
                    //是否有详情历史轨迹
                    holder.mLlLookDetail.setVisibility(View.GONE);
                    if(item!=null){
                        if(item.Latitude != 0 && item.Longitude != 0){
                            holder.mIvRightArrow.setVisibility(View.VISIBLE);
                        }else {
                            holder.mIvRightArrow.setVisibility(View.GONE);
                        }
                    }else {
                        holder.mIvRightArrow.setVisibility(View.GONE);
                    }
                    holder.mRlContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(item!=null){
                                if(item.Latitude != 0 && item.Longitude != 0){
                                    mListener.onItemClick(index);
                                }
                            }
                        }
                    });
                    if(item.AlarmName!=null){
                        String pushdesc=item.AlarmName;
                        holder.mTvPushdesc.setText(pushdesc);
                    }
                }

            }
        } else {
            view = convertView == null ? new View(mContext) : convertView;
        }


        return view;
    }

    /**
     * Headers are inserted only when the label differs from the previous kept item, so only
     * neighbouring items share a header. For example, labels A, A, B give header A, alarm, alarm,
     * header B, alarm. The input items are changed in place by having showTime set on them.
     */
    public void setData(List<Alarm> data) {
        List<Alarm> result = new ArrayList<>();
        String lastShowTime = null;
        for (Alarm item : data) {
            if(TextUtils.isEmpty(item.AlarmTime)){
                continue;
            }
            String AlarmTime = item.AlarmTime.replace("T", " ");
            String showTime = TimeZoneUtil.GetGMTStrFromUTCStr(AlarmTime, "");
            showTime = showTime.substring(0, 19);

            // The label from getShowTimeInMsg, not the raw time, decides grouping, so all times
            // that map to the same label share one header.
            showTime = TimeUtil.getShowTimeInMsg(mContext, showTime);
            if (!showTime.equals(lastShowTime)) {
                // 创建新的时间条目模型
                Alarm timeItem = new Alarm();
                timeItem.showTime = showTime;
                result.add(timeItem);
                lastShowTime = showTime;
            }
            item.showTime = showTime;
            result.add(item);
        }
        mDatas.clear();
        mDatas.addAll(result);
        // Clearing and refilling before notifying lets ListView redraw from the complete new list.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list with header rows included. The index passed to the listener callbacks
     * is a position in this list.
     */
    public List<Alarm> getData() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Shared by both alarm layouts. In 201 mode the fields for terminal name, alarm info, notice
     * text and detail link stay null and are never read.
     */
    private class ViewHolder {
        RelativeLayout mRlContent;
        TextView mTvItemPushTerName;
        TextView mTvPushdesc;
        ImageView mIvRightArrow;
        View mVItemPushUnread;
        public TextView mTvItemPushTime;
        RelativeLayout mRlAlarmInfo;
        TextView mTvNoticePushdesc;
        LinearLayout mLlLookDetail;
    }

    /**
     * onItemClick fires only for rows with non-zero coordinates and never in 102 mode.
     * onTrafficItemClick fires only in 102 mode.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onTrafficItemClick(int position);
    }
}
