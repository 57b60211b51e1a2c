/*
 * An exception that carries a device state Reason. Reason.get maps a state value from a response
 * to a constant, and toString returns that constant's localized message.
 */
package ru.pelraro.android.optimum.fiscal.yarus.responses;

import java.io.UnsupportedEncodingException;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;

public class DeviceStateException extends Exception {
	private static final long serialVersionUID = -5421775175064009331L;
	
	/**
	 * Messages are read from the app's resources when the enum is first used, so the application
	 * object must be available by then. Ok has no message, so toString returns null for it.
	 */
	public static enum Reason {
		Ok("0", null), 
		SessionNotClosed("1", OptimumApplication.app().getString(R.string.bill_session_not_closed)),
		BlockedInvalidPassword("2", OptimumApplication.app().getString(R.string.bill_blocked_invalid_password)),
		OpenedDocument("3", OptimumApplication.app().getString(R.string.bill_opened_document)),
		VanishingState("4", OptimumApplication.app().getString(R.string.bill_vanishing_state)),
		PrintingInPorgress("5", OptimumApplication.app().getString(R.string.bill_session_not)),
		NoPaper("6", OptimumApplication.app().getString(R.string.bill_no_paper)),
		UnknownIssue("99", OptimumApplication.app().getString(R.string.bill_unknown));
		
		public final String tag;
		public final String message;
		Reason(String tag, String message) {
			this.tag = tag;
			this.message = message;
		}
		public static Reason get(List<Byte> bytes) {
			Reason result = null;
			if (bytes != null) {
				for (Reason reason : Reason.values()) {
					try {
						// The value bytes are compared with the tag text in windows-1251; for
						// example, the single byte 0x36 matches "6", which is NoPaper.
						byte[] rawTag = reason.tag.getBytes("windows-1251");
						if (rawTag.length == bytes.size()) {
							int i = 0;
							
							for (i = 0; i < rawTag.length; i++) { 
								if (rawTag[i] != bytes.get(i)) {
									// Setting i to 0 marks a mismatch. A full match leaves i at
									// the tag length, which is never 0 for these tags.
									i = 0;
									break;
								}
							}
							
							if (i != 0) {
								result = reason;
								break;
							}
						}
					} catch (UnsupportedEncodingException e) {
						Logger.error("Yarus", "cp-1251 not supported");
					}
				}
			}
			
			// Null when the input is null or no tag matches.
			return result;
		}
	}

	protected final Reason _reason;

	public DeviceStateException(Reason reason) {
		_reason = reason;
	}
	
	public Reason getReason() {
		return _reason;
	}

	@Override
	public String toString() {
		return _reason.message;
	}
}
