/*
 * Tests the database helpers. Common.checkDB opens the database once and keeps it in static fields
 * until closeDatabase clears them. DataBaseHelper.generateWhereClause builds a parameterised where
 * clause from column names.
 */
package com.dalbeto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void checkDbCreatesTheDatabaseOnceAndCloseResetsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Common.checkDB(app);
        SQLiteDatabase database = Common.SQLITE_DATABASE;
        assertTrue(app.getDatabasePath(DBConstants.DATABASE_NAME).exists());
        // Queries sqlite_master to prove that the call-history table was created along with the
        // file.
        Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", DBConstants.TBL_CALL_HISTORY});
        assertEquals(1, tables.getCount());
        tables.close();
        Common.checkDB(app);
        // A second checkDB reuses the open database rather than opening another.
        assertSame(database, Common.SQLITE_DATABASE);

        Common.closeDatabase();
        assertNull(Common.DB_ADAPTER);
        assertNull(Common.SQLITE_DATABASE);
        Common.checkDB(app);
        assertNotSame(database, Common.SQLITE_DATABASE);
        // Closes the second database, so the static fields are left empty.
        Common.closeDatabase();
    }

    @Test
    public void whereClauseJoinsEachColumnWithAPlaceholder() {
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // Each column becomes "column=?" and the separator goes only between them. One column
        // gives no separator, and three columns with OR give two.
        assertEquals("id=?", helper.generateWhereClause(new String[]{"id"}, DBConstants.AND));
        assertEquals("id=? OR contactName=? OR contactNumber=?",
                helper.generateWhereClause(new String[]{"id", "contactName", "contactNumber"}, DBConstants.OR));
        // A null column array yields null, not an empty string.
        assertNull(helper.generateWhereClause(null, DBConstants.AND));
    }
}
