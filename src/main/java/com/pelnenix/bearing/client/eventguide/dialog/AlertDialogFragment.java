package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A simple alert: title, message, a positive and optionally a negative button, whose clicks go to
 * a {@link DialogOnClickListener}. The texts are kept in the arguments, so the dialog survives
 * re-creation; the listener does not, and is set again by whoever finds the dialog by its tag.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positiveButton";
    private static final String ARG_NEGATIVE = "negativeButton";
    private static final String ARG_TITLE_RES = "titleResId";
    private static final String ARG_MESSAGE_RES = "messageResId";
    private static final String ARG_POSITIVE_RES = "positiveButtonResId";
    private static final String ARG_NEGATIVE_RES = "negativeButtonResId";
    private static final String ARG_TITLE_LAYOUT = "customTitleLayoutResId";
    private static final String ARG_LAYOUT = "layoutResId";

    /** the dialog's custom content view, when its arguments name a layout ("layoutResId") */
    protected View rootView;

    private DialogOnClickListener delegate;

    public static AlertDialogFragment newInstance() {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public static AlertDialogFragment buildDialog(int titleResId, int messageResId, int positiveResId,
                                                  DialogOnClickListener listener) {
        return buildDialog(titleResId, messageResId, positiveResId, -1, listener);
    }

    /**
     * @param negativeResId the negative button's text, or -1 for no negative button
     */
    public static AlertDialogFragment buildDialog(int titleResId, int messageResId, int positiveResId,
                                                  int negativeResId, DialogOnClickListener listener) {
        AlertDialogFragment dialog = newInstance();
        dialog.setArguments(titleResId, messageResId, positiveResId, negativeResId);
        dialog.setDelegate(listener);
        return dialog;
    }

    /**
     * @param negative the negative button's text, or null for no negative button
     */
    public static AlertDialogFragment buildDialog(String title, String message, String positive,
                                                  String negative, DialogOnClickListener listener) {
        AlertDialogFragment dialog = newInstance();
        dialog.setArguments(title, message, positive);
        dialog.getArguments().putString(ARG_NEGATIVE, negative);
        dialog.setDelegate(listener);
        return dialog;
    }

    /**
     * Builds a one-button alert and shows it on the activity, if there is one.
     */
    public static AlertDialogFragment buildAndShowDialog(int titleResId, int messageResId, int positiveResId,
                                                         FragmentActivity activity, DialogOnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialogFragment dialog = buildDialog(titleResId, messageResId, positiveResId, listener);
        dialog.show(activity.getSupportFragmentManager());
        return dialog;
    }

    public void setDelegate(DialogOnClickListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Sets the texts by resource id; -1 leaves a text (or the negative button) out.
     */
    public void setArguments(int titleResId, int messageResId, int positiveResId, int negativeResId) {
        Bundle arguments = argumentsToEdit();
        arguments.putInt(ARG_TITLE_RES, titleResId);
        arguments.putInt(ARG_MESSAGE_RES, messageResId);
        arguments.putInt(ARG_POSITIVE_RES, positiveResId);
        arguments.putInt(ARG_NEGATIVE_RES, negativeResId);
    }

    /**
     * Sets the texts of a one-button alert; an empty title leaves the title out.
     */
    public void setArguments(String title, String message, String positive) {
        Bundle arguments = argumentsToEdit();
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        arguments.putString(ARG_POSITIVE, positive);
    }

    /**
     * Shows the title in a view of this layout (a TextView, or a layout holding one with the id
     * android.R.id.title) instead of the standard title.
     */
    public void setCustomTitleView(int layoutResId) {
        argumentsToEdit().putInt(ARG_TITLE_LAYOUT, layoutResId);
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "alertDialog");
    }

    private Bundle argumentsToEdit() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        return arguments;
    }

    private String getText(Bundle arguments, String key, String resKey) {
        String text = arguments.getString(key);
        if (text == null) {
            int resId = arguments.getInt(resKey, -1);
            if (resId != -1 && resId != 0) {
                text = getString(resId);
            }
        }
        return text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        String title = getText(arguments, ARG_TITLE, ARG_TITLE_RES);
        int titleLayout = arguments.getInt(ARG_TITLE_LAYOUT, 0);
        if (titleLayout != 0) {
            View titleView = LayoutInflater.from(requireActivity()).inflate(titleLayout, null);
            TextView titleText = titleView instanceof TextView ? (TextView) titleView
                    : (TextView) titleView.findViewById(android.R.id.title);
            if (titleText != null) {
                titleText.setText(title);
            }
            builder.setCustomTitle(titleView);
        } else if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        String message = getText(arguments, ARG_MESSAGE, ARG_MESSAGE_RES);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        int layout = arguments.getInt(ARG_LAYOUT, 0);
        if (layout != 0) {
            rootView = LayoutInflater.from(requireActivity()).inflate(layout, null);
            builder.setView(rootView);
        }

        String positive = getText(arguments, ARG_POSITIVE, ARG_POSITIVE_RES);
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (delegate != null) {
                        delegate.doPositiveClick(AlertDialogFragment.this);
                    }
                }
            });
        }

        String negative = getText(arguments, ARG_NEGATIVE, ARG_NEGATIVE_RES);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (delegate != null) {
                        delegate.doNegativeClick(AlertDialogFragment.this);
                    }
                }
            });
        }

        return builder.create();
    }

    /**
     * Receives the clicks on an {@link AlertDialogFragment}'s buttons; override the ones wanted.
     */
    public static class DialogOnClickListener {

        public void doPositiveClick(AlertDialogFragment dialog) {
        }

        public void doNegativeClick(AlertDialogFragment dialog) {
        }
    }
}
