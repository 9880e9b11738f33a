/*
 * Holds app-wide constants: a release flag, intent extra keys, a log file name, server address
 * pieces and the tag names used for stored preferences. All of them are static, so any class reads
 * them directly without an instance.
 */
package com.eltaza.data;

public class Keys {
	
	/**
	 * Not final, so code elsewhere can change it at runtime, and every reader sees the current
	 * value.
	 */
	public static boolean				isRelease					= true;
	
	public static final String			File_Logs					= "crash.txt";
	public static final String			Path_apk					= "apk";
	public static final String			Intent_Activity				= "Intent_Activity";
	public static final String			Intent_Respons				= "Intent_Respons";
	public static final String			Intent_Params				= "Intent_Params";
	
	public static final int				TimeRetry					= 5000;
	
	
	public static final String[]		Ads							= new String[] { "203.0.113.10", "10101", "10102" };
	/**
	 * Joins all three elements with commas. Address_Http below instead builds a URL with element 0
	 * as host, element 1 as port and a trailing slash.
	 */
	public static final String			Address_Default				= Ads[0] + "," + Ads[1] + "," + Ads[2];
	public static final String			Address_Http				= "http://" + Ads[0] + ":" + Ads[1] + "/";
	
	// SharedPreferences file tags
	public static String				Local_ServerAddress			= "ServerAddress";
	public static String				Local_AccountCompany		= "Local_AccountCompany";
	public static String				Local_AccountPersonal		= "Local_AccountPersonal";
	public static String				Local_LastAccountInfo		= "LastAccountInfo";
	public static String				Local_RepairRemind			= "Local_RepairRemind";
	public static String				Local_Setting				= "Local_Setting";
	public static String				Local_FilterAlarm			= "Local_FilterAlarm";
	public static String				Local_LastPosition			= "Local_LastPosition";
	public static String				Local_Exit					= "Local_Exit";
	public static String				Local_AlarlFilter			= "Local_AlarlFilter";
}
