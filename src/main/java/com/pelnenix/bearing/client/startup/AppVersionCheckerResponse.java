/*
 * Holds a version-check verdict parsed from JSON: a status, plus a title, message and download URL
 * for statuses other than SUPPORTED. It is passed between Android components as a Parcelable. Both
 * JSON constructors read "status" first and stop there when it maps to SUPPORTED. Parse failures
 * are logged, not thrown, so the getters fall back to SUPPORTED and a store URL.
 */
package com.pelnenix.bearing.client.startup;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class AppVersionCheckerResponse
    implements Parcelable {

    private static final String TAG = AppVersionCheckerResponse.class.getSimpleName();

    /**
     * The raw status string is kept as given and is matched to these values only when getStatus is
     * called.
     */
    public enum Status {
        SUPPORTED,
        NOTICE,
        UNSUPPORTED
    }

    private String status;
    private String title;
    private String message;
    private String downloadUrl;

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts values between fields.
     */
    protected AppVersionCheckerResponse(Parcel in) {
        status = in.readString();
        title = in.readString();
        message = in.readString();
        downloadUrl = in.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(downloadUrl);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<AppVersionCheckerResponse> CREATOR = new Creator<AppVersionCheckerResponse>() {
        @Override
        public AppVersionCheckerResponse createFromParcel(Parcel in) {
            return new AppVersionCheckerResponse(in);
        }

        @Override
        public AppVersionCheckerResponse[] newArray(int size) {
            return new AppVersionCheckerResponse[size];
        }
    };

    /**
     * A malformed string or missing key is logged and leaves later fields null; e.g.
     * {"status":"notice","title":"t"} keeps status and title, but getString throws on "message",
     * so message and URL stay null.
     */
    public AppVersionCheckerResponse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            status = jsonObject.getString("status");
            // For SUPPORTED, title, message and URL stay null, so the JSON need not contain them.
            if (getStatus() == Status.SUPPORTED) {
                return;
            }
            title = jsonObject.getString("title");
            message = jsonObject.getString("message");
            downloadUrl = jsonObject.getString("download_url");
        } catch (JSONException e) {
            CCLogger.error(TAG, "AppVersionCheckerResponse", "Error parsing Json", e);
        }
    }

    public AppVersionCheckerResponse(JSONObject json) {
        // A null object leaves every field null, which getStatus reads as SUPPORTED.
        if (json == null) {
            return;
        }
        try {
            status = json.getString("status");
            if (getStatus() == Status.SUPPORTED) {
                return;
            }
            title = json.getString("title");
            message = json.getString("message");
            downloadUrl = json.getString("download_url");
        } catch (JSONException e) {
            CCLogger.error(TAG, "AppVersionCheckerResponse", "Error parsing Json", e);
        }
    }

    /**
     * Uppercasing with Locale.ROOT makes "notice" match NOTICE on any device locale; a missing or
     * unknown status is treated as SUPPORTED instead of failing.
     */
    public Status getStatus() {
        if (status == null) {
            return Status.SUPPORTED;
        }

        try {
            return Status.valueOf(status.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Status.SUPPORTED;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDownloadUrl() {
        // The fallback is stored back into the field, so later calls and later parcels carry it
        // too.
        if (TextUtils.isEmpty(downloadUrl) || downloadUrl.equals(JSONObject.NULL.toString())) {
            // Fall back to the store when the url is missing or a JSON "null" string.
            downloadUrl = "https://play.google.com/store/apps";
        }

        return downloadUrl;
    }

}
