/*
 * Checks that MutableMergeCursor appends a cursor whose first oid is new and refuses one whose
 * first oid is already present. rows() builds the framework cursors that are merged. The count and
 * the reads by position show that the refused cursor adds nothing.
 */
package com.pelnenix.bearing.client.eventguide.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Android host runs the app's code: a merge of framework cursors through the first commit's MutableMergeCursor. */
@RunWith(RobolectricTestRunner.class)
public class MutableMergeCursorTest {

    /**
     * Builds a MatrixCursor with a single "oid" column and one row per argument, in argument
     * order.
     */
    private static MatrixCursor rows(String... oids) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"oid"});
        for (String oid : oids) {
            cursor.addRow(new Object[] {oid});
        }
        return cursor;
    }

    @Test
    public void mergesAddedCursorsAndRefusesOneStartingWithTheSameOid() {
        MutableMergeCursor merged = new MutableMergeCursor(new Cursor[] {rows("a", "b")});
        assertTrue(merged.add(rows("c")));
        assertFalse(merged.add(rows("a")));

        // Three rows: the two starting rows plus "c"; the refused cursor holding "a" is not
        // counted.
        assertEquals(3, merged.getCount());
        assertTrue(merged.moveToPosition(2));
        // Position 2 is the first row of the cursor added after the starting two.
        assertEquals("c", merged.getString(0));
    }
}
