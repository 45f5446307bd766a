/*
 * Turns a scheduling dialog-type string into a DefaultAlertDialogFragment.Builder with the
 * matching title, message and button text resources. It works in two steps: the exact string is
 * mapped to an integer code, and that code then overrides defaults of a capacity-login header with
 * OK and Cancel buttons. A value of -1 means "leave unset", and only the fields that are not -1
 * are applied to the builder. The optional-login type also saves an app setting as a side effect.
 * The "none" type returns null, while an unrecognized type returns an empty builder.
 */
package com.pelnenix.util;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;

public class ScheduleDialogHelper {

    public DefaultAlertDialogFragment.Builder buildDialogFromDialogType(String dialogType){

        // Starts as -1, so only the cases that set a message get one.
        int messageId = -1;
        int titleId = R.string.session_capacity_login_modal_header;
        int positiveButtonText = R.string.universal_ok;
        int negativeButtonText = R.string.universal_cancel;
        int dialogCode = -1;

        // Matching is exact and case-sensitive; a null dialogType throws NullPointerException from
        // the string switch, and any other unmatched string leaves the code at -1.
        switch(dialogType) {
            case "sessionSchedulingDialog-general-login-optional":
                dialogCode = 1;
                break;
            case "sessionSchedulingDialog-general-login-required":
                dialogCode = 2;
                break;
            case "sessionSchedulingDialog-session-capacity-register-offline":
                dialogCode = 3;
                break;
            case "sessionSchedulingDialog-session-capacity-unregister-offline":
                dialogCode = 4;
                break;
            case "sessionSchedulingDialog-limited-capacity-login-required":
                dialogCode = 5;
                break;
            case "sessionSchedulingDialog-umlimited-capacity-login-required":
                dialogCode = 6;
                break;
            case "sessionSchedulingDialog-session-capacity-register":
                dialogCode = 7;
                break;
            case "sessionSchedulingDialog-session-capacity-unregister":
                dialogCode = 8;
                break;
            case "sessionScheduleingDialog-none":
                dialogCode = 0;
                break;
            default:
                break;
        }

        switch (dialogCode) {
            case 1: //sessionSchedulingDialog-general-login-optional
                // Saves "true" under loginToSyncSchedule as soon as the builder is built, whether
                // or not the dialog is ever shown.
                AppSetting.saveSettingValueForName(Boolean.TRUE.toString(), "loginToSyncSchedule");
                titleId = R.string.optional_login_dialog_title;
                messageId = R.string.optional_login_dialog_body;
                positiveButtonText = R.string.universal_login_action;
                negativeButtonText = R.string.universal_continue;
                break;
            case 2: //case "sessionSchedulingDialog-general-login-required":
                titleId = R.string.universal_must_be_logged_in;
                messageId = R.string.universal_log_in_to_continue;
                positiveButtonText = R.string.universal_login_action;
                // Keeps the default Cancel as the negative button.
                break;
            case 3: //case "sessionSchedulingDialog-session-capacity-register-offline":
                messageId = R.string.session_capacity_offline_reserve_spot_body;
                // Suppresses the negative button, so the offline dialogs show only OK.
                negativeButtonText = -1;
                titleId = R.string.universal_device_offline_header;
                break;
            case 4: //case "sessionSchedulingDialog-session-capacity-unregister-offline"
                messageId = R.string.session_capacity_offline_unreserve_spot_body;
                negativeButtonText = -1;
                titleId = R.string.universal_device_offline_header;
                break;
            case 5: //case "sessionSchedulingDialog-limited-capacity-login-required"
                // Keeps the default capacity-login header as the title and Cancel as the negative
                // button.
                messageId = R.string.session_capacity_login_modal_body;
                positiveButtonText = R.string.universal_login_action;
                break;
            case 6://case "sessionSchedulingDialog-umlimited-capacity-login-required"
                messageId = R.string.session_capacity_login_modal_unlimited_capacity_body;
                positiveButtonText = R.string.universal_login_action;
                break;
            case 7: //case "sessionSchedulingDialog-session-capacity-register"
                titleId = R.string.session_capacity_reserve_modal_header;
                messageId = R.string.session_capacity_reserve_modal_body;
                positiveButtonText = R.string.universal_reserve;
                break;
            case 8: //case "sessionSchedulingDialog-session-capacity-unregister"
                titleId = R.string.session_capacity_unreserve_modal_header;
                messageId = R.string.session_capacity_unreserve_modal_body;
                positiveButtonText = R.string.universal_remove;
                break;
            case 0: //case "sessionScheduleingDialog-none"
                // Returns null instead of a builder, so callers must handle null separately from
                // the empty builder given for unknown types.
                return null;
            default:
                // unknown dialog types yield a builder with nothing set
                titleId = -1;
                messageId = -1;
                positiveButtonText = -1;
                negativeButtonText = -1;
                break;
        }

        DefaultAlertDialogFragment.Builder dialog = new DefaultAlertDialogFragment.Builder();

        // Each setter runs only for a value other than -1; for example, the register-offline case
        // sets a title, a message and OK, with no negative button.
        if (titleId != -1) { dialog.setTitle(titleId); }

        if (messageId != -1) { dialog.setMessage(messageId); }

        if (positiveButtonText != -1) { dialog.setPositiveButtonText(positiveButtonText); }

        if (negativeButtonText != -1) { dialog.setNegativeButtonText(negativeButtonText); }

        return dialog;

    }

}
