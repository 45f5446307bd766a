/*
 * Shows a titled list in an alert dialog, either as plain items or as single-choice radio items,
 * and hands each click to a delegate. The static buildDialog methods pack title, items and choice
 * mode into the argument bundle. onCreateDialog rebuilds the dialog from that bundle alone, so the
 * platform can recreate it. show(FragmentManager) adds it under a fixed tag only when no fragment
 * with that tag is already present.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

public class ListDialogFragment extends DialogFragment implements TraceFieldInterface {

    /**
     * A plain field, not part of the arguments, so a recreated fragment has no delegate and
     * ignores clicks until one is set again.
     */
    private ListDialogOnClickListenerDelegate listItemClickDelegate;

    public ListDialogOnClickListenerDelegate getDialogOnClickDelegate() {
        return listItemClickDelegate;
    }

    public void setDialogOnClickDelegate(ListDialogOnClickListenerDelegate listItemClickDelegate) {
        this.listItemClickDelegate = listItemClickDelegate;
    }

    public enum ChoiceMode {
        NONE,
        SINGLE_CHOICE,
        MULTI_CHOICE
    }

    //region Factory methods
    public static ListDialogFragment buildDialog(int title, int itemsArray, ChoiceMode mode) {
        // Resolves the resource ids with the application context, so this works before any
        // fragment is attached.
        Context context = ApplicationDelegate.getContext();
        return buildDialog(context.getString(title), context.getResources().getStringArray(itemsArray), mode);
    }

    public static ListDialogFragment buildDialog(String title, String[] items, ChoiceMode mode) {
        Bundle arguments = buildArguments(title, items, mode);

        ListDialogFragment dialogFragment = new ListDialogFragment();
        dialogFragment.setArguments(arguments);

        return dialogFragment;
    }

    private static Bundle buildArguments(String title, String[] items, ChoiceMode mode) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putStringArray("items", items);
        // The mode is stored by ordinal, so reordering ChoiceMode changes how stored arguments are
        // read back.
        arguments.putInt("choiceMode", mode.ordinal());

        return arguments;
    }
    //endregion

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getArguments().getString("title");
        String[] items = getArguments().getStringArray("items");
        // A missing mode defaults to ordinal 0, which is NONE.
        int choiceModeOrdinal = getArguments().getInt("choiceMode", 0);
        ChoiceMode mode = ChoiceMode.values()[choiceModeOrdinal];


        builder.setTitle(title);

        if (mode == ChoiceMode.NONE) {
            // With setItems, the platform dismisses the dialog after a tap, and the delegate gets
            // the tapped index.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getDialogOnClickDelegate() != null) {
                        getDialogOnClickDelegate().doSingleChoiceClick(ListDialogFragment.this, which);
                    }
                }
            });
        } else if (mode == ChoiceMode.SINGLE_CHOICE) {
            // Item 0 starts checked. The dialog stays open after a tap, so the delegate receives
            // each index the user picks.
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (getDialogOnClickDelegate() != null) {
                        getDialogOnClickDelegate().doSingleChoiceClick(ListDialogFragment.this, which);
                    }
                }
            });
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void show(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        // This check keeps a second dialog from stacking on top when one is already shown under
        // the shared tag.
        Fragment prev = fm.findFragmentByTag("alertDialog");
        if (prev == null) {
            show(ft, "alertDialog");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
    }

    /**
     * Abstract with an empty default, so a caller overrides only the callback it needs.
     */
    public abstract static class ListDialogOnClickListenerDelegate {

        /**
         * This method is called by the popup for user selection events.
         *
         */
        public void doSingleChoiceClick(ListDialogFragment dialog, int index) {
        }
    }
}
