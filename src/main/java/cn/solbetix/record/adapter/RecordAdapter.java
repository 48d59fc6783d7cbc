/*
 * Feeds a list of records shown as chat bubbles. Items whose content is "recordItem" are drawn as
 * left voice bubbles; all others are drawn as right status bubbles whose content holds a numeric
 * code. setData swaps in the list and marks the first record of each day in listSp, so that row
 * shows a date header. Delete selection is kept in deleteRecordList and shown while
 * RecordActivity.isDeleteClick is set. The static isPlayingFileId picks the row that animates, and
 * taps on voice bubbles go to the listener set through setOnPlayAudioClickListener.
 */
package cn.solbetix.record.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.record.R;
import cn.solbetix.record.data.local.Record;
import cn.solbetix.record.ui.RecordActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordAdapter extends BaseAdapter {

    /**
     * ListView requires view types to run from 0 to getViewTypeCount() - 1, so these two constants
     * are 0 and 1.
     */
    public static final int RECORD_TYPE = 0;
    public static final int CONTENT_TYPE = RECORD_TYPE + 1;

    /**
     * setData replaces this reference rather than copying, so the caller's list and the adapter
     * share one object.
     */
    public List<Record> mRecordList = new ArrayList<>();
    private Context mContext;
    /**
     * Holds the records that begin a new day, filled by setData and checked with contains while
     * binding rows.
     */
    private List<Record> listSp = new ArrayList<>();
    /**
     * Holds the day strings already seen; it is used only during setData to find the first record
     * of each day.
     */
    private Set<String> mLinkMap = new HashSet<>();

    /**
     * Holds the records ticked for deletion. The checkbox listeners add and remove entries, and
     * contains and remove depend on how Record defines equals.
     */
    public List<Record> deleteRecordList = new ArrayList<>();

    public RecordAdapter(Context context){
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mRecordList.size();
    }

    @Override
    public Object getItem(int i) {
        return mRecordList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 2, one slot per constant above, so ListView keeps a separate recycle pool for
        // each layout.
        return CONTENT_TYPE + 1;
    }

    @Override
    public int getItemViewType(int position) {
        Record record = mRecordList.get(position);
        // Throws NullPointerException if content is null. For example, content "recordItem" gives
        // RECORD_TYPE (0), and content "12" gives CONTENT_TYPE (1).
        if(!record.content.equals("recordItem")){
            return CONTENT_TYPE;
        }else {
            return RECORD_TYPE;
        }
    }

    /**
     * The first record met for each day gets the header, so the headers only land at day
     * boundaries if the list is in time order. For example, if records A and B share a day and C
     * falls on the next, listSp becomes [A, C].
     */
    public void setData(List<Record> recordList) {
        mRecordList = recordList;
        mLinkMap.clear();
        listSp.clear();
        for (Record record: mRecordList) {
            // The grouping key is the CreateTime string that TimeZoneUtil formats with the
            // day-only pattern, so records with the same formatted day share one header.
            String time = TimeZoneUtil.GetGMTStrFromUTCStr(record.CreateTime, "yyyy-MM-dd");
            // Set.add returns false for a day already seen, so only the first record of each day
            // enters listSp.
            if (mLinkMap.add(time)) {
                listSp.add(record);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // 得到当前的实体
        final Record entity = mRecordList.get(position);
        // 得到类型
        int type = getItemViewType(position);
        //根据类型加载相应的布局
        switch (type) {
            case RECORD_TYPE:
                return getFromRecordView(position,convertView,entity);
            case CONTENT_TYPE:
                return getFromContentView(convertView,entity);
            default:
                break;
        }
        // Reached only for a type other than the two constants, which getItemViewType never
        // returns.
        return null;
    }

    private View getFromContentView(View convertView,final Record entity){
        ContentViewHolder holder;
        View rightView;
        // The row views are inflated once and cached in the tag. A recycled convertView always
        // comes from this type's pool, so the cast on reuse holds.
        if (null == convertView) {
            holder = new ContentViewHolder();
            rightView = View.inflate(mContext,
                    R.layout.item_chat_bubble_right, null);
            holder.tv_time = (TextView) rightView.findViewById(R.id.tv_time);
            holder.tv_text = (TextView) rightView.findViewById(R.id.tv_text);
            holder.tv_time_date = (TextView) rightView.findViewById(R.id.tv_time_date);
            holder.iv_send_fail = (ImageView) rightView.findViewById(R.id.iv_send_fail);
            holder.cb = (CheckBox) rightView.findViewById(R.id.cb_item);
            holder.record_top_top = (RelativeLayout) rightView.findViewById(R.id.record_top_top);
            rightView.setTag(holder);
        } else {
            holder = (ContentViewHolder) convertView
                    .getTag();
            rightView = convertView;
        }

        String GMTStrFromUTCStr = TimeZoneUtil.GetGMTStrFromUTCStr(entity.CreateTime, "yyyy-MM-dd HH:mm:ss");

        holder.tv_time.setText(TimeUtil.getShowTimeRecord(GMTStrFromUTCStr,mContext));
        String title = entity.Title;
        String content;
        // This throws NumberFormatException if content is not an integer. The negative codes and
        // codes 12, 21, 22 and 31 and 32 show the failure icon. Codes 0, 3, 11, 0xfe (254) and
        // 0xff (255) hide it, and any other code falls to default. Every branch sets the icon's
        // visibility, so a recycled row never keeps the previous row's state.
        switch (Integer.parseInt(entity.content)) {
            case -3:
                content = mContext.getResources().getString(R.string.record_hint_0000);
                holder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case -2:
                content = mContext.getResources().getString(R.string.record_hint_000);
                holder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case -1:
                content = mContext.getResources().getString(R.string.record_hint_00);
                holder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 0:
                // A non-empty title is wrapped between a prefix and a suffix string. Codes 0 and
                // 11 use the same pair, so they differ only when the title is empty.
                if (!TextUtils.isEmpty(title)) {
                    content = mContext.getResources().getString(R.string.record_hint_5) + title
                            + mContext.getResources().getString(R.string.record_hint_51);
                } else {
                    content = mContext.getResources().getString(R.string.record_hint_0);
                }
                holder.iv_send_fail.setVisibility(View.GONE);
                break;
            // Code 3 uses its own prefix and suffix pair around the title.
            case 3:
                if (!TextUtils.isEmpty(title)) {
                    content = mContext.getResources().getString(R.string.record_hint_52) + title
                            + mContext.getResources().getString(R.string.record_hint_53);
                } else {
                    content = mContext.getResources().getString(R.string.record_hint_10);
                }
                holder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 11:
                if (!TextUtils.isEmpty(title)) {
                    content = mContext.getResources().getString(R.string.record_hint_5) + title
                            + mContext.getResources().getString(R.string.record_hint_51);
                } else {
                    content = mContext.getResources().getString(R.string.record_hint_11);
                }
                holder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 12:
                content = mContext.getResources().getString(R.string.record_hint_12);
                holder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 21:
                content = mContext.getResources().getString(R.string.record_hint_21);
                holder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 22:
                content = mContext.getResources().getString(R.string.record_hint_22);
                holder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 31:
                content = mContext.getResources().getString(R.string.record_hint_31);
                holder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 32:
                content = mContext.getResources().getString(R.string.record_hint_32);
                holder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 0xfe:
                content = mContext.getResources().getString(R.string.record_open_continue);
                holder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 0xff:
                content = mContext.getResources().getString(R.string.record_end_recording);
                holder.iv_send_fail.setVisibility(View.GONE);
                break;
            default:
                content = mContext.getResources().getString(R.string.record_hint_22);
                holder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
        }
        holder.tv_text.setText(content);

        if(RecordActivity.isDeleteClick){
            holder.cb.setVisibility(View.VISIBLE);
            // The old listener is detached first so that restoring the state does not change
            // deleteRecordList for the row this view showed before.
            holder.cb.setOnCheckedChangeListener(null);
            holder.cb.setChecked(deleteRecordList.contains(entity));
        }else {
            holder.cb.setVisibility(View.GONE);
        }

        // Only the first record of its day shows the date header. Any other row hides it, which
        // clears the header state a recycled view may carry.
        if(listSp.contains(entity)){
            holder.record_top_top.setVisibility(View.VISIBLE);
            holder.tv_time_date.setText(TimeUtil.getTransferTime(entity.CreateTime));
        } else {
            holder.record_top_top.setVisibility(View.GONE);
        }
        // The listener is attached after setChecked, so restoring the tick does not fire it. It
        // captures this bind's entity, so a tick always updates the record now shown in the row.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    deleteRecordList.add(entity);
                } else {
                    deleteRecordList.remove(entity);
                }
            }
        });
        return rightView;
    }

    /**
     * This static field is shared by all adapter instances and is compared with each record's
     * FileId. It starts at 0, which matches only a record whose FileId is 0.
     */
    public static int isPlayingFileId = 0;
    private View getFromRecordView(int position,View convertView,final Record entity){
        RecordViewHolder holder;
        if (convertView == null) {
            holder = new RecordViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.item_chat_bubble_left, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.tv_time_date = (TextView) convertView.findViewById(R.id.tv_time_date);
            holder.iv_record_body = (ImageView) convertView.findViewById(R.id.iv_record_body);
            holder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
            holder.tv_is_read = (TextView) convertView.findViewById(R.id.tv_is_read);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item);
            holder.record_left_rl = (RelativeLayout) convertView.findViewById(R.id.record_left_rl);
            holder.record_top_top = (RelativeLayout) convertView.findViewById(R.id.record_top_top);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        holder.record_top_top.setVisibility(View.GONE);
        //得到UTC时间与GMT时间进行转换
        String GMTStrFromUTCStr = TimeZoneUtil.GetGMTStrFromUTCStr(entity.CreateTime, "yyyy-MM-dd HH:mm:ss");

        holder.tv_time.setText(TimeUtil.getShowTimeRecord(GMTStrFromUTCStr,mContext));
        // Every voice row shows the same fixed duration label, whatever the record is.
        holder.tv_text.setText("30\"");

        //判断是否处于编辑状态
        if(RecordActivity.isDeleteClick){
            holder.cb.setVisibility(View.VISIBLE);
            // The old listener is detached before restoring the tick, for the same reason as in
            // the content rows.
            holder.cb.setOnCheckedChangeListener(null);
            holder.cb.setChecked(deleteRecordList.contains(entity));
        }else {
            holder.cb.setVisibility(View.GONE);
        }
        //如果当前条目有小标题，显示出来小标题,否则，不显示
        if(listSp.contains(entity)){
            holder.record_top_top.setVisibility(View.VISIBLE);
            holder.tv_time_date.setText(TimeUtil.getTransferTime(entity.CreateTime));
        } else {
            holder.record_top_top.setVisibility(View.GONE);
        }

        // The playing row gets a new looping three-frame animation each time it is bound, with 300
        // ms per frame, so one cycle takes 900 ms. Other rows show the last frame as a still
        // image.
        if(isPlayingFileId == entity.FileId){
            AnimationDrawable animDrawable = new AnimationDrawable();
            Drawable one = mContext.getResources().getDrawable(R.mipmap.device_record_voice1);
            Drawable two = mContext.getResources().getDrawable(R.mipmap.device_record_voice2);
            Drawable three = mContext.getResources().getDrawable(R.mipmap.device_record_voice3);
            animDrawable.addFrame(one, 300);
            animDrawable.addFrame(two, 300);
            animDrawable.addFrame(three, 300);
            animDrawable.setOneShot(false);

            holder.iv_voice.setImageDrawable(animDrawable);
            animDrawable.start();
        } else {
            holder.iv_voice.setImageResource(R.mipmap.device_record_voice3);
        }
        // 为条目设置点击事件，点击播放音频
        holder.record_left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayAudioClickListener.OnPlayAudioClick(entity);
            }
        });

        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    deleteRecordList.add(entity);
                } else {
                    deleteRecordList.remove(entity);
                }
            }
        });

        // The unread marker is shown when isRead is false and hidden otherwise, so a recycled view
        // is reset on every bind.
        holder.tv_is_read.setVisibility(entity.isRead ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * This callback is how the host screen learns which voice record was tapped; the adapter does
     * no playback itself.
     */
    public interface OnPlayAudioClickListener{
        void OnPlayAudioClick(Record entity);
    }

    private OnPlayAudioClickListener mPlayAudioClickListener;
    public void setOnPlayAudioClickListener(OnPlayAudioClickListener playAudioClickListener){
        this.mPlayAudioClickListener = playAudioClickListener;
    }

    /**
     * Caches the views of a status bubble so they are looked up only when the row is first
     * inflated.
     */
    class ContentViewHolder {
        TextView tv_time;
        TextView tv_text;
        TextView tv_time_date;
        ImageView iv_send_fail;
        CheckBox cb ;
        RelativeLayout record_top_top;
    }
    /**
     * Caches the views of a voice bubble. record_left_rl is the tap target for playback.
     */
    class RecordViewHolder {
        TextView tv_time_date;
        ImageView iv_record_body;
        TextView tv_time;
        TextView tv_text;
        ImageView iv_voice;
        CheckBox cb;
        TextView tv_is_read;
        RelativeLayout record_left_rl;
        RelativeLayout record_top_top;
    }
}
