/*
 * Builds the access-related alert dialogs, such as login prompts, revoked-access notices and
 * connection failures, from a fixed table of string resources keyed by the Type enum. Each
 * concrete subclass implements build() by reading the click listener stored in this base class and
 * passing it, with a Type, to the static buildDialog mapping. The listener is shared state: it is
 * set through the constructor or setOnClickDelegate and must be in place before build() is called.
 */
package com.pelnenix.bearing.client.navigation.access;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.model.AppSetting;

public abstract class AccessDialogBuilder {
    private AlertDialogFragment.DialogOnClickListener listener;

    /**
     * A null listener is skipped here, so the delegate stays null until setOnClickDelegate is
     * called later.
     */
    public AccessDialogBuilder(AlertDialogFragment.DialogOnClickListener listener) {
        if (listener != null) {
            setOnClickDelegate(listener);
        }
    }

    /**
     * Package-private constructor for builders created without a listener.
     */
    AccessDialogBuilder() {
    }

    /**
     * Produces a plain AlertDialogFragment from raw resource ids; the delegate is attached before
     * the arguments are set.
     */
    protected AlertDialogFragment buildDialog(int titleResId,
                                     int bodyResId,
                                     int positiveResId,
                                     int negativeResId,
                                     AlertDialogFragment.DialogOnClickListener listener){
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setDelegate(listener);
        dialog.setArguments(titleResId, bodyResId, positiveResId, negativeResId);
        return dialog;
    }

    /**
     * Switching on a null type throws NullPointerException. Every Type constant has a case, each
     * supplying title, body and button resources plus a trailing flag to AccessDialog.
     */
    protected static AccessDialog buildDialog(Type type, AlertDialogFragment.DialogOnClickListener listener){
        AccessDialog dialog = null;
        switch (type) {
            case LOGIN:
                dialog = AccessDialog.buildDialog(R.string.universal_must_be_logged_in,
                        R.string.universal_log_in_to_continue,
                        R.string.universal_login_action, R.string.universal_close, listener, true);
                break;
            case LOGIN_TO_SYNC:
                dialog = AccessDialog.buildDialog(R.string.optional_login_dialog_title,
                        R.string.optional_login_dialog_body,
                        R.string.universal_login_action, R.string.universal_continue, listener, true);
                break;
            // This type and the next three pass -1 as the fourth argument, where the login-style
            // types pass a second button label.
            case ACCESS_REVOKED_RESTRICTED_ACCESS:
                dialog = AccessDialog.buildDialog(R.string.restricted_access_dialog_title,
                        R.string.access_removed_contact_planner_dialog_message,
                        R.string.universal_close, -1, listener, true);
                break;
            case ACCESS_REVOKED:
                dialog = AccessDialog.buildDialog(R.string.notify_user_update_title,
                        R.string.notify_user_update_for_published_event,
                        R.string.universal_continue, -1, listener, false);
                break;
            case ACCESS_REVOKED_PREVIEW:
                dialog = AccessDialog.buildDialog(R.string.notify_user_update_title,
                        R.string.notify_user_update_for_preview_event,
                        R.string.universal_continue, -1, listener, false);
                break;
            case NETWORK_CONNECTION_FAILURE:
                dialog = AccessDialog.buildDialog(R.string.universal_connection_failure,
                        R.string.universal_check_connectivity,
                        R.string.universal_ok, -1, listener, true);
                break;
            case ACCESS_REQUIRE_VISIBLE_ATTENDEE:
                dialog = AccessDialog.buildDialog(R.string.activity_feed_hidden_profile_update_title,
                        R.string.activity_feed_hidden_profile_update_body,
                        R.string.attendees_list_hidden_profile_banner_button, R.string.universal_cancel, listener, true);
                break;
        }

        // The Type is stamped only on a dialog that was actually built, so callers can read back
        // which variant they received.
        if (dialog != null) {
            dialog.setType(type);
        }
        return dialog;
    }

    public abstract AlertDialogFragment build();

    public AlertDialogFragment.DialogOnClickListener getOnClickDelegate() {
        return listener;
    }

    public void setOnClickDelegate(AlertDialogFragment.DialogOnClickListener listener) {
        this.listener = listener;
    }

    public enum Type {
        LOGIN,
        LOGIN_TO_SYNC,
        ACCESS_REVOKED_PREVIEW,
        ACCESS_REVOKED_RESTRICTED_ACCESS,
        ACCESS_REVOKED,
        NETWORK_CONNECTION_FAILURE,
        ACCESS_REQUIRE_VISIBLE_ATTENDEE
    }

    /**
     * Offers the sync login prompt only once per syncKey, using a stored app setting as the
     * "already shown" marker.
     */
    @Deprecated
    public static class LoginToSync extends AccessDialogBuilder{
        private String syncKey;

        public LoginToSync(String syncKey, String cookies,
                           AlertDialogFragment.DialogOnClickListener listener) {
            super(listener);

            this.syncKey = syncKey;
        }

        @Override
        public AlertDialogFragment build() {
            // For example, on the first call with a given key the setting is not enabled, so a
            // dialog is returned; every later call returns null.
            if(!AppSetting.settingEnabledForKey(syncKey)) {
                // The flag is saved before the dialog is built, so it counts as shown even if the
                // caller never displays the result.
                AppSetting.saveSettingValueForName(Boolean.TRUE.toString(), syncKey);

                AlertDialogFragment.DialogOnClickListener listener = getOnClickDelegate();
                return buildDialog(Type.LOGIN_TO_SYNC, listener);
            }
            return null;
        }
    }

    /**
     * Created through the implicit no-argument constructor, so no listener is set until
     * setOnClickDelegate is called.
     */
    public static class Login extends AccessDialogBuilder{

        @Override
        public AlertDialogFragment build() {
            AlertDialogFragment.DialogOnClickListener listener = getOnClickDelegate();
            return buildDialog(Type.LOGIN, listener);
        }

    }

    /**
     * Wraps any Type; like Login it starts without a listener, and build() uses whatever delegate
     * is set at call time.
     */
    public static class Simple extends AccessDialogBuilder{
        private final Type type;

        public Simple(Type type){
            this.type = type;
        }

        @Override
        public AlertDialogFragment build() {
            AlertDialogFragment.DialogOnClickListener listener = getOnClickDelegate();
            return buildDialog(type, listener);
        }
    }

    public interface SyncableActionHandler {
        boolean onPositiveButtonClick();
    }
}
