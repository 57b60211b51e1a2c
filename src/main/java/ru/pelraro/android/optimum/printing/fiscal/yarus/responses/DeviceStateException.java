/*
 * Wraps a device state reported by the fiscal printer as a checked exception, where Reason.get
 * matches the raw bytes of a state value against each enum tag encoded in windows-1251, and
 * toString returns the stored reason's message. The enum messages are read from string resources
 * through PrintService.getContext() when Reason is first initialised, so that call must return a
 * usable context before any Reason is touched.
 */
package ru.pelraro.android.optimum.printing.fiscal.yarus.responses;

import java.io.UnsupportedEncodingException;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.PrintService;
import ru.pelraro.android.optimum.R;

public class DeviceStateException extends Exception {
	private static final long serialVersionUID = -5421775175064009331L;
	
	protected final Reason _reason;
	
	public DeviceStateException(Reason reason) {
		this._reason = reason;
	}
	
	public Reason getReason() {
		return _reason;
	}
	
	@Override
	public String toString () {
		// Ok has a null message, so toString returns null for it.
		return _reason.message;
	}

	public enum Reason {
		Ok("0", null),
		SessionNotClosed("1", PrintService.getContext().getString(R.string.bill_session_not_closed)), 
		BlockedInvalidPassword("2", PrintService.getContext().getString(R.string.bill_blocked_invalid_password)), 
		OpenedDocument("3", PrintService.getContext().getString(R.string.bill_opened_document)), 
		VanishingState("4", PrintService.getContext().getString(R.string.bill_vanishing_state)),
		PrintingInPorgress("5", PrintService.getContext().getString(R.string.bill_session_not)),
		NoPaper("6", PrintService.getContext().getString(R.string.bill_no_paper)),
		UnknownIssue("99", PrintService.getContext().getString(R.string.bill_unknown));
		
		public final String tag;
		public final String message;
		Reason(String tag, String message) {
			this.tag = tag;
			this.message = message;
		}
	
		/**
		 * Returns the first reason whose tag bytes equal data in both length and content, or null
		 * when data is null or nothing matches. For example, [0x36] matches tag "6" (NoPaper),
		 * while [0x39, 0x39] matches only "99". A failed encoding lookup is logged and that reason
		 * is skipped.
		 */
		public static Reason get(List<Byte> data) {
			
			Reason matchedReason = null;
			if (data != null) {
				for(Reason reason : values()) {
					try {
						byte[] bytes = reason.tag.getBytes("windows-1251");
						if (bytes.length == data.size()) {
							boolean matchRest = true;
							for (int i = 0; i < bytes.length; i++) {
								if (bytes[i] != data.get(i)) {
									matchRest = false;
									break;
								}
							}
							if (matchRest) {
								matchedReason = reason;
								break;
							}
						}
					}
					catch (UnsupportedEncodingException e) {
						Logger.error("Yarus", "cp-1251 not supported");
					}
				}
			}
			return matchedReason;
		};
	}
}
