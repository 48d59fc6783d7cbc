/*
 * Shows the settings screen and handles each of its rows: the map engine, the language,
 * notifications, changing the password and logging out. initView reads the stored map type, the
 * language and the system notification state into the views, and onResume re-reads the
 * notification state. Every registered click goes through onClick, which either opens another
 * screen or component through CC or runs a local flow. Confirming a new map type saves it, closes
 * the other activities and reopens a main page chosen from the user's ExtraData. A successful
 * password change comes back through onActivityResult, and that triggers logout.
 */
package cn.solbetix.user.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.UmengStatisticUtil;
import cn.solbetix.user.R;

import com.billy.cc.core.component.CC;

import org.json.JSONException;
import org.json.JSONObject;

public class MainSettingActivity extends BaseActivity {
    /**
     * The map type stored through MultilingualUtil when the screen was built; the confirm handler
     * compares it with the pending choice to tell whether anything changed.
     */
    private int whichMapType;
    /**
     * The dialog's pending map type. It starts equal to whichMapType and is only ever set to 4, by
     * the dialog's checkbox.
     */
    private int tempSelectedMapType;
    /**
     * A field rather than a local so the dialog's inner listeners can dismiss it; each call to
     * showTypeSelect replaces it.
     */
    private AlertDialog mTimeSelectDialog;
    /**
     * Mirrors the system notification setting rather than a stored app preference.
     */
    private CheckBox mCbNewMessageAlerts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);
        initView();
        // Clicks on these ids reach onClick below. The checkbox is listed so that tapping it opens
        // the system settings; its own checked state is corrected from the system value in
        // onResume.
        addListener(R.id.rl_white_list,R.id.rl_return,R.id.btn_login_out,R.id.rl_change_map_engine,R.id.rl_change_language,
                R.id.rl_new_message_alerts,R.id.cb_new_message_alerts,R.id.rl_modify_psw);

    }

    private void initView(){
        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.setting));

        TextView mapType=findViewById(R.id.tv_map_type);
        whichMapType =MultilingualUtil.getMapType();
        tempSelectedMapType=whichMapType;
        // Example: a stored 2 shows map_type_amap; any value other than 1 or 2, such as 4, falls
        // through to map_type_google.
        if(whichMapType ==1){
            mapType.setText(R.string.map_type_baidu);
        }else if(whichMapType ==2){
            mapType.setText(R.string.map_type_amap);
        }else {
            mapType.setText(R.string.map_type_google);
        }
        TextView tvLanguage=findViewById(R.id.tv_language);
        tvLanguage.setText(MultilingualUtil.getLanguage());

        boolean isOpened= NotificationManagerCompat.from(this).areNotificationsEnabled();
        mCbNewMessageAlerts=findViewById(R.id.cb_new_message_alerts);
        mCbNewMessageAlerts.setChecked(isOpened);
    }

    @Override
    protected void onResume() {

        // Read again on every resume because the user may change notification permission in the
        // settings screen opened from onClick and then return. This also overwrites any toggle
        // made by tapping the checkbox.
        boolean isOpened= NotificationManagerCompat.from(this).areNotificationsEnabled();
        mCbNewMessageAlerts.setChecked(isOpened);

        super.onResume();
    }

    @Override
    protected void setOrientation() {
        //不需要设置,应随着屏幕的设置
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId==R.id.rl_white_list){
            CC.obtainBuilder("component_web")
                    .setActionName("web_show_url")
                    .addParam("web_key_url","http://www3.vendor.example:82/StaticPage/index.html")
                    .addParam("web_key_title",getString(R.string.white_list))
                    .build()
                    .call();
        }else if(viewId==R.id.rl_modify_psw){
            Intent intent = new Intent(MainSettingActivity.this, ModifyPSWActivity.class);
            // onActivityResult does not check this request code, so any RESULT_OK result sent back
            // here leads to logout.
            startActivityForResult(intent,1011);
        }else if(viewId==R.id.rl_return){
            finish();
        }else if(viewId==R.id.btn_login_out){
            UmengStatisticUtil.setUmengOnEvent(this,"VKLogoutEvent","退出登录事件");
            loginout();
        }else if(viewId==R.id.rl_change_map_engine){
            showTypeSelect();
        }else if(viewId==R.id.rl_change_language){
            Intent intent=new Intent(MainSettingActivity.this,LanguageActivity.class);
            startActivity(intent);
        }else if(viewId == R.id.rl_new_message_alerts || viewId==R.id.cb_new_message_alerts){
            // Tries the per-app notification settings first, passing the package and uid under
            // both the Settings keys and the literal "app_package"/"app_uid" keys. If
            // startActivity throws, it falls back to the app details screen.
            try{
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE,getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID,getApplicationInfo().uid);

                intent.putExtra("app_package",getPackageName());
                intent.putExtra("app_uid",getApplicationInfo().uid);
                startActivity(intent);

            }catch (Exception e){
                e.printStackTrace();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a URI of the form package:<this app's package name>, which the
                // details-settings action needs as its data.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }


    /**
     * 显示选择地图类型的对话框
     */
    private void showTypeSelect(){
        // A new dialog and a new view are built on each call, so the checkbox state always starts
        // from whichMapType.
        mTimeSelectDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View view = View.inflate(this, R.layout.dialog_map_type, null);
        final CheckBox tv_filter_type_google = view.findViewById(R.id.tv_filter_type_google);

        // 1-百度  2-高德  4-谷歌

        if(whichMapType ==1){
            tv_filter_type_google.setChecked(false);
        }else if(whichMapType ==2){
            tv_filter_type_google.setChecked(false);
        }else{
            tv_filter_type_google.setChecked(true);
        }

        tv_filter_type_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting it true again on every click means a tap can never leave it unchecked.
                // Each tap records 4 as the pending type.
                tv_filter_type_google.setChecked(true);
                tempSelectedMapType=4;
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeSelectDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeSelectDialog.dismiss();
                // If the choice is unchanged, the dialog only closes; nothing is saved and nothing
                // restarts.
                if(tempSelectedMapType ==whichMapType){
                    return;
                }
                if(whichMapType ==1){
                    UmengStatisticUtil.setUmengOnEvent(MainSettingActivity.this,"VKChangeToBaiduEvent","使用百度地图");
                }else if(whichMapType ==2){
                    UmengStatisticUtil.setUmengOnEvent(MainSettingActivity.this,"VKChangeToGapdeEvent","使用高德地图");
                }

                mLoadingDialog.show();
                // Saved before finishAll closes the other activities and before a main page is
                // reopened below.
                MultilingualUtil.setMapType(tempSelectedMapType);
                finishAll();
                String key = "";
                // The page to reopen depends on the "IC" field of the user's ExtraData JSON. An
                // empty value, "{}", or JSON that cannot be parsed leaves key as "", and optString
                // also returns "" when the field is missing; any of these goes to the default
                // branch.
                if(TextUtils.isEmpty(mUser.ExtraData) || mUser.ExtraData.equals("{}")){
                    key="";
                }else {
                    try {
                        JSONObject obj = new JSONObject(mUser.ExtraData);
                        key = obj.optString("IC");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        key="";
                    }
                }
                // Example: ExtraData {"IC":"17"} opens component_shouhu with is_auto_login true.
                // "5" or "6" opens the same component with false, "4" opens component_qiweishi,
                // and any other key opens component_app.
                switch (key) {
                    case "5":
                    case "6":
                        CC.obtainBuilder("component_shouhu")
                                .setActionName("shouhu_open_main_page")
                                .addParam("is_auto_login",false)
                                .build()
                                .call();
                        break;
                    case "17":
                        CC.obtainBuilder("component_shouhu")
                                .setActionName("shouhu_open_main_page")
                                .addParam("is_auto_login",true)
                                .build()
                                .call();
                        break;
                    case "4":
                        CC.obtainBuilder("component_qiweishi")
                                .setActionName("qiweishi_open_main_page")
                                .addParam("is_auto_login",false)
                                .build()
                                .call();
                        break;
                    default:
                        CC.obtainBuilder("component_app")
                                .setActionName("app_open_main")
                                .addParam("is_auto_login",false)
                                .build()
                                .call();
                        break;
                }
                mLoadingDialog.dismiss();
                finish();
            }
        });
        mTimeSelectDialog.setView(view);
        mTimeSelectDialog.show();
    }


    /**
     * Sends the logout action to component_user, then closes the other activities and this one, so
     * nothing from the logged-in session stays on the back stack.
     */
    private void loginout() {
        CC.obtainBuilder("component_user")
                .setActionName("user_logout")
                .build()
                .call();
        finishAll();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The only activity started for a result here is ModifyPSWActivity, which sets RESULT_OK
        // after a successful change. That makes the user log in again with the new password.
        if(resultCode == RESULT_OK){
            loginout();
        }
    }


    @Override
    protected void onDestroy() {
        // Closes the loading dialog if it is still showing when the activity is destroyed.
        if(mLoadingDialog.isShow()){
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
