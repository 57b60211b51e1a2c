/*
 * Key names under which option values are stored and looked up; some keys contain spaces.
 */
package ru.pelraro.android.optimum.sync.options;

public class OptionValues {
	public static final String AGENT_ID  = "AgentID";
	
	public static final String LICENCE_TYPE = "Licence Type";
	
	public static final String SERVER_VER  = "Server version";
	
	public static final String DB_NAME  = "DBName";
	
	public static final String DB_VERSION  = "DBVersion";
}
