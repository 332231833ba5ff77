/*
 * Wraps an SQLiteOpenHelper that opens the call history database, either under the configured
 * directory or by bare name, and caches the writable connection it returns. Common builds one
 * instance and calls openToWrite; close releases the connection and clears Common's static fields
 * so the next checkDB starts over.
 */
package com.dalbeto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalbeto.common.Constants;
import com.dalbeto.log.CustomLogHandler;
import com.exception.CustomException;

import java.io.File;

public class DataBaseHelper 
{
	private DBHelper m_dbhelper		= null;
	public SQLiteDatabase m_database		= null;
	/**
	 * Static, so each new instance replaces the context held for all of them.
	 */
	private static Context m_context = null;

	public DataBaseHelper(Context p_context)
	{
		try
		{
			m_context	= p_context;
			if (Constants.DATABASE_DIRECTORY_PATH != null && Constants.DATABASE_DIRECTORY_PATH.length() > 0)
			{
				DBConstants.DATABASE_DIR = Constants.DATABASE_DIRECTORY_PATH + File.separator;
				m_dbhelper		= new DBHelper(m_context, DBConstants.DATABASE_DIR + DBConstants.DATABASE_NAME,null,DBConstants.DATABASE_VERSION);
			}
			else
			{
				// A bare name lets SQLiteOpenHelper place the file in the app's default database
				// directory.
				m_dbhelper		= new DBHelper(m_context, DBConstants.DATABASE_NAME,null,DBConstants.DATABASE_VERSION);
			}
		}
		catch (Exception p_e)
		{
			CustomLogHandler.printErrorlog(p_e);
		}
	}

	/**
	 * Returns the cached connection if there is one; otherwise it opens one and, on any failure,
	 * wraps it in a CustomException with code 0, leaving m_database null so a later call retries.
	 */
	public SQLiteDatabase openToWrite() throws CustomException 
	{
		if(m_database != null)
		{
			return m_database;
		}
		else
		{
			try
			{
				m_database	= m_dbhelper.getWritableDatabase();
			}
			catch(Throwable p_e)
			{
				CustomLogHandler.printErrorlog(p_e);
				throw new CustomException("erron in opening database.",0,p_e);
			}
			return m_database;
		}
	}

	public void close()
	{
		if(m_database != null)
		{
			m_database.close();
		}
		m_database = null;
		Common.DB_ADAPTER = null;
		Common.SQLITE_DATABASE = null;
	}

	public static class DBHelper extends SQLiteOpenHelper 
	{
		public DBHelper(Context p_context, String p_name, SQLiteDatabase.CursorFactory p_factory, int p_version)
		{
			super(p_context, p_name, p_factory, p_version);
		}

		@Override
		public void onCreate(SQLiteDatabase p_database)
		{
			p_database.execSQL(DBConstants.CREATE_TABLE_CALL_HISTORY);
		}

		@Override
		public void onUpgrade(SQLiteDatabase p_database, int p_oldVersion,int p_newVersion) 
		{
			p_database.execSQL(DBConstants.DROP_TABLE_CALL_HISTORY);
			onCreate(p_database);
		}
	}

	/**
	 * Joins column names as placeholder tests, e.g. {"name","number"} with AND gives "name=? AND
	 * number=?"; returns null for a null array and needs at least one name.
	 */
	public String generateWhereClause(String[] p_whereClauses,String p_whereClauseType)
	{
		String m_result	= null;
		if(p_whereClauses != null)
		{
			StringBuffer m_strBuffer = new StringBuffer();
			if(p_whereClauses.length > 1)
			{
				for(int i = 0;i < p_whereClauses.length - 1;i++)
				{
					m_strBuffer.append(p_whereClauses[i]).append("=? "+p_whereClauseType+" ");
				}
				m_strBuffer.append(p_whereClauses[p_whereClauses.length - 1]).append("=?");
			}
			else
			{
				m_strBuffer.append(p_whereClauses[0]).append("=?");
			}
			m_result = m_strBuffer.toString();
		}
		return m_result;
	}
}
