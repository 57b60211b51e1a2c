/*
 * Defines integer codes for a record's state as plain int constants rather than an enum, so any
 * int is accepted where they are used. The values are listed out of numeric order, have gaps, and
 * are all distinct.
 */
package ru.pelraro.android.optimum.sync.database;

public final class RecordState {
	public static final int Loaded		= 0x00;
	public static final int Changed 	= 0x01;
	public static final int Saved 		= 0x02;
	public static final int MessageFormed = 0x03;
	public static final int New 		= 0x04;
	public static final int Sended 		= 0x05;
	public static final int Accepted 	= 0x07;
	public static final int Deleted 	= 0x08;
	public static final int Registering = 0x0A;
	public static final int SendedPDA	= 0x10;
	public static final int SendedSrv	= 0x11;
	public static final int ReceivedPDA = 0x12;
	public static final int Received 	= 0x0F;
	public static final int Debt        = 0x06;	
	public static final int DeletedSended     = 0x0E;
	public static final int AcceptedDeleted   = 0x0D;
	public static final int Confirmed   	  = 0x13;	
	public static final int SendedConfirmed   = 0x15;	
	public static final int ReceivedConfirmed = 0x14;	
	public static final int SendedChanged 	  = 0x16;	
	
}
