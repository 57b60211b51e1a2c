/*
 * A parsed reply from the device. The constructor calls parse, which subclasses implement to set
 * the result, id, data and exception. Because parse runs inside the base constructor, it runs
 * before the subclass's own field initializers.
 */
package ru.pelraro.android.optimum.fiscal;

import java.util.List;

/**
 * コマンドの実行結果
 */
public abstract class Response {

	/**
	 * プリンターからの返答の種類
	 */
	public enum Result {
		Ok,
		Error,
		Busy
	}

	/**
	 * Stays Error unless parse sets another value.
	 */
	protected Result _result = Result.Error;
	protected byte[] _id = null;
	protected byte[] _data = null;
	protected Exception _exception = null;

	public Response(List<Byte>  bytes) {
		initialize(bytes);
	}

	protected void initialize(List<Byte> bytes) {
		parse(bytes);
	}

	protected abstract void parse(List<Byte> bytes);
	
	public Result getResult() {
		return _result;
	}

	public byte[] getId() {
		return _id;
	}

	/**
	 * @return コマンドの返答の本文
	 */
	public byte[] getData() {
		return _data;
	}

	/**
	 * @param commandId
	 * @return 指定したコマンドへの返答ならは、true
	 */
	public boolean isCommand(byte[] commandId) {
		// A null on either side, or a length mismatch, gives false; e.g. {0x10} against {0x10,
		// 0x00} is false.
		if (_id != null && commandId != null && commandId.length == _id.length) {
			for (int i = 0; i < _id.length; ++i) {
				if (_id[i] != commandId[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * @return the _exception
	 */
	public Exception getException() {
		return _exception;
	}
}
