/*
 * Gates a request on login within the request handler chain. An authenticated user passes straight
 * to the next handler; anyone else gets a dialog built from the configured dialog type. That
 * dialog carries the original request as its main request and, as its positive-button handler, a
 * second instance of this class built with openLoginPage set. When that second instance runs, it
 * redirects to the login page for the selected event and cancels the request. Both fields are
 * written to and read back from a parcel in the same order, so a parcelled handler keeps its
 * dialog type and mode.
 */
package com.pelnenix.bearing.client.util.requesthandler;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.pelnenix.util.ScheduleDialogHelper;

/**
 * Lets a request through only for a logged in user. Otherwise it shows the
 * login dialog of the given type (see {@link ScheduleDialogHelper}); its positive
 * button opens the login page and the request is not carried out.
 */
public class LoginRequiredRequestHandler extends RequestHandler {

    /**
     * Default dialog type; setLoginRequiredDialogType replaces it for the next executeRequest.
     */
    private String loginRequiredDialogType = "sessionSchedulingDialog-general-login-required";
    /** Set on the handler of the dialog's positive button: open the login page. */
    private boolean openLoginPage;

    public LoginRequiredRequestHandler() {
    }

    /**
     * Package-private and used here to build the positive-button handler, whose true flag turns
     * executeRequest into a redirect to the login page.
     */
    LoginRequiredRequestHandler(boolean openLoginPage) {
        this.openLoginPage = openLoginPage;
    }

    public void setLoginRequiredDialogType(String loginRequiredDialogType) {
        this.loginRequiredDialogType = loginRequiredDialogType;
    }

    @Override
    public void executeRequest(Request request) {
        // Positive-button path: the request is cancelled, not run, because the user is sent off to
        // log in; the request may be null, so it is checked before cancelling.
        if (openLoginPage) {
            AuthenticationHelper.redirectToLoginPage(Event.getSelectedEventOid(), null, true);
            if (request != null) {
                request.onRequestCancelled();
            }
            return;
        }

        if (AuthenticationHelper.isAuthenticated()) {
            runNextRequestHandler(request);
            return;
        }

        // If the dialog type yields no builder there is nothing to show, so the request is
        // cancelled rather than left pending.
        DefaultAlertDialogFragment.Builder builder = new ScheduleDialogHelper().buildDialogFromDialogType(loginRequiredDialogType);
        if (builder == null) {
            if (request != null) {
                request.onRequestCancelled();
            }
            return;
        }
        // The request is not run here; it is handed to the dialog as its main request, and the
        // positive button gets a handler that opens the login page.
        DefaultAlertDialogFragment dialog = builder
                .setPositiveRequestHandler(new LoginRequiredRequestHandler(true))
                .setMainRequest(request)
                .build();
        ((ApplicationDelegate) ApplicationDelegate.getContext()).showDialog(dialog, DefaultAlertDialogFragment.TAG);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order matters: base state first, then the dialog type, then the flag as one byte (1 or
        // 0); createFromParcel reads in exactly this order.
        super.writeToParcel(parcel, flags);
        parcel.writeString(loginRequiredDialogType);
        parcel.writeByte((byte) (openLoginPage ? 1 : 0));
    }

    public static final Parcelable.Creator<LoginRequiredRequestHandler> CREATOR = new Parcelable.Creator<LoginRequiredRequestHandler>() {
        @Override
        public LoginRequiredRequestHandler createFromParcel(Parcel parcel) {
            // Reads mirror writeToParcel: base state through readFromParcel, then the string, then
            // the byte, where any non-zero value means true.
            LoginRequiredRequestHandler handler = new LoginRequiredRequestHandler();
            handler.readFromParcel(parcel);
            handler.loginRequiredDialogType = parcel.readString();
            handler.openLoginPage = parcel.readByte() != 0;
            return handler;
        }

        @Override
        public LoginRequiredRequestHandler[] newArray(int size) {
            return new LoginRequiredRequestHandler[size];
        }
    };
}
