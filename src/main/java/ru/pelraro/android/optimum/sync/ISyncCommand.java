/*
 * Describes a sync command by an integer code, an int description and a Type, with predicates for
 * its kind and a match against a raw code.
 */
package ru.pelraro.android.optimum.sync;

public interface ISyncCommand {
	public enum Type {
		INVALID,
		WARNING,
		ERROR,		
		SERVICE,		
		RECEIVE,		
		SEND,
		DEPRECATED
	};
	
	public int code();
	public int description();
	
	public Type type();

	public boolean isError();
	public boolean isWarning();
	public boolean isLicenseError();
    public boolean isSendOrReceive();

    public boolean equals(int code);
}
