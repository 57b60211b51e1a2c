/*
 * Reads a device reply record by record. The result starts as Error and becomes Ok only when a
 * Result record's first value byte is 0x31. A State record with a known reason other than Ok is
 * stored as the exception.
 */
package ru.pelraro.android.optimum.fiscal.yarus.responses;

import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.fiscal.Response;
import ru.pelraro.android.optimum.fiscal.yarus.Tags;

public class ResponseYarus extends Response {
	public ResponseYarus(byte[] id, List<Byte> data) {
		super(data);
		_id = id;
	}

	/**
	 * Maps the reply's result byte to the shared Response result; parse checks only the Success
	 * code.
	 */
	protected enum Result {
		Error((byte) 0x30, Response.Result.Error), 
		Success((byte) 0x31, Response.Result.Ok),
		Canceled((byte) 0x32, Response.Result.Error),
		InvalidTag((byte) 0x46, Response.Result.Error);
		
		public byte code;
		public Response.Result result;
		
		private Result(byte code, Response.Result result) {
			this.code = code;
			this.result = result;
		}
	}
	
	@Override
	protected void parse(List<Byte> data) {
		IteratorResponse iterator = new IteratorResponse(data);
		_result = Result.Error.result;
		
		Pair<List<Byte>, List<Byte>> response = null;
		while ((response = iterator.next()) != null) {
			// Records with unknown tags give null here and are skipped.
			Tags tag = Tags.byId(response.first);
			if (tag == Tags.Result) {
				if (response.second.get(0) == Result.Success.code) {
					_result = Result.Success.result;
				}
			} else if (tag == Tags.State) {
				DeviceStateException.Reason reason = DeviceStateException.Reason.get(response.second);
				if (reason != null && reason != DeviceStateException.Reason.Ok) {
					_exception = new DeviceStateException(reason);
				}
			}
		}
	}
}
