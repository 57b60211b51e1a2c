/*
 * Builds a printer response by walking the reply's tag-length-value records. A Result record sets
 * the outcome, and a State record may attach a DeviceStateException.
 */
package ru.pelraro.android.optimum.printing.fiscal.yarus.responses;

import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.printing.fiscal.Response;
import ru.pelraro.android.optimum.printing.fiscal.yarus.Tags;

public class ResponseYarus extends Response {

	public ResponseYarus(byte[] id, List<Byte> response) {
		super(response);
		this._id = id;
	}

	protected void parse(List<Byte> raw) {
		IteratorResponse iter = new IteratorResponse(raw);
		
		// The outcome stays Error unless a Result record reports success; once set to Ok, later
		// Result records cannot undo it.
		this._result = Result.Error.result;
		
		for (;;) {
			Pair<List<Byte>, List<Byte>> tlv = iter.next();
			if (tlv != null) {
				Tags id = Tags.byId(tlv.first);
				if (id == Tags.Result) {
					// Reads only the first value byte, so the Result value must hold at least one
					// byte.
					if (tlv.second.get(0) == Result.Success.code) {
						this._result = Result.Success.result;
					}
				}
				else if (id == Tags.State) {
					DeviceStateException.Reason reason = DeviceStateException.Reason.get(tlv.second);
					// An unmatched state or Ok leaves any earlier exception in place, while a
					// later non-Ok state replaces it.
					if (reason != null && reason != DeviceStateException.Reason.Ok) {
						this._exception = new DeviceStateException(reason);
					}
				}
			}
			else {
				break;
			}
		}
	}
	
	/**
	 * Maps the reply's result byte to the generic result. Only Success maps to Ok, and parse
	 * compares only Success.code.
	 */
	protected enum Result {
		Error((byte) '0', Response.Result.Error), 
		Success((byte) '1', Response.Result.Ok), 
		Canceled((byte) '2', Response.Result.Error), 
		InvalidTag((byte) 'F', Response.Result.Error);
		
		public byte code;
		public Response.Result result;
		Result(byte code, Response.Result result) {
			this.code = code;
			this.result = result;
		}
	};
}
