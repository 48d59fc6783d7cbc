/*
 * Manages the app language and a stored map-type setting, both kept through SPUtil. setLanguage
 * picks a language code, either the saved one or one derived from the system locale, applies the
 * matching locale to the context's resources, and saves the code. The getters read that saved code
 * and look it up in the fixed language list, falling back to English values.
 */
package cn.solbetix.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.solbetix.base.R;
import cn.solbetix.base.bean.LanguageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultilingualUtil {

    /**
     * Lists the three supported codes: ar_IQ, fa_IR and en_US. Lookups match on mAbbreviation in
     * list order.
     */
    public static List<LanguageModel> languageModelList = new ArrayList<>();

    static {
        languageModelList.add(new LanguageModel("العربية", R.string.user_language_arabic, "ar_IQ", new Locale("ar", "IQ"), false));
        languageModelList.add(new LanguageModel("فارسی", R.string.user_language_persian, "fa_IR", new Locale("fa", "IR"), false));
        languageModelList.add(new LanguageModel("English", R.string.user_language_english, "en_US", new Locale("en", "US"), false));
    }

    /**
     * Returns 4 if the setting has never been stored.
     */
    public static int getMapType() {
        return SPUtil.getInt("is_bai_du", 4);
    }

    public static void setMapType(int mapType) {
        SPUtil.putInt("is_bai_du", mapType);
    }

    public static boolean isSupportBuiltinNavigation(boolean isGBCountry, int mapType) {
        // True only for a GB country with map type 1 on API 21 or later.
        return isGBCountry && mapType == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void setLanguage(Context context) {
        // The string "null" marks that no language has been saved yet.
        String currentLanguage = SPUtil.getString("current_language_sp", "null");
        if (currentLanguage.equals("null")) {
            Locale locale = Locale.getDefault();
            currentLanguage = locale.toString();

            LogUtil.e("language "+currentLanguage);
            // The Chinese codes are normalised here, but none of them is in the list. So, for
            // example, a system locale of zh_CN_#Hans becomes zh_CN, finds no match, leaves
            // resources unchanged and is saved as en_US.
            if (currentLanguage.equals("zh_CN_#Hans")) {
                currentLanguage = "zh_CN";
            } else if (currentLanguage.equals("zh_CN_#Hant") || currentLanguage.equals("zh_TW")) {
                currentLanguage = "zh_HK";
            }
        }
        boolean valueIsContained = false;
        for (int i = 0; i < languageModelList.size(); i++) {
            LanguageModel languageModel = languageModelList.get(i);
            if (languageModel.mAbbreviation.equals(currentLanguage)) {
                valueIsContained = true;
                Resources res = context.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration config = res.getConfiguration();
                // setLocale is used from API 17 on, and the public locale field is set on older
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(languageModel.mLocale);
                } else {
                    config.locale = languageModel.mLocale;
                }
                LogUtil.e("config.locale.getLanguage() "+config.locale.getLanguage());
                // The new locale is applied to this context's Resources only.
                res.updateConfiguration(config, dm);
                break;
            }
        }
        // An unsupported code falls back to en_US in storage, but the configuration is left as it
        // was.
        if (!valueIsContained) {
            currentLanguage = "en_US";
        }
        // The code is always saved, so later calls skip detection from the system locale.
        SPUtil.putString("current_language_sp", currentLanguage);
    }

    public static String getURLLanguage() {
        // 返回url的area code
        String currentLanguage = SPUtil.getString("current_language_sp", "en_US");
        for (int i = 0; i < languageModelList.size(); i++) {
            LanguageModel languageModel = languageModelList.get(i);
            if (languageModel.mAbbreviation.equals(currentLanguage)) {
                // Underscores become hyphens, for example fa_IR becomes fa-IR. An unlisted code is
                // converted the same way below.
                return languageModel.mAbbreviation.replace("_", "-");
            }
        }
        return currentLanguage.replace("_", "-");
    }

    public static String getLanguage() {
        String currentLanguage = SPUtil.getString("current_language_sp", "en_US");
        for (int i = 0; i < languageModelList.size(); i++) {
            LanguageModel languageModel = languageModelList.get(i);
            if (languageModel.mAbbreviation.equals(currentLanguage)) {
                return languageModel.mCharacters;
            }
        }
        return "English";
    }

    public static Locale getLanguageLocale() {
        String currentLanguage = SPUtil.getString("current_language_sp", "en_US");
        for (int i = 0; i < languageModelList.size(); i++) {
            LanguageModel languageModel = languageModelList.get(i);
            if (languageModel.mAbbreviation.equals(currentLanguage)) {
                return languageModel.mLocale;
            }
        }
        // The fallback Locale.ENGLISH has no country, unlike the listed en_US locale.
        return Locale.ENGLISH;
    }

    public static boolean rtlLayout() {
        String currentLanguage = SPUtil.getString("current_language_sp", "en_US");
        // Only Persian and Arabic give a right-to-left layout.
        if (currentLanguage.equals("fa_IR") || currentLanguage.equals("ar_IQ")) {
            return true;
        }
        return false;
    }
}
