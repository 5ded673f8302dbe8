/*
 * Checks DbAdapter on Robolectric's database. Rows are added, read back after reopening the same
 * adapter and deleted by name, then the id counter and the table are cleared; each clearing call
 * reports true only the first time.
 */
package com.solrolor.animetorrentsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

    @Test
    public void storesDeletesByNameAndResets() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        db.AggiungiPreferito("A", "1 GB", "1", "magnet:a");
        // Two rows share the name A, so that CancellaPreferito is seen to remove every row with
        // that name and leave only B.
        db.AggiungiPreferito("A", "2 GB", "2", "magnet:b");
        db.AggiungiPreferito("B", "3 GB", "4", "magnet:c");
        db.close();

        db.open();
        Cursor cursor = db.getPreferiti();
        assertTrue(cursor.moveToLast());
        // AggiungiPreferito takes the size before the type, but the cursor gives name, type, size
        // and link, so "4" is read at column 1.
        assertEquals("B", cursor.getString(0));
        assertEquals("4", cursor.getString(1));
        assertEquals("3 GB", cursor.getString(2));
        assertEquals("magnet:c", cursor.getString(3));

        db.CancellaPreferito("A");
        assertEquals(1, db.getPreferiti().getCount());

        assertTrue(db.resetID());
        assertFalse(db.resetID());
        assertTrue(db.cancellatabella());
        assertFalse(db.cancellatabella());
        assertEquals(0, db.getPreferiti().getCount());
        db.close();
    }
}
