/*
 * Shows a grid of icon-and-text items inside an AlertDialog and reports the tapped item's position
 * to a delegate the caller sets. onCreateDialog reads the title, texts, icon resource ids and
 * column count from the fragment's arguments, builds one map per item, and binds them to an
 * inflated GridView through a SimpleAdapter. The arguments must be set before the dialog is
 * created, and the delegate must be set before a tap for that tap to report anything.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class GridDialogFragment extends DialogFragment implements TraceFieldInterface {

    /**
     * Bundle keys that onCreateDialog reads back from getArguments().
     */
    private static String DIALOG_TITLE = "dialogTitle";
    private static String NUM_OF_COLUMNS = "numOfColumns";
    private static String TEXTS_ARRAY = "textsArray";
    private static String ICONS_RESOURCE_ARRAY = "iconsResourceArray";

    /**
     * When null, item taps are ignored and the dialog stays open.
     */
    private GridDialogOnItemClickListenerDelegate gridItemClickDelegate;

    public GridDialogOnItemClickListenerDelegate getDialogOnClickDelegate() {
        return this.gridItemClickDelegate;
    }

    public void setDialogOnClickDelegate(GridDialogOnItemClickListenerDelegate gridItemClickDelegate) {
        this.gridItemClickDelegate = gridItemClickDelegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getArguments().getString(DIALOG_TITLE);
        String[] texts = getArguments().getStringArray(TEXTS_ARRAY);
        int[] icons = getArguments().getIntArray(ICONS_RESOURCE_ARRAY);
        // Bundle.getInt yields 0 if this key is absent.
        int numOfColumns = getArguments().getInt(NUM_OF_COLUMNS);

        builder.setTitle(title);

        // Set up the custom grid view
        GridView gridView = (GridView) getActivity().getLayoutInflater().inflate(R.layout.grid_dialog_fragment, null);
        List<HashMap<String, String>> aList = new ArrayList<>();

        // The loop runs over texts, so icons needs at least as many entries, index for index.
        for (int i = 0; i < texts.length; i++) {
            // Load mapping of icon and text.
            HashMap<String, String> hm = new HashMap<>();
            // SimpleAdapter binds a string to an ImageView by parsing it as a drawable resource
            // id, so the int id is stored as its decimal string.
            hm.put("icon", Integer.toString(icons[i]));
            hm.put("text", texts[i]);
            aList.add(hm);
        }

        String[] from = {"icon", "text"};
        int[] to = {R.id.grid_element_image, R.id.grid_element_text};

        gridView.setNumColumns(numOfColumns);
        gridView.setAdapter(new SimpleAdapter(GridDialogFragment.this.getActivity(), aList, R.layout.grid_dialog_base_item, from, to));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getDialogOnClickDelegate() != null) {
                    // position matches the index in the texts array, since items were added in
                    // that order.
                    getDialogOnClickDelegate().onItemClick(position);

                    // Dismissing only after a delegate ran leaves the dialog open when none is
                    // set.
                    dismiss();
                }
            }
        });
        // Add the grid view to the builder
        builder.setView(gridView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Tracing hook required by TraceFieldInterface; it does nothing here.
     */
    @Override
    public void _nr_setTrace(Trace trace) {
    }


    public interface GridDialogOnItemClickListenerDelegate {
        void onItemClick(int index);
    }
}
