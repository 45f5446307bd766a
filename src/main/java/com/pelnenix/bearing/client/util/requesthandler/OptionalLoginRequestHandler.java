package com.pelnenix.bearing.client.util.requesthandler;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.pelnenix.util.ScheduleDialogHelper;

/**
 * Lets a request through whether or not the user is logged in. A user who is not
 * logged in is offered, once (remembered in the app setting of the check key),
 * to log in so that the data is synced (the positive button opens the login
 * page); the request goes on in any case.
 */
public class OptionalLoginRequestHandler extends RequestHandler {

    private String appSettingCheckKey;

    public void setAppSettingCheckKey(String appSettingCheckKey) {
        this.appSettingCheckKey = appSettingCheckKey;
    }

    @Override
    public void executeRequest(Request request) {
        boolean prompted = appSettingCheckKey == null || AppSetting.settingEnabledForKey(appSettingCheckKey);
        if (!AuthenticationHelper.isAuthenticated() && !prompted) {
            AppSetting.saveSettingValueForName(Boolean.TRUE.toString(), appSettingCheckKey);
            DefaultAlertDialogFragment.Builder builder = new ScheduleDialogHelper()
                    .buildDialogFromDialogType("sessionSchedulingDialog-general-login-optional");
            DefaultAlertDialogFragment dialog = builder.setPositiveRequestHandler(new LoginRequiredRequestHandler(true)).build();
            ((ApplicationDelegate) ApplicationDelegate.getContext()).showDialog(dialog, DefaultAlertDialogFragment.TAG);
        }
        runNextRequestHandler(request);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(appSettingCheckKey);
    }

    public static final Parcelable.Creator<OptionalLoginRequestHandler> CREATOR = new Parcelable.Creator<OptionalLoginRequestHandler>() {
        @Override
        public OptionalLoginRequestHandler createFromParcel(Parcel parcel) {
            OptionalLoginRequestHandler handler = new OptionalLoginRequestHandler();
            handler.readFromParcel(parcel);
            handler.appSettingCheckKey = parcel.readString();
            return handler;
        }

        @Override
        public OptionalLoginRequestHandler[] newArray(int size) {
            return new OptionalLoginRequestHandler[size];
        }
    };
}
