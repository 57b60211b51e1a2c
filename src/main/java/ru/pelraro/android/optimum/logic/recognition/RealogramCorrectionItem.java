/*
 * Persistent record of one correction to a recognized box on a photo. It holds the box and product
 * id the recognizer found (auto) next to the box and product id the user set (manual), plus a
 * linked price-tag point for each side. The full constructor copies every value and resolves both
 * product names once through RecognitionHelper. Price positions are filled afterwards through
 * setPricePositions. The nested ID pairs the owner dist id with the photo guid as the key of such
 * a record.
 */
package ru.pelraro.android.optimum.logic.recognition;

import ru.pelraro.android.optimum.database.persistent.Persistent;

public class RealogramCorrectionItem extends Persistent
{

	private int _ownerDistId;
	private String _photoGuid;

	private int _autoPosX;
	private int _autoPosY;
	private int _autoHeight;
	private int _autoWidth;
	private int _autoIID;

	private int _manualPosX;
	private int _manualPosY;
	private int _manualHeight;
	private int _manualWidth;
	private int _manualIID;

	private int _correctionId;
	private int _activeFlag;

	// положение ценника, привязанного к позиции: найденное и исправленное
	private int _autoPricePosX;
	private int _autoPricePosY;
	private int _manualPricePosX;
	private int _manualPricePosY;

	// признак дубля и его изменение пользователем
	private boolean _isDuplicate;
	private boolean _isDuplicateChanged;

	private String _iAutoName;
	private String _iManualName;

	/**
	 * Leaves every field at its Java default (0, false or null), so both names read null until
	 * another constructor or loader fills them.
	 */
	public RealogramCorrectionItem()
	{
		super(4);
	}

	/**
	 * The state argument goes straight to Persistent. Price positions are not among the arguments
	 * and stay 0 here.
	 */
	public RealogramCorrectionItem(
	int ownerDistId, String photoGuid, int autoPosX, int autoPosY, int autoHeight, int autoWidth, int autoIID,
	int manualPosX, int manualPosY, int manualHeight, int manualWidth, int manualIID, int state, int correctionId,
	int activeFlag)
	{
		super(state);

		_ownerDistId = ownerDistId;
		_photoGuid = photoGuid;
		_autoPosX = autoPosX;
		_autoPosY = autoPosY;
		_autoHeight = autoHeight;
		_autoWidth = autoWidth;
		_autoIID = autoIID;
		_manualPosX = manualPosX;
		_manualPosY = manualPosY;
		_manualHeight = manualHeight;
		_manualWidth = manualWidth;
		_manualIID = manualIID;
		_correctionId = correctionId;
		_activeFlag = activeFlag;

		// Names are resolved now and cached. Later setAutoIID or setManualIID calls change only
		// the ids, so getIAutoName and getIManualName keep returning the names of the ids passed
		// here.
		_iAutoName = RecognitionHelper.getItemName(autoIID);
		_iManualName = RecognitionHelper.getItemName(manualIID);
	}

	public String getIAutoName()
	{
		return _iAutoName;
	}

	public String getIManualName()
	{
		return _iManualName;
	}

	public void setManualIID (int manualIID)
	{
		_manualIID = manualIID;
	}

	public void setAutoIID (int autoIID)
	{
		_autoIID = autoIID;
	}

	public int getOwnerDistId ()
	{
		return _ownerDistId;
	}

	public String getPhotoGuid()
	{
		return _photoGuid;
	}

	public int getAutoPosX ()
	{
		return _autoPosX;
	}

	public int getAutoPosY ()
	{
		return _autoPosY;
	}

	public int getAutoHeight ()
	{
		return _autoHeight;
	}

	public int getAutoWidth ()
	{
		return _autoWidth;
	}

	public int getAutoIID ()
	{
		return _autoIID;
	}

	public int getManualPosX ()
	{
		return _manualPosX;
	}

	public int getManualPosY ()
	{
		return _manualPosY;
	}

	public int getManualHeight ()
	{
		return _manualHeight;
	}

	public int getManualWidth ()
	{
		return _manualWidth;
	}

	public int getManualIID ()
	{
		return _manualIID;
	}

	public int getAutoPricePosX()
	{
		return _autoPricePosX;
	}

	public int getAutoPricePosY()
	{
		return _autoPricePosY;
	}

	public int getManualPricePosX()
	{
		return _manualPricePosX;
	}

	public int getManualPricePosY()
	{
		return _manualPricePosY;
	}

	/**
	 * All four values are replaced together, so pass the current values back for any side that
	 * should not change.
	 */
	public void setPricePositions(int autoPricePosX, int autoPricePosY, int manualPricePosX, int manualPricePosY)
	{
		_autoPricePosX = autoPricePosX;
		_autoPricePosY = autoPricePosY;
		_manualPricePosX = manualPricePosX;
		_manualPricePosY = manualPricePosY;
	}

	public boolean isDuplicate()
	{
		return _isDuplicate;
	}

	public boolean isDuplicateChanged()
	{
		return _isDuplicateChanged;
	}

	public int getCorrectionId()
	{
		return _correctionId;
	}

	public void setCorrectionId(int id)
	{
		_correctionId = id;
	}

	public int getActiveFlag()
	{
		return _activeFlag;
	}

	public void setActiveFlag(int flag)
	{
		_activeFlag = flag;
	}

	/**
	 * Key made of the owner dist id and photo guid, the same pair an item exposes through
	 * getOwnerDistId and getPhotoGuid.
	 */
	public static class ID
	{
		private int _ownerDistId;
		private String _photoGuid;

		public ID(int ownerDistId, String photoGuid)
		{
			_ownerDistId = ownerDistId;
			_photoGuid = photoGuid;
		}

		public int getOwnerDistId ()
		{
			return _ownerDistId;
		}
		
		public String getPhotoGuid()
		{
			return _photoGuid;
		}		
	}
}
