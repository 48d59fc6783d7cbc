/*
 * Shows one category of alarm messages, chosen by MSG_TYPE (101, 102 or 103), in a list with a
 * date header that follows scrolling, a placeholder when the list is empty, and a clear-all
 * action. setData fills mShowAlarmList and the adapter, and the repository created in subscribeUI
 * stores read flags and deletions. Tapping a row marks it read and then opens MessageInfoActivity.
 * For traffic-card rows it instead looks up the device by IMEI through a component call and opens
 * a recharge web page. When setUserVisibleHint reports the fragment hidden, every shown alarm is
 * marked read and the app's notifications are cancelled.
 */
package cn.solbetix.msg.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.msg.R;
import cn.solbetix.msg.adapter.AlarmListAdapter;
import cn.solbetix.msg.data.MsgRepository;
import cn.solbetix.msg.data.local.Alarm;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MsgListFragment extends BaseFragment implements View.OnClickListener{

    private View mRootView;

    private ListView mLvDetails;
    private TextView tv_date;

    /**
     * initView reads this for the adapter and the empty-state text, and cleanMsg reads it for its
     * texts, so it must be set before onCreateView runs. Any value other than the three constants
     * leaves those texts unset or empty.
     */
    public int MSG_TYPE = 0;
    public static final int GAOJING = 101;
    public static final int LIULIANGKA = 102;
    public static final int GONGGAO = 103;
    /**
     * Intent extra key under which the tapped Alarm is passed to MessageInfoActivity.
     */
    public static final String ALARM_KEY = "alarm_key";

    private MsgRepository mMsgRepository;

    private View mRlNullMsg;
    private TextView mTvMsgNull;

    private AlarmListAdapter mAlarmListAdapter;

    /**
     * Both are recomputed on each row tap from the "is_map_available" preference. An empty value
     * means details may open; any other value is the text shown instead.
     */
    private boolean map_ok;
    private String str_available_tip;

    /**
     * Holds the alarms last passed to setData. setRead and cleanMsg work on it, and setData hands
     * the same list object to the adapter.
     */
    private List<Alarm> mShowAlarmList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_msglist,container,false);
        // initView builds the adapter from MSG_TYPE. subscribeUI then creates the repository that
        // the item handlers and setRead need before any tap can reach them.
        initView();
        // No ids are passed, so the loop in addListener runs zero times.
        addListener();
        subscribeUI();
        return mRootView;
    }

    private void initView() {
        mLvDetails = mRootView.findViewById(R.id.lv_details);

        mAlarmListAdapter = new AlarmListAdapter(getContext(),MSG_TYPE);

        mLvDetails.setAdapter(mAlarmListAdapter);

        mAlarmListAdapter.setOnItemClickListener(mOnItemClickListener);

        tv_date = mRootView.findViewById(R.id.tv_date);//消息头部时间

        mLvDetails.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem can be at or past the data size, for example 0 with an empty
                // list after cleanMsg. The header is therefore only updated when a matching alarm
                // exists.
                if(firstVisibleItem < mAlarmListAdapter.getData().size()){
                    String showTime = mAlarmListAdapter.getData().get(firstVisibleItem).showTime;
                    tv_date.setText(showTime);//消息头部时间
                }
            }
        });

        //无消息
        mRlNullMsg = mRootView.findViewById(R.id.rl_null_msg);
        mTvMsgNull = mRootView.findViewById(R.id.tv_msg_null);
        // Chooses the empty-state text by category; the same three-way choice is repeated in
        // cleanMsg.
        if(MSG_TYPE == GAOJING){
            mTvMsgNull.setText(R.string.msg_gaojing_null);
        }else if(MSG_TYPE == LIULIANGKA){
            mTvMsgNull.setText(R.string.msg_liuliangka_null);
        }else if(MSG_TYPE == GONGGAO){
            mTvMsgNull.setText(R.string.msg_gonggao_null);
        }

    }

    AlarmListAdapter.OnItemClickListener mOnItemClickListener = new AlarmListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {

            Alarm alarm = mAlarmListAdapter.getData().get(position);

            // Only an unread alarm is written back, so repeated taps on the same row do not touch
            // the repository again.
            if(!alarm.read){
                alarm.read = true;
                mMsgRepository.updateAlarmRead(alarm);
                mAlarmListAdapter.notifyDataSetChanged();
            }

            //获取地图可用临时status
            str_available_tip = SPUtil.getString("is_map_available","");
            // The preference defaults to "", so map_ok is true when the key is missing or empty.
            map_ok = TextUtils.isEmpty(str_available_tip);

            if(map_ok){
                Intent intent = new Intent(getActivity(),MessageInfoActivity.class);
                intent.putExtra(ALARM_KEY,alarm);
                getActivity().startActivity(intent);
            }else{
                ToastHelper.showToast(str_available_tip);
            }
        }

        //流量卡消息，点击充值用
        @Override
        public void onTrafficItemClick(int position) {

            Alarm alarm = mAlarmListAdapter.getData().get(position);

            if (alarm==null){
                return;
            }

            // The flag is written to the repository here, because setRead skips alarms that are
            // already marked read.
            alarm.read = true;
            mMsgRepository.updateAlarmRead(alarm);
            mAlarmListAdapter.notifyDataSetChanged();

            // For example, "LLK01" stops here after being marked read, while "LLK01C", and any
            // code not starting with "LLK", goes on to recharge.
            if ((alarm.AlarmCode.startsWith("LLK") && !alarm.AlarmCode.endsWith("C"))) {
                //以LLK开头且不以C结尾的告警不进入充值界面
                return;
            }

            // mLoadingDialog is inherited. It is shown once here and dismissed in the callback
            // whether the lookup succeeds or fails.
            if (!mLoadingDialog.isShow()){
                mLoadingDialog.show();
            }

            //根据alarm信息，查询到ICCID后，进行充值
            Device device = new Device();
            device.II = alarm.IMEI;
            // The IMEI alone is enough for the device component to return the full Device.
            // cancelOnDestroyWith drops the callback if this fragment is destroyed first.
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_info_by_imei")
                    .addParam("map_key_selected_device",device)
                    .cancelOnDestroyWith(MsgListFragment.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()){
                                // The returned Device carries the ICCID in IID, which the recharge
                                // link needs.
                                Device dataItem = (Device) result.getDataItem("map_key_selected_device");
                                String url = "";
                                try {
                                    // The app name with "APP" appended and the user account are
                                    // URL-encoded as UTF-8. If encoding throws, url stays "" and
                                    // that empty value is still passed to the web component.
                                    url = "https://h5.recharge.example/index.html?iccid="
                                            + dataItem.IID +
                                            "&source=" + URLEncoder.encode(getString(R.string.app_name) + "APP", "utf-8") +
                                            "&scene=1&apptype=1" +
                                            "&payer=" + URLEncoder.encode(mUser.UserAccount, "utf-8") +
                                            "&lang=" + MultilingualUtil.getURLLanguage();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                CC.obtainBuilder("component_web")
                                        .setActionName("web_show_liuliangka")
                                        .addParam("web_key_url", url)
                                        .build()
                                        .call();
                            }else{
                                ToastHelper.showToast(getString(R.string.toast_iccid_is_null));
                            }

                            // Runs after both branches, so the dialog opened before the call
                            // always closes.
                            if (mLoadingDialog!=null) {
                                mLoadingDialog.dismiss();
                            }
                        }
                    });
        }
    };


    /**
     * Each given view id gets this fragment as its click listener.
     */
    protected void addListener(int... widgets) {
        for (int id : widgets) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }


    private void subscribeUI() {
        // Uses the application context and the inherited mUser. mUser scopes the alarms and is
        // also used in the unread-count preference key in setRead.
        mMsgRepository = new MsgRepository(getContext().getApplicationContext(), mUser);
    }

    /**
     * Marks every unread shown alarm read in memory and collects them into temp, then writes them
     * in one batch. For example, 5 shown with 2 unread gives temp size 2 and one batch update.
     */
    public void setRead(){
        List<Alarm> temp = new ArrayList<>();
        for (Alarm alarm : mShowAlarmList) {
            if(!alarm.read){
                alarm.read = true;
                temp.add(alarm);
            }
        }

        // Nothing is persisted, and no count or notification is reset, when no alarm changed or
        // the repository does not exist yet.
        if(mMsgRepository!= null && temp.size() > 0){
            mMsgRepository.updateAlarmRead(temp);
            // The unread counter is stored per user under the key UserId + "new_alarm_count" and
            // is reset to 0 here.
            SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);//未读个数
            LogUtil.e("temp " + temp.size());
            //清除状态栏通知
            if(getContext() != null){
                LogUtil.e("移除通知");
                NotificationManager notificationManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not only this
                // category's.
                notificationManager.cancelAll();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the hidden transition marks alarms read. A null adapter means the view was never
        // created, so there is nothing to mark yet.
        if(!isVisibleToUser){
            if(mAlarmListAdapter!= null){
                //不可见，设置已读
                setRead();
                mAlarmListAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onClick(View v) {
    }

    public void cleanMsg(){

        // getString needs the fragment attached; if it is not attached, this returns without doing
        // anything.
        if (!isAdded()){
            return;
        }

        //是否允许清除
        int size = mShowAlarmList.size();
        // The placeholder check is also needed because setData with an empty list only shows the
        // placeholder and leaves mShowAlarmList as it was.
        if(size == 0 || mRlNullMsg.getVisibility() == View.VISIBLE){
            String str = "";

            if(MSG_TYPE == GAOJING){
                str = getString(R.string.msg_gaojing_null);
            }else if(MSG_TYPE == LIULIANGKA){
                str = getString(R.string.msg_liuliangka_null);
            }else if(MSG_TYPE == GONGGAO){
                str = getString(R.string.msg_gonggao_null);
            }

            ToastHelper.showToast(str);

        }else{
            String title = "";

            if(MSG_TYPE == GAOJING){
                title = getString(R.string.msg_clearmessage1);
            }else if(MSG_TYPE == LIULIANGKA){
                title = getString(R.string.msg_clearmessage2);
            }else if(MSG_TYPE == GONGGAO){
                title = getString(R.string.msg_clearmessage3);
            }

            new DialogSimple(getContext())
                    .setTitle(title)
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            //清除当前所有告警
                            mMsgRepository.delectAll(new ArrayList<>(mShowAlarmList));

                            //清除状态栏通知
                            NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();

                            // The adapter gets a new empty list, while mShowAlarmList itself is
                            // not cleared. The placeholder shown here then makes a later cleanMsg
                            // show the empty toast.
                            mAlarmListAdapter.setData(new ArrayList<>());
                            tv_date.setText("");
                            mRlNullMsg.setVisibility(View.VISIBLE);
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }


    @Override
    public void onResume() {
        // Redraws the rows on return so changes made to shared Alarm objects, such as read flags,
        // become visible.
        if(mAlarmListAdapter!= null){
            mAlarmListAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    public void setData(List<Alarm> data) {
        LogUtil.e(MSG_TYPE + " 查询数据库 " + data.size());

        if(mRlNullMsg!= null){
            // Guarded because setData can be called before onCreateView. In that case only
            // mShowAlarmList is filled.
            mRlNullMsg.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
        }

        // An empty result only switches on the placeholder; the list and the adapter keep their
        // previous contents.
        if(data.size() > 0){
            mShowAlarmList.clear();
            mShowAlarmList.addAll(data);
            if(mAlarmListAdapter!= null){
                mAlarmListAdapter.setData(mShowAlarmList);
            }
        }
    }
}
