/*
 * Shows the about screen: the app version, plus underlined user agreement and privacy policy links
 * that open as web pages through the CC component "component_web". A manifest meta-data flag read
 * in onCreate decides whether the version code is appended to the version text, and initView reads
 * that flag, so it must run after the flag is set. The interface language picks which agreement
 * page is requested.
 */
package cn.solbetix.user.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.user.R;

import com.billy.cc.core.component.CC;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {

    /**
     * Shown as-is if the package lookup in initView fails.
     */
    private String mCurrentVersion = "V1.0.0";
    private boolean mZHEdition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_about);
        // Set to false first so it stays false when the lookup below throws.
        mZHEdition = false;
        try {
            mZHEdition = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initView();
        // Clicks on the back row and both links all arrive in onClick.
        addListener(R.id.rl_return, R.id.tv_agreement, R.id.tv_policy);
    }


    private void initView() {
        TextView mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(getString(R.string.about));
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // Example: versionName 2.3.1 and versionCode 45 give "V2.3.1(45)" when the flag is set
            // and "V2.3.1" otherwise.
            mCurrentVersion = "V" + info.versionName + (mZHEdition ? "(" + info.versionCode + ")" : "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView mTvVersionNumber = findViewById(R.id.tv_version_number);
        mTvVersionNumber.setText(mCurrentVersion);
        // 用户协议
        TextView tvAgreement = findViewById(R.id.tv_agreement);
        // 隐私政策
        TextView tvPolicy = findViewById(R.id.tv_policy);
        // In right-to-left layouts the container with id ll is hidden.
        if (MultilingualUtil.rtlLayout()) {
            LinearLayout llContainer = findViewById(R.id.ll);
            llContainer.setVisibility(View.GONE);
        }
        // 下划线
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 抗锯齿
        tvAgreement.getPaint().setAntiAlias(true);
        // 下划线
        tvPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 抗锯齿
        tvPolicy.getPaint().setAntiAlias(true);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Language code of the current locale, such as "zh" or "en"; any code containing "zh" gets
        // the Chinese agreement page and every other code the English one.
        String language = getResources().getConfiguration().locale.getLanguage();
        String userAgreementUrl = "";
        String privacyPolicyUrl = "";
        if (i == R.id.rl_return) {
            finish();
        } else if (i == R.id.tv_agreement) {
            if (language.contains("zh")) {
                userAgreementUrl = "https://www.tracker-vendor.example/static/userAgreement/user_agreement_zh.html";
            } else {
                userAgreementUrl = "https://www.tracker-vendor.example/static/userAgreement/user_agrenment_en.html";
            }
            // The web component receives the page title and URL under the keys web_key_title and
            // web_key_url.
            CC.obtainBuilder("component_web")
                    .setActionName("web_show_url")
                    .addParam("web_key_title", getString(R.string.text_dialog_agreement))
                    .addParam("web_key_url", userAgreementUrl)
                    .build()
                    .call();
        } else if (i == R.id.tv_policy) {
            if (language.contains("zh")) {
                privacyPolicyUrl = "https://vendor-electronics.example/privacy.html";
            } else {
                privacyPolicyUrl = "https://vendor-electronics.example/privacy.html";
            }
            CC.obtainBuilder("component_web")
                    .setActionName("web_show_url")
                    .addParam("web_key_title", getString(R.string.text_dialog_policy))
                    .addParam("web_key_url", privacyPolicyUrl)
                    .build()
                    .call();
        }
    }

    /**
     * Opens the app's store page through an ACTION_VIEW intent built from the package name,
     * starting it only when resolveActivity finds an app to handle it; an
     * ActivityNotFoundException is logged instead of crashing the screen.
     */
    public void rateNow() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            rateIntent.setPackage("com.android.vending");

            Intent rateIntentBazaar = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/" + getPackageName()));

            if (rateIntentBazaar.resolveActivity(getPackageManager()) != null) {
                startActivity(rateIntentBazaar);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("GoogleMarket", "GoogleMarket Intent not found");
        }
    }
}
