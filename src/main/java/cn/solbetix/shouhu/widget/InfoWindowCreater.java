/*
 * Fills one map info window view for either an alarm point or a travel segment. The constructor
 * inflates the layout once, looks up its text views and saves the layout's end-label text. Each
 * create call writes into that same view and returns it, so it always shows the last model passed
 * in. The travel overload makes visible again the rows and end label that the alarm overload hides
 * or blanks, so the two can be called in any order. refreshAddress stores an address that later
 * create calls also write into the view.
 */
package cn.solbetix.shouhu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.bean.TrackModel;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.shouhu.R;

public class InfoWindowCreater {
    View mInfoWindowView;
    private String mAddress = "";

    private TextView mTvWindowBubbleAddress;
    private TextView mTvWindowBubbleTitle;
    private TextView mTvWindowBubbleStarttime;
    private TextView mTvWindowBubbleEndtime;
    private TextView mTvWindowBubbleDay;

    private LinearLayout ll_bg;
    private RelativeLayout rl_container;
    private CharSequence mEndLabelText;

    /**
     * Read once at construction; when the layout is right-to-left, converted times are shown as
     * Persian dates.
     */
    private final boolean isPersian = MultilingualUtil.rtlLayout();


    public InfoWindowCreater(Context context) {
        //InfoWindow布局
        mInfoWindowView = View.inflate(context, R.layout.shouhu_parking_point_infowindow, null);
        // -2 is WRAP_CONTENT for both width and height.
        mInfoWindowView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        mTvWindowBubbleAddress = mInfoWindowView.findViewById(R.id.tv_window_bubble_address);
        mTvWindowBubbleTitle = mInfoWindowView.findViewById(R.id.tv_window_bubble_title);
        mTvWindowBubbleStarttime = mInfoWindowView.findViewById(R.id.tv_window_bubble_starttime);
        mTvWindowBubbleEndtime = mInfoWindowView.findViewById(R.id.tv_window_bubble_endtime);
        mTvWindowBubbleDay = mInfoWindowView.findViewById(R.id.tv_window_bubble_day);
        rl_container = mInfoWindowView.findViewById(R.id.rl_container);
        // Saved before any create call, because the alarm overload sets this label to an empty
        // string.
        mEndLabelText = ((TextView) mInfoWindowView.findViewById(R.id.window_bubble_endtime)).getText();

    }


    /**
     * Alarm mode hides the duration label and value and the start label and value, blanks the end
     * label, and puts the alarm time in the end-time view.
     */
    public View create(TrackModel.DataBean.AlarmListBean model) {
        //报警信息
        View tv = mInfoWindowView.findViewById(R.id.window_bubble_timelength);
        tv.setVisibility(View.GONE);
        mTvWindowBubbleDay.setVisibility(View.GONE);
        mTvWindowBubbleTitle.setText(model.AC);
        TextView tvEndLabel = mInfoWindowView.findViewById(R.id.window_bubble_endtime);
        tvEndLabel.setText("");
        TextView tv2 = mInfoWindowView.findViewById(R.id.window_bubble_starttime);
        tv2.setVisibility(View.GONE);
        mTvWindowBubbleStarttime.setVisibility(View.GONE);

        String time = model.ST;
        if (!TextUtils.isEmpty(time)) {
            // The "T" between the date and time is replaced with a space before the UTC to local
            // conversion.
            time = TimeZoneUtil.GetGMTStrFromUTCStr(time.replace("T", " "), "");
            if(isPersian){
                time = TimeUtil.civilDateToPersianDate(time);
            }
        }
        // A null ST, or one shorter than 19 characters, shows a single space instead of a time.
        mTvWindowBubbleEndtime.setText(model.ST != null && model.ST.length() >= 19 ? time : " ");
        mTvWindowBubbleAddress.setText(mAddress);
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs lets the container take its natural content size before
        // the view is returned.
        rl_container.measure(width, height);
        int height1 = rl_container.getMeasuredHeight();

        return mInfoWindowView;
    }

