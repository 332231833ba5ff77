/*
 * Keeps one process-wide database helper and writable connection in static fields, creating them
 * lazily under the class lock in checkDB; closeDatabase's helper close also nulls both fields.
 */
package com.dalbeto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalbeto.log.CustomLogHandler;
import com.exception.CustomException;

public class Common 
{
	public static DataBaseHelper DB_ADAPTER		= null;
	public static SQLiteDatabase SQLITE_DATABASE	= null;

	public static synchronized void checkDB(Context p_context)
	{
		try
		{
			if(DB_ADAPTER == null)
			{
				DB_ADAPTER = new DataBaseHelper(p_context);
				SQLITE_DATABASE	= DB_ADAPTER.openToWrite();
			}
			// Reopens when the helper exists but the connection is null, as after an earlier
			// openToWrite failure.
			if(SQLITE_DATABASE == null)
			{
				SQLITE_DATABASE	= DB_ADAPTER.openToWrite();
			}
		}
		catch (NullPointerException p_e) 
		{
			CustomLogHandler.printErrorlog(p_e);
		}
		catch (CustomException e)
		{
			CustomLogHandler.printErrorlog(e);
		}
	}

	public static synchronized void closeDatabase()
	{
		try
		{
			if(DB_ADAPTER != null)
			{
				DB_ADAPTER.close();
			}
		}
		catch (Throwable p_e)
		{
			CustomLogHandler.printErrorlog(p_e);
		}
	}
}
