/*
 * Names the database file, its schema version and the call history table, its columns and the SQL
 * that creates or drops it.
 */
package com.dalbeto.db;

public class DBConstants 
{
	/**
	 * Set by the DataBaseHelper constructor to the configured directory plus a trailing separator;
	 * stays null when no directory is configured.
	 */
	public static String DATABASE_DIR								= null;
	public static final String DATABASE_NAME							= "CallRecorder.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, discarding every stored row.
	 */
	public static final int DATABASE_VERSION						= 1;

	public static final String TBL_CALL_HISTORY						= "tbl_call_history";
	public static final String TBL_CALL_HISTORY_ID					= "id";
	public static final String TBL_CALL_HISTORY_RECORDING_PATH		= "recordingPath";
	public static final String TBL_CALL_HISTORY_CONTACT_IMAGE		= "contactImage";
	public static final String TBL_CALL_HISTORY_CONTACT_NAME		= "contactName";
	public static final String TBL_CALL_HISTORY_CONTACT_NUMBER		= "contactNumber";
	public static final String TBL_CALL_HISTORY_CALL_DURATION		= "callDuration";
	public static final String TBL_CALL_HISTORY_IS_FAVOURITE		= "isFavourite";
	public static final String TBL_CALL_HISTORY_IS_INCOMING			= "isIncoming";
	public static final String TBL_CALL_HISTORY_CALL_DATETIME		= "callDateTime";

	/**
	 * The id column, an INTEGER PRIMARY KEY, aliases the SQLite rowid, so inserts that omit it get
	 * a fresh key; the two flags are INTEGER and the other columns VARCHAR.
	 */
	public static final String CREATE_TABLE_CALL_HISTORY			= "CREATE TABLE IF NOT EXISTS "+TBL_CALL_HISTORY
																	+" ("+TBL_CALL_HISTORY_ID+" INTEGER PRIMARY KEY"
																	+", "+TBL_CALL_HISTORY_RECORDING_PATH+" VARCHAR"
																	+", "+TBL_CALL_HISTORY_CONTACT_IMAGE+" VARCHAR"
																	+", "+TBL_CALL_HISTORY_CONTACT_NAME+" VARCHAR"
																	+", "+TBL_CALL_HISTORY_CONTACT_NUMBER+" VARCHAR"
																	+", "+TBL_CALL_HISTORY_CALL_DURATION+" VARCHAR"
																	+", "+TBL_CALL_HISTORY_IS_FAVOURITE+" INTEGER"
																	+", "+TBL_CALL_HISTORY_IS_INCOMING+" INTEGER"
																	+", "+TBL_CALL_HISTORY_CALL_DATETIME+" VARCHAR)";

	public static final String DROP_TABLE_CALL_HISTORY				= "DROP TABLE IF EXISTS "+TBL_CALL_HISTORY;

	/**
	 * Joiners passed as the type argument of generateWhereClause.
	 */
	public static final String OR									= "OR";
	public static final String AND									= "AND";
}
