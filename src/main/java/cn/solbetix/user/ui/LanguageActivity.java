/*
 * Lists the languages in MultilingualUtil.languageModelList, marks the stored one, and on a tap
 * switches the app to the chosen language. The choice is stored under "current_language_sp"
 * (default "en_US"), the resource locale is updated, open activities are finished, and the main
 * page of the component matching the user's "IC" extra value is opened again. The list is static
 * and shared, so mSelected flags set here stay on it after this screen closes.
 */
package cn.solbetix.user.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.LanguageModel;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.user.R;
import cn.solbetix.user.adapter.LanguageAdapter;

import com.billy.cc.core.component.CC;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语言选择界面
 */
public class LanguageActivity extends BaseActivity {

    private RecyclerView mRvLanguageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initView();
        addListener(R.id.rl_return);
    }

    private void initView() {
        TextView titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText(R.string.user_language_change);
        String currentLanguage = SPUtil.getString("current_language_sp", "en_US");
        // Marks only the first model whose abbreviation equals the stored value; none is marked if
        // nothing matches.
        for (LanguageModel modal :
                MultilingualUtil.languageModelList) {
            if (modal.mAbbreviation.equals(currentLanguage)) {
                modal.mSelected = true;
                break;
            }
        }
        mRvLanguageList = findViewById(R.id.rv_language_list);
        mRvLanguageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        final LanguageAdapter languageAdapter = new LanguageAdapter(this, MultilingualUtil.languageModelList);
        mRvLanguageList.setAdapter(languageAdapter);
        languageAdapter.setOnItemClickListener(new LanguageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LanguageModel model) {
                String previousLanguage = SPUtil.getString("current_language_sp", "en_US");
                // Tapping the language already in use does nothing: no dialog and no restart.
                if (model.mAbbreviation.equals(previousLanguage)) {
                    return;
                }
                mLoadingDialog.show();
                // Clears the flag on the old language so it no longer shows as selected in the
                // shared list.
                for (LanguageModel languageModel : MultilingualUtil.languageModelList) {
                    if (languageModel.mAbbreviation.equals(previousLanguage)) {
                        languageModel.mSelected = false;
                        break;
                    }
                }
                // Saved before the restart so the stored value already names the new language when
                // screens are rebuilt.
                SPUtil.putString("current_language_sp", model.mAbbreviation);
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                config.locale = model.mLocale;
                // updateConfiguration changes the locale of this app's Resources, which later
                // string lookups use.
                resources.updateConfiguration(config, dm);
                // Runs before the CC call below, so the main page opened there starts after the
                // earlier screens are finished.
                BaseActivity.finishAll();

                // Stays empty when ExtraData is empty, is "{}", fails to parse or has no IC key,
                // since optString returns "" for a missing key; an empty value reaches the default
                // branch.
                String userType = "";
                // 根据拓展属性中的 "IC" 决定打开哪个主界面
                if (!TextUtils.isEmpty(mUser.ExtraData) && !mUser.ExtraData.equals("{}")) {
                    try {
                        // 获取拓展属性
                        JSONObject extraObj = new JSONObject(mUser.ExtraData);
                        // A numeric value is turned into text, so {"IC":5} and {"IC":"5"} both
                        // give "5".
                        userType = extraObj.optString("IC");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The default label is listed first, but Java matches case labels regardless of
                // order, so it only takes values other than "4", "5", "6" and "17". Example: IC
                // "17" opens component_shouhu with is_auto_login true, IC "5" or "6" the same page
                // with false.
                switch (userType) {
                    default:
                        CC.obtainBuilder("component_app")
                                .setActionName("app_open_main")
                                .addParam("is_auto_login", false)
                                .build()
                                .call();
                        break;
                    case "5":
                    case "6":
                        CC.obtainBuilder("component_shouhu")
                                .setActionName("shouhu_open_main_page")
                                .addParam("is_auto_login", false)
                                .build()
                                .call();
                        break;
                    case "17":
                        CC.obtainBuilder("component_shouhu")
                                .setActionName("shouhu_open_main_page")
                                .addParam("is_auto_login", true)
                                .build()
                                .call();
                        break;
                    case "4":
                        CC.obtainBuilder("component_qiweishi")
                                .setActionName("qiweishi_open_main_page")
                                .addParam("is_auto_login", false)
                                .build()
                                .call();
                        break;
                }
                // Closed after the CC call returns, then this screen finishes too.
                mLoadingDialog.dismiss();
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_return) {
            finish();
        }
    }
}
