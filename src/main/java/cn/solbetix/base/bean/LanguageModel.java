/*
 * Plain holder for one language choice: display text, an int annotation, an abbreviation, a Locale
 * and a selected flag, all set by the constructor.
 */
package cn.solbetix.base.bean;

import java.util.Locale;

/**
 * 描述：语言标注
 */
public class LanguageModel {
    public String mCharacters;
    public int mAnnotation;
    public String mAbbreviation;
    public Locale mLocale;
    public boolean mSelected;

    public LanguageModel(String characters, int annotation, String abbreviation, Locale locale, boolean isSelected) {
        mCharacters = characters;
        mAnnotation = annotation;
        mAbbreviation = abbreviation;
        mLocale = locale;
        mSelected = isSelected;
    }
}
