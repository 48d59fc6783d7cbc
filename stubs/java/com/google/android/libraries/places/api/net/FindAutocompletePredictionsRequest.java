// Stand-in for the Google Places SDK (not served), written for this app: only the members the app calls.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

/** An autocomplete question: the text typed so far. */
public final class FindAutocompletePredictionsRequest {
    final String mQuery;

    private FindAutocompletePredictionsRequest(String query) {
        mQuery = query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String mQuery;

        /**
         * Drops the token, unlike the SDK request, which keeps it and gives it back from
         * getSessionToken.
         */
        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public Builder setQuery(String query) {
            mQuery = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(mQuery);
        }
    }
}
