/*
 * Runs the launch screen: it restores the saved token and base URL, and closes at once when it is
 * not the task root. It then initialises the web component and shows a non-dismissable agreement
 * dialog until the user has agreed. The dialog links to agreement and policy pages in Chinese or
 * English. Agreeing stores the flag and continues, while disagreeing closes the app screen. After
 * a one-second delay, startPage sends a first run to the guide screen and other runs to login or
 * to a main page chosen from the user's extra data. The update check starts immediately, without
 * waiting for that delay.
 */
package com.solbetix.lander.tracker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.widget.dialog.DialogSimple;

import com.billy.cc.core.component.CC;
import com.solbetix.lander.tracker.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The token is restored from preferences before any component call that might need it;
        // when nothing has been saved it is an empty string.
        User.sToken = SPUtil.getString("key_token", "");

        NetRequest.sBaseUrl = "https://www.app-host.example/";

        // When the app is launched again while its task already exists, this instance is not the
        // root, so it closes and leaves the running task as it is; the token and base URL are
        // still set before this return.
        if (!isTaskRoot()) { //判断该Activity是不是任务空间的源Activity
            finish();
            return;
        }

        CC.obtainBuilder("component_web")
                .setActionName("web_init_webview")
                .build()
                .call();

        // The notification permission state is only logged here and does not affect the flow.
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        LogUtil.e("areNotificationsEnabled " + enabled);

        boolean isAgree = SPUtil.getBoolean("is_agree", false);
        final String strAgreement = getString(R.string.text_dialog_agreement);
        final String strPolicy = getString(R.string.text_dialog_policy);
        // The language is read once from the resource configuration and captured by both link
        // handlers below.
        final String language = getResources().getConfiguration().locale.getLanguage();
        if (!isAgree) {
            DialogSimple dialog = new DialogSimple(this);
            dialog.setTitle(R.string.text_title_agreement_policy)
                    .setMessage(R.string.text_dialog_agreement_policy)
                    .setMessageTextSize(14)
                    .setAgreementClick(strAgreement, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            String url;
                            // Any language code containing "zh" opens the Chinese page; every
                            // other language, for example "en", opens the English one.
                            if (language.contains("zh")) {
                                url = "https://www.app-host.example/static/userAgreement/user_agreement_zh.html";
                            } else {
                                url = "https://www.app-host.example/static/userAgreement/user_agrenment_en.html";
                            }
                            CC.obtainBuilder("component_web")
                                    .setActionName("web_show_url")
                                    .addParam("web_key_title", strAgreement)
                                    .addParam("web_key_url", url)
                                    .build()
                                    .call();
                        }
                    })
                    .setPolicyClick(strPolicy, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            String url;
                            if (language.contains("zh")) {
                                url = "https://www.app-host.example/static/userAgreement/user_policy_zh.html";
                            } else {
                                url = "https://www.app-host.example/static/userAgreement/user_policy_en.html";
                            }
                            CC.obtainBuilder("component_web")
                                    .setActionName("web_show_url")
                                    .addParam("web_key_title", strPolicy)
                                    .addParam("web_key_url", url)
                                    .build()
                                    .call();
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton(R.string.text_dialog_disagree, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Disagreeing closes the screen without storing the flag, so the
                            // dialog appears again on the next launch.
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.text_dialog_agree, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            // The flag is saved before routing, so later launches skip the dialog
                            // and go straight to startPage.
                            SPUtil.putBoolean("is_agree", true);
                            startPage();
                        }
                    })
                    .show();
        } else {
            startPage();
        }
    }

    private void startPage() {
        // Routing waits 1000 ms on the main thread; the update check issued below starts right
        // away, without waiting for this delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag defaults to true when the key is missing, so a fresh install goes to
                // the guide screen; this class never writes it.
                boolean isFirst = SPUtil.getBoolean("is_first_run", true);
                if (isFirst) {
                    Locale locale = Locale.getDefault();
                    String lang = locale.getLanguage();
                    // On a first run the map type is chosen from Locale.getDefault, not from the
                    // resource locale used for the dialog: 1 for a language containing "zh", 4
                    // otherwise.
                    if (lang.contains("zh")) {
                        MultilingualUtil.setMapType(1);
                    } else {
                        MultilingualUtil.setMapType(4);
                    }

                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                } else {
                    //不是第一次，判断用户是否已登录
                    User user = (User) CC.obtainBuilder("component_user")
                            .setActionName("user_get_user")
                            .build()
                            .call()
                            .getDataItem("user_key_user");

                    // The login component opens when there is no user, the account is null, or the
                    // account equals "electrombiletest" ignoring case.
                    if(user==null||user.UserAccount == null||"electrombiletest".equalsIgnoreCase(user.UserAccount)){
                        CC.obtainBuilder("component_user")
                                .setActionName("user_open_login")
                                .build()
                                .call();

                    }
                    else {
                        //登录了，判断user类型，设备类型
                        String strIC = "";
                        // ExtraData is parsed only when it is non-empty and not "{}"; a parse
                        // failure leaves strIC empty, and optString gives "" when "IC" is absent.
                        if (!TextUtils.isEmpty(mUser.ExtraData) && !mUser.ExtraData.equals("{}")) {
                            try {
                                JSONObject jData = new JSONObject(mUser.ExtraData);
                                strIC = jData.optString("IC");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // An IC of "4" opens component_qiweishi, "17", "6" or "5" open
                        // component_shouhu, and anything else, including "", opens MainActivity;
                        // for example ExtraData {"IC":"6"} leads to shouhu.
                        switch (strIC) {
                            case "4":
                                CC.obtainBuilder("component_qiweishi")
                                        .setActionName("qiweishi_open_main_page")
                                        .addParam("is_auto_login", true)
                                        .build()
                                        .call();
                                break;
                            case "17" :
                            case "6" :
                            case "5" :
                                CC.obtainBuilder("component_shouhu")
                                        .setActionName("shouhu_open_main_page")
                                        .addParam("is_auto_login", true)
                                        .build()
                                        .call();
                                break;
                            default:
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                }

                // The splash finishes after every branch, so Back from the next screen does not
                // return to it.
                finish();
            }
        }, 1000);

        //检查App升级
        CC.obtainBuilder("component_update")
                .setActionName("update_check_and_update")
                .addParam("update_key_auto_check", true)
                .build()
                .call();
    }

    /**
     * The splash registers no clickable views, so this handler has nothing to do.
     */
    @Override
    public void onClick(View v) {

    }
}
