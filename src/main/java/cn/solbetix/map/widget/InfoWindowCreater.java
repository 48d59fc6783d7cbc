/*
 * Builds and refills one reusable map info-window view for either an alarm entry or a travel stop.
 * The constructor inflates the layout once and caches its text views; each create call overwrites
 * those views from its model, measures the container and returns the same View instance. Times are
 * converted from UTC through TimeZoneUtil, then to the Persian calendar when the layout is
 * right-to-left. refreshAddress stores an address that later create calls write into the address
 * field.
 */
package cn.solbetix.map.widget;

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
import cn.solbetix.map.R;

public class InfoWindowCreater {

    /**
     * The single view that every create call fills and returns, so callers share one instance.
     */
    View mInfoWindowView;
    private TextView mTvWindowBubbleAddress;
    private TextView mTvWindowBubbleTitle;
    private TextView mTvWindowBubbleStarttime;
    private TextView mTvWindowBubbleEndtime;
    private TextView mTvWindowBubbleDay;
    private LinearLayout ll_bg;
    private RelativeLayout rl_container;
    /**
     * Starts empty, so create shows an empty address until refreshAddress supplies one.
     */
    private String mAddress = "";
    /**
     * Read once at construction; when true, converted times go through civilDateToPersianDate.
     */
    private final boolean isPersian;

    public InfoWindowCreater(Context context) {
        isPersian = MultilingualUtil.rtlLayout();
        mInfoWindowView = View.inflate(context
                , R.layout.baidu_parking_point_infowindow, null);
        // Wrap-content sizing lets the measure step below size the view to its text.
        mInfoWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT));
        mTvWindowBubbleAddress = (TextView) mInfoWindowView.findViewById(R.id.tv_window_bubble_address);
        mTvWindowBubbleTitle = (TextView) mInfoWindowView.findViewById(R.id.tv_window_bubble_title);
        mTvWindowBubbleStarttime = (TextView) mInfoWindowView.findViewById(R.id.tv_window_bubble_starttime);
        mTvWindowBubbleEndtime = (TextView) mInfoWindowView.findViewById(R.id.tv_window_bubble_endtime);
        mTvWindowBubbleDay = (TextView) mInfoWindowView.findViewById(R.id.tv_window_bubble_day);
        rl_container = (RelativeLayout) mInfoWindowView.findViewById(R.id.rl_container);
    }

    public View create(TrackModel.DataBean.AlarmListBean model){

        // The alarm window hides the duration label and day text, showing only title, one time and
        // address.
        View tvD = mInfoWindowView.findViewById(R.id.window_bubble_timelength);
        tvD.setVisibility(View.GONE);
        mTvWindowBubbleDay.setVisibility(View.GONE);

        mTvWindowBubbleTitle.setText(model.AC);
        ((TextView)mInfoWindowView.findViewById(R.id.window_bubble_endtime)).setText("");

        ((TextView)mInfoWindowView.findViewById(R.id.window_bubble_starttime)).setVisibility(View.GONE);
        // The start-time field is hidden; the alarm time is written into the end-time field
        // instead.
        mTvWindowBubbleStarttime.setVisibility(View.GONE);

        String bubbleStartTimeText = "";
        if (!TextUtils.isEmpty(model.ST)) {
            // A 'T' between date and time is replaced with a space before conversion.
            bubbleStartTimeText = TimeZoneUtil.GetGMTStrFromUTCStr(model.ST.replace("T", " ")  , "");
            if(isPersian)
                bubbleStartTimeText = TimeUtil.civilDateToPersianDate(bubbleStartTimeText);
        }
        // The length check treats a null ST like an empty one. A
        // value shorter than 19 characters shows a single space instead of the converted time.
        mTvWindowBubbleEndtime.setText((model.ST != null && model.ST.length()>=19)?bubbleStartTimeText:" ");
        mTvWindowBubbleAddress.setText(mAddress);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs ignore the zero size, so the container measures to its natural size
        // before the view is returned.
        rl_container.measure(w, h);
        rl_container.getMeasuredHeight();
        return mInfoWindowView;
    }

    public View create(Context context, TrackModel.DataBean.TravelListBean model, int stopNo) {

        LogUtil.e("model.pno " + model.pno+ " stopNo "+stopNo);
        // With pno 3 and stopNo 5 the title reads "P3/P4".
        mTvWindowBubbleTitle.setText("P" + model.pno + "/P" + (stopNo - 1));

        String bubbleStartTimeText = "";
        String bubbleEndTimeText = "";
        // Conversion is skipped only when both ST and ET are empty.
        if (TextUtils.isEmpty(model.ST) && TextUtils.isEmpty(model.ET)){
            bubbleStartTimeText = "";
            bubbleEndTimeText = "";
        }else{
            bubbleStartTimeText = TimeZoneUtil.GetGMTStrFromUTCStr(model.ST.replace("T", " ")  , "");
            bubbleEndTimeText = TimeZoneUtil.GetGMTStrFromUTCStr(model.ET.replace("T", " ")  , "");
            if(isPersian){
                bubbleStartTimeText = TimeUtil.civilDateToPersianDate(bubbleStartTimeText);
                bubbleEndTimeText = TimeUtil.civilDateToPersianDate(bubbleEndTimeText);
            }
        }
        // Each time is prefixed with ":"; a value that is null or under 19 characters shows ": "
        // instead.
        mTvWindowBubbleStarttime.setText(":" + ((model.ST == null || model.ST.length()<19)?" ":bubbleStartTimeText));
        mTvWindowBubbleEndtime.setText(":" + ((model.ET != null && model.ET.length()>=19)?bubbleEndTimeText:" "));

        // Duration text: days and hours (when at least one hour), then minutes and seconds
        long totalSeconds = model.DU;
        StringBuffer sb = new StringBuffer();
        // For DU 90061: seconds 1, minutes 1, hours 25, giving 1 day, 1 hour, 1 minute, 1 second
        // in the unit strings.
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = (totalSeconds / 3600);
        if (hours != 0) {
            // From 24 hours up, whole days come first and the hour part is always written, so
            // exactly 24 hours shows 1 day and 0 hours.
            if(hours >= 24){
                sb.append((hours/24) + context.getString(R.string.day_unit));
                long leftHours = hours%24;
                if(leftHours > 0){
                    sb.append(leftHours + context.getString(R.string.hour_unit));
                }else if(leftHours == 0){
                    sb.append("0" + context.getString(R.string.hour_unit));
                }
            }else {
                sb.append(hours + context.getString(R.string.hour_unit));
            }
        }
        // Minutes and seconds are always appended, so DU 59 shows 0 minutes and 59 seconds.
        sb.append(minutes + context.getString(R.string.minute_unit));
        sb.append(seconds + context.getString(R.string.second_unit));

        mTvWindowBubbleDay.setText(sb.toString());
        mTvWindowBubbleAddress.setText(mAddress);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        rl_container.measure(w, h);
        rl_container.getMeasuredHeight();
        return mInfoWindowView;
    }

    /**
     * Saves the address for later create calls and, when the field exists, updates the shown view
     * at once.
     */
    public void refreshAddress(String address) {
        mAddress = address;
        if(mTvWindowBubbleAddress!=null)
            mTvWindowBubbleAddress.setText(address);
    }
}
