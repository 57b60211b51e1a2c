package ru.pelraro.android.optimum.logic.exception;

/**
 * Exception for case if currently some visit occurred or unfinished 
 * visit to client from same town.
 * 
 */
public class SameCityVisitsException extends BusinessLogicException {
	/**
	 * Carried so the caller can tell which merged address caused the conflict.
	 */
	private int _ownerDistId;

	/**
	 * Construct exception.
	 * 
	 * @param ownerDistId
	 * 			  ID of distinct address that this address merged.
	 */
	public SameCityVisitsException(int ownerDistId) {
		_ownerDistId = ownerDistId;
	}

	public int getOwnerDistId() {
		return _ownerDistId;
	}

}
