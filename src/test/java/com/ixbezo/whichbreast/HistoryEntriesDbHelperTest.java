/*
 * Checks the history database helper against a real SQLite database under Robolectric. Three feeds
 * added out of date order come back by one-based position, sorted by date. A position past the end
 * gives a null date. Deleting by position moves the later rows up, and reports false when the
 * position is beyond the end.
 */
package com.ixbezo.whichbreast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryEntriesDbHelperTest {

    @Test
    public void storesFeedsAndGivesThemBackByPositionInDateOrder() {
        Context context = RuntimeEnvironment.getApplication();
        HistoryEntriesDbHelper helper = new HistoryEntriesDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        HistoryEntriesDbHelper.addEntry(context, db, "02/03/2026 10:00:00", "Right", "12:30");
        HistoryEntriesDbHelper.addEntry(context, db, "15/01/2026 23:59:59", "Left", "05:00");
        HistoryEntriesDbHelper.addEntry(context, db, "02/03/2026 09:00:00", "Left", "1:05:00");

        // 15/01 comes first although 02/03 sorts first as text, so the order follows the day-first
        // date rather than the string. Only the first three fields are compared.
        assertArrayEquals(new String[]{"15/01/2026 23:59:59", "Left", "05:00"},
                java.util.Arrays.copyOf(helper.getEntry(context, db, 1), 3));
        assertEquals("02/03/2026 09:00:00", helper.getEntry(context, db, 2)[0]);
        assertEquals("Right", helper.getEntry(context, db, 3)[1]);
        assertNull(helper.getEntry(context, db, 4)[0]);

        assertTrue(HistoryEntriesDbHelper.deleteEntry(context, db, 2));
        assertEquals("02/03/2026 10:00:00", helper.getEntry(context, db, 2)[0]);
        assertNull(helper.getEntry(context, db, 3)[0]);
        assertFalse(HistoryEntriesDbHelper.deleteEntry(context, db, 3));
        helper.close();
    }
}
