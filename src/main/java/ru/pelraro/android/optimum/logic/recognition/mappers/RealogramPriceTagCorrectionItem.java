/*
 * Holds one price-tag correction row, keyed by an owner id and a photo GUID. It keeps the
 * automatically detected position, size, price and face position next to the manually corrected
 * values, along with a correction id and an active flag. The mapper's fetch fills the full
 * constructor column by column, and its getters feed the mapper's REPLACE statement in the same
 * order. The nested ID carries only the two key values that the mapper turns into query
 * parameters.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import ru.pelraro.android.optimum.database.persistent.Persistent;

/**
 * Данные по ценнику
 *
 */
public class RealogramPriceTagCorrectionItem extends Persistent {

	private int _ownerDistId;
	private String _photoGuid;

	private int _autoPosX;
	private int _autoPosY;
	private int _autoHeight;
	private int _autoWidth;
	private double _autoPrice;
	private int _autoFacePosX;
	private int _autoFacePosY;
	private int _correctionId;

	private int _manualPosX;
	private int _manualPosY;
	private int _manualHeight;
	private int _manualWidth;
	private double _manualPrice;
	private int _manualFacePosX;
	private int _manualFacePosY;
	private int _activeFlag;

	/**
	 * Parameter order must match the column order of the mapper's SELECT, because fetchObject
	 * passes cursor columns to it by position. The state argument goes to the Persistent base and
	 * is written back as the last column.
	 */
	public RealogramPriceTagCorrectionItem(int ownerDistId, String photoGuid,
			int autoPosX, int autoPosY, int autoHeight, int autoWidth,
			double autoPrice, int autoFacePosX, int autoFacePosY,
			int correctionId, int manualPosX, int manualPosY, int manualHeight,
			int manualWidth, double manualPrice, int manualFacePosX,
			int manualFacePosY, int activeFlag, int state) {
		super(state);

		_ownerDistId = ownerDistId;
		_photoGuid = photoGuid;

		_autoPosX = autoPosX;
		_autoPosY = autoPosY;
		_autoHeight = autoHeight;
		_autoWidth = autoWidth;
		_autoPrice = autoPrice;
		_autoFacePosX = autoFacePosX;
		_autoFacePosY = autoFacePosY;
		_correctionId = correctionId;

		_manualPosX = manualPosX;
		_manualPosY = manualPosY;
		_manualHeight = manualHeight;
		_manualWidth = manualWidth;
		_manualPrice = manualPrice;
		_manualFacePosX = manualFacePosX;
		_manualFacePosY = manualFacePosY;

		_activeFlag = activeFlag;
	}

	/**
	 * Every field keeps its Java default (0, and null for the photo GUID), and the base receives a
	 * fixed state of 4.
	 */
	public RealogramPriceTagCorrectionItem() {
		super(4);
	}

	// -------- getter'ы и ID класс --------
	public int getOwnerDistId() {
		return _ownerDistId;
	}

	public String getPhotoGuid() {
		return _photoGuid;
	}

	public int getAutoPosX() {
		return _autoPosX;
	}

	public int getAutoPosY() {
		return _autoPosY;
	}

	public int getAutoHeight() {
		return _autoHeight;
	}

	public int getAutoWidth() {
		return _autoWidth;
	}

	public double getAutoPrice() {
		return _autoPrice;
	}

	public int getAutoFacePosX() {
		return _autoFacePosX;
	}

	public int getAutoFacePosY() {
		return _autoFacePosY;
	}

	public int getCorrectionId() {
		return _correctionId;
	}

	public int getManualPosX() {
		return _manualPosX;
	}

	public int getManualPosY() {
		return _manualPosY;
	}

	public int getManualHeight() {
		return _manualHeight;
	}

	public int getManualWidth() {
		return _manualWidth;
	}

	public double getManualPrice() {
		return _manualPrice;
	}

	public int getManualFacePosX() {
		return _manualFacePosX;
	}

	public int getManualFacePosY() {
		return _manualFacePosY;
	}

	public int getActiveFlag() {
		return _activeFlag;
	}

	/**
	 * Lookup key: the mapper's getParameters turns it into the two WHERE arguments, owner id first
	 * and then photo GUID.
	 */
	public static class ID {

		private int _ownerDistId;
		private String _photoGuid;

		public ID(int ownerDistId, String photoGuid) {
			_ownerDistId = ownerDistId;
			_photoGuid = photoGuid;
		}

		public int getOwnerDistId() {
			return _ownerDistId;
		}

		public String getPhotoGuid() {
			return _photoGuid;
		}

	}
}
