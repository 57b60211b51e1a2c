/*
 * String keys for option entries holding the server version, licence type, database version and
 * name, and agent id.
 */
package ru.pelraro.android.optimum.common;

public class OptionValues 
{
	public static final String SERVER_VER = "Server version";
	public static final String LICENCE_TYPE = "Licence Type";
	public static final String DB_VERSION = "DBVersion";
	public static final String DB_NAME = "DBName";
	public static final String AGENT_ID = "AgentID";
}
