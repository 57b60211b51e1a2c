/*
 * Checked exception raised while parsing bytes received from a device; it carries a Reason, and
 * each Reason pairs a severity Level with a text description.
 */
package ru.pelraro.android.optimum.printing.fiscal.exceptions;

public class HandlingException extends Exception {
	public static enum Level{
		Error, Warn
	}
	
	public static enum Reason {
		NotEnougth(Level.Warn, "Not enough data received for command"),
		TooShort(Level.Warn, "Package too short"),
		CRCIncorrect(Level.Error, "CRC incorrect"), ;
		
		public final String desciption;
		public final Level level;
		
		private Reason(Level level, String description) {
			this.desciption = description;
			this.level = level;
		}
	}


	private static final long serialVersionUID = 6966412934202122825L;
	
	/**
	 * Null only when the constructor is given null.
	 */
	protected Reason _reason = null;
	
	public HandlingException(Reason reason) {
		_reason = reason;
	}
	
	public Reason getReason() {
		return _reason;
	}
}
