/*
 * Saves a screen's search view state across configuration changes and restores it with the same
 * field order. The state is whether the view is expanded, the text being typed and the last
 * submitted text. Null text goes out as an empty string, so a restored parcel holds empty text
 * rather than null.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The state of a screen's search view, kept across configuration changes: whether the search view
 * is expanded, the text being typed and the text last submitted. The texts are never null (empty
 * when there is none).
 */
public class SearchParcel implements Parcelable {

    /**
     * Parcelled as an int, 1 for true and 0 for false.
     */
    private boolean searchExpanded;
    private CharSequence ongoingSearch;
    private CharSequence submittedSearch;

    public SearchParcel() {
    }

    protected SearchParcel(Parcel in) {
        // Must read in the order writeToParcel writes: the flag, then the typed text, then the
        // submitted text.
        searchExpanded = in.readInt() != 0;
        ongoingSearch = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        submittedSearch = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    public boolean isSearchExpanded() {
        return searchExpanded;
    }

    public void setSearchExpanded(boolean searchExpanded) {
        this.searchExpanded = searchExpanded;
    }

    public CharSequence getOngoingSearch() {
        // Null becomes "", so callers need no null check.
        return ongoingSearch == null ? "" : ongoingSearch;
    }

    public void setOngoingSearch(CharSequence ongoingSearch) {
        this.ongoingSearch = ongoingSearch;
    }

    public CharSequence getSubmittedSearch() {
        return submittedSearch == null ? "" : submittedSearch;
    }

    public void setSubmittedSearch(CharSequence submittedSearch) {
        this.submittedSearch = submittedSearch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(searchExpanded ? 1 : 0);
        // Writes through the getters, so a null field is stored as empty text.
        TextUtils.writeToParcel(getOngoingSearch(), dest, flags);
        TextUtils.writeToParcel(getSubmittedSearch(), dest, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<SearchParcel> CREATOR = new Creator<SearchParcel>() {
        @Override
        public SearchParcel createFromParcel(Parcel in) {
            return new SearchParcel(in);
        }

        @Override
        public SearchParcel[] newArray(int size) {
            return new SearchParcel[size];
        }
    };
}
