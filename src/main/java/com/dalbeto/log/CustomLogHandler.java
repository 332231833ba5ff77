/*
 * Offers static debug, info and error logging calls that take a tag and message or a throwable,
 * plus a helper that reads the throwing frame into shared static fields.
 */
package com.dalbeto.log;

public class CustomLogHandler {
	private static String m_methodName;
	private static String m_className;
	private static int m_lineNumber;
	private static String m_fullClassName;

	public static void printDebuglog(String p_tag, String p_message)
	{
		try
		{
		}
		catch (Exception p_e)
		{
			CustomLogHandler.printErrorlog(p_e);
		}
	}

	public static void printInfolog(String p_tag, String p_message)
	{
		try
		{
		}
		catch (Exception p_e)
		{
			CustomLogHandler.printErrorlog(p_e);
		}
	}

	public static void printErrorlog(String p_tag, String p_message)
	{
		try
		{
		}
		catch (Exception p_e)
		{
		}
	}

	private static void getErrorDetail(Throwable p_e)
	{
		// Takes the top stack frame, where the throwable was created, keeping the class name after
		// its last dot, e.g. com.a.B gives B; with no trace the fields keep their old values.
		if(p_e.getStackTrace() != null && p_e.getStackTrace().length > 0) {
			m_fullClassName = p_e.getStackTrace()[0].getClassName();
			m_className = m_fullClassName.substring(m_fullClassName.lastIndexOf(".") + 1);
			m_methodName = p_e.getStackTrace()[0].getMethodName();
			m_lineNumber = p_e.getStackTrace()[0].getLineNumber();
		}

	}

	private static String getTag(){
		return "";
	}

	public static void printErrorlog(Throwable p_e)
	{
		try
		{
		}
		catch (Exception p_ex)
		{
		}
	}
}
