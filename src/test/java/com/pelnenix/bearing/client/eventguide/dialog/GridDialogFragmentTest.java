/*
 * Shows GridDialogFragment in a plain AppCompatActivity, with a title, two texts, two icons and a
 * column count as arguments. The main looper is idled until the dialog is up. The test then checks
 * the grid's column count, that there is one adapter item per text, and that item 1 binds the
 * second text and an icon.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's resources load: GridDialogFragment inflates its layouts and binds the views it names by id. */
@RunWith(RobolectricTestRunner.class)
public class GridDialogFragmentTest {

    @Test
    public void showsOneGridElementPerChoiceWithItsIconAndText() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString("dialogTitle", "Share");
        arguments.putStringArray("textsArray", new String[] {"Mail", "Message"});
        arguments.putIntArray("iconsResourceArray", new int[] {R.drawable.phone, R.drawable.icon_messages});
        arguments.putInt("numOfColumns", 2);
        GridDialogFragment fragment = new GridDialogFragment();
        fragment.setArguments(arguments);

        fragment.show(activity.getSupportFragmentManager(), "grid");
        // show only commits a fragment transaction; idling the main looper runs it, and the dialog
        // exists only after that.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = fragment.getDialog();
        // The grid is found by type in the dialog's window, since no id for it is needed here.
        GridView grid = ProgramStart.find(dialog.getWindow().getDecorView(), GridView.class);
        assertNotNull(grid);
        assertEquals(2, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh element, so the checks below cover
        // the element layout's own ids.
        View element = grid.getAdapter().getView(1, null, grid);
        assertEquals("Message", ((TextView) element.findViewById(R.id.grid_element_text)).getText().toString());
        assertNotNull(((ImageView) element.findViewById(R.id.grid_element_image)).getDrawable());
    }
}
