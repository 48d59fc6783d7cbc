// Stand-in for the Google Places SDK (not served), written for this app: only the members the app calls.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/** A predicted place: its name, the rest of its address and its id. */
public final class AutocompletePrediction {
    private final String mPlaceId;
    private final String mPrimary;
    private final String mSecondary;

    public AutocompletePrediction(String placeId, String primary, String secondary) {
        mPlaceId = placeId;
        mPrimary = primary;
        mSecondary = secondary;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(mPrimary, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(mSecondary, style);
    }

    private static SpannableString styled(String text, CharacterStyle style) {
        SpannableString s = new SpannableString(text);
        if (style != null) {
            // Styles the whole text, whereas the SDK styles only the parts that match the query.
            s.setSpan(style, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