    public View create(Context context, TrackModel.DataBean.TravelListBean model, int pStopNo) {
        LogUtil.e("model.pno " + model.pno + " stopNo " + pStopNo);
        // The title pairs the point number with pStopNo minus one, so pno 2 and pStopNo 5 give
        // "P2/P4".
        mTvWindowBubbleTitle.setText("P" + model.pno + "/P" + (pStopNo - 1));
        mInfoWindowView.findViewById(R.id.window_bubble_timelength).setVisibility(View.VISIBLE);
        mTvWindowBubbleDay.setVisibility(View.VISIBLE);
        mInfoWindowView.findViewById(R.id.window_bubble_starttime).setVisibility(View.VISIBLE);
        mTvWindowBubbleStarttime.setVisibility(View.VISIBLE);
        ((TextView) mInfoWindowView.findViewById(R.id.window_bubble_endtime)).setText(mEndLabelText);

        String stTime = "";
        String etTime = "";
        // Each time is converted when it is non-empty. The "T" is replaced by a space
        // before the UTC to local conversion. The Persian calendar is used for RTL layouts.
        if (!TextUtils.isEmpty(model.ST)) {
            stTime = TimeZoneUtil.GetGMTStrFromUTCStr(model.ST.replace("T", " "), "");
            if(isPersian){
                stTime = TimeUtil.civilDateToPersianDate(stTime);
            }
        }
        if (!TextUtils.isEmpty(model.ET)) {
            etTime =  TimeZoneUtil.GetGMTStrFromUTCStr(model.ET.replace("T", " "), "");
            if(isPersian){
                etTime = TimeUtil.civilDateToPersianDate(etTime);
            }
        }

        // Each time is prefixed with ":", and a null or short source string gives ": ".
        mTvWindowBubbleStarttime.setText(":" + (model.ST != null && model.ST.length() >= 19 ? stTime : " "));
        mTvWindowBubbleEndtime.setText(":" + (model.ET != null && model.ET.length() >= 19 ? etTime : " "));
        // 行程时长转换:秒数转为天-时-分-秒
        long value = model.DU;
        long hour = 0;
        long minute = 0;
        long second = 0;
        StringBuffer sb = new StringBuffer();
        // Below 3600 seconds, including zero, no day or hour part is added, and minutes and
        // seconds are always appended, so 0 gives "0" minutes "0" seconds.
        if (value != 0) {
            hour = value / (60 * 60);
            if (hour != 0) {
                if (hour >= 24) {
                    sb.append(hour / 24 + context.getString(R.string.day_unit));
                    //不足一天的剩余小时数
                    if (hour % 24 > 0) {
                        sb.append(hour % 24 + context.getString(R.string.hour_unit));
                    } else if (hour % 24 == 0) {
                        // A whole number of days still shows a zero hour part, so 86400 gives 1
                        // day, 0 hours, 0 minutes and 0 seconds.
                        sb.append("0" + context.getString(R.string.hour_unit));
                    }
                } else {
                    sb.append(hour + context.getString(R.string.hour_unit));
                }
            }
        }
        minute = value / 60 % 60;
        sb.append(minute + context.getString(R.string.minute_unit));
        second = value % 60;
        sb.append(second + context.getString(R.string.second_unit));

        mTvWindowBubbleDay.setText(sb.toString());
        mTvWindowBubbleAddress.setText(mAddress);
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rl_container.measure(width, height);
        int height1 = rl_container.getMeasuredHeight();
        return mInfoWindowView;
    }

    /**
     * The stored address is also used by later create calls, and the view is only updated when its
     * lookup returned a view.
     */
    public void refreshAddress(String address) {
        mAddress = address;
        if (mTvWindowBubbleAddress != null){
            mTvWindowBubbleAddress.setText(address);
        }
    }
}
