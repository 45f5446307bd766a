/*
 * Shows an alert whose title, message or item list, and buttons come from fragment arguments
 * filled by the nested Builder, and reports the user's answer to the Request stored there.
 * onCreateDialog reads the arguments each time the dialog is created: the two handlers are read
 * then and captured by the click listeners, while every listener and onCancel read the main
 * request again when they fire. build copies the Builder's bundle into the fragment, so the
 * Builder must be complete before build is called.
 */
package com.pelnenix.bearing.client.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler;

/**
 * An alert that drives a {@link Request} through {@link RequestHandler}s: the positive button
 * hands the main request to the positive handler; a chosen list item is recorded as the request's
 * dialog response and handed to the items handler; the negative button or cancelling cancels the
 * request. Everything is kept in the arguments (requests and handlers are Parcelable), so the
 * dialog survives re-creation. Built with {@link Builder}.
 */
public class DefaultAlertDialogFragment extends DialogFragment {
    public static final String TAG = DefaultAlertDialogFragment.class.getSimpleName();

    /**
     * Text has a string key and a resource-id key, and getText uses the string first; button keys
     * hold only resource ids, where 0 means no button.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE_RES = "titleResId";
    private static final String ARG_MESSAGE_RES = "messageResId";
    private static final String ARG_POSITIVE_RES = "positiveButtonResId";
    private static final String ARG_NEGATIVE_RES = "negativeButtonResId";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_ITEMS_HANDLER = "itemsRequestHandler";
    private static final String ARG_POSITIVE_HANDLER = "positiveRequestHandler";
    private static final String ARG_MAIN_REQUEST = "mainRequest";

    /**
     * Yields null when the fragment has no arguments or no request was stored; the item and
     * negative listeners and onCancel check for null, but the positive listener passes the result
     * on as it is, so its handler can receive null.
     */
    private Request getMainRequest() {
        return getArguments() == null ? null : (Request) getArguments().getParcelable(ARG_MAIN_REQUEST);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty bundle makes every lookup below return null or 0, so the dialog is still built,
        // just with nothing set.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        String title = getText(arguments, ARG_TITLE, ARG_TITLE_RES);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // Items and message exclude each other: when an items array is present the message keys
        // are never read.
        String[] items = arguments.getStringArray(ARG_ITEMS);
        if (items != null) {
            final RequestHandler itemsHandler = arguments.getParcelable(ARG_ITEMS_HANDLER);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the zero-based index of the tapped item, so tapping the third item
                    // stores 2 as the dialog response before the handler runs; with no request
                    // nothing runs.
                    Request request = getMainRequest();
                    if (request != null) {
                        request.setDialogResponse(which);
                        if (itemsHandler != null) {
                            itemsHandler.executeRequest(request);
                        }
                    }
                }
            });
        } else {
            String message = getText(arguments, ARG_MESSAGE, ARG_MESSAGE_RES);
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
        }

        // A positive handler is only reachable when a positive text id was also set, since 0 skips
        // the button.
        int positiveResId = arguments.getInt(ARG_POSITIVE_RES, 0);
        if (positiveResId != 0) {
            final RequestHandler positiveHandler = arguments.getParcelable(ARG_POSITIVE_HANDLER);
            builder.setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveHandler != null) {
                        positiveHandler.executeRequest(getMainRequest());
                    }
                }
            });
        }

        // The negative button involves no handler; it only tells the request it was cancelled.
        int negativeResId = arguments.getInt(ARG_NEGATIVE_RES, 0);
        if (negativeResId != 0) {
            builder.setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Request request = getMainRequest();
                    if (request != null) {
                        request.onRequestCancelled();
                    }
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also cancels the request, the same as the negative button does.
        super.onCancel(dialog);
        Request request = getMainRequest();
        if (request != null) {
            request.onRequestCancelled();
        }
    }

    /**
     * A stored string, even an empty one, takes precedence over the resource id; when neither is
     * set the result is null and the caller skips that part.
     */
    private String getText(Bundle arguments, String key, String resKey) {
        String text = arguments.getString(key);
        if (text == null) {
            int resId = arguments.getInt(resKey, 0);
            if (resId != 0) {
                text = getString(resId);
            }
        }
        return text;
    }

    /**
     * Builds a {@link DefaultAlertDialogFragment}.
     */
    public static class Builder {
        /**
         * Each setter writes one key, so calling a setter again overwrites the earlier value;
         * setting both a string and a resource title leaves the string in effect.
         */
        private final Bundle arguments = new Bundle();

        public Builder setTitle(int titleResId) {
            arguments.putInt(ARG_TITLE_RES, titleResId);
            return this;
        }

        public Builder setTitle(String title) {
            arguments.putString(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(int messageResId) {
            arguments.putInt(ARG_MESSAGE_RES, messageResId);
            return this;
        }

        public Builder setMessage(String message) {
            arguments.putString(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButtonText(int textResId) {
            arguments.putInt(ARG_POSITIVE_RES, textResId);
            return this;
        }

        public Builder setNegativeButtonText(int textResId) {
            arguments.putInt(ARG_NEGATIVE_RES, textResId);
            return this;
        }

        /**
         * @param handler handles the main request when the positive button is pressed
         */
        public Builder setPositiveRequestHandler(RequestHandler handler) {
            arguments.putParcelable(ARG_POSITIVE_HANDLER, handler);
            return this;
        }

        /**
         * Shows a list instead of the message; the chosen index becomes the main request's dialog
         * response, and the request goes to the handler.
         */
        public Builder setItems(String[] items, RequestHandler handler) {
            // With a null handler the chosen index is still written into the request, but nothing
            // else happens.
            arguments.putStringArray(ARG_ITEMS, items);
            arguments.putParcelable(ARG_ITEMS_HANDLER, handler);
            return this;
        }

        /**
         * @param request the request the dialog's answer is about
         */
        public Builder setMainRequest(Request request) {
            arguments.putParcelable(ARG_MAIN_REQUEST, request);
            return this;
        }

        public DefaultAlertDialogFragment build() {
            DefaultAlertDialogFragment dialog = new DefaultAlertDialogFragment();
            // Copying the mappings into a new Bundle means later setter calls on this Builder do
            // not reach the fragment already built.
            dialog.setArguments(new Bundle(arguments));
            return dialog;
        }
    }
}
