/*
 * Persistent record of one product box found on a photo by recognition. It holds its owner and
 * document ids, the photo it lies on, its position and size, the product id with its confidence,
 * and a duplicate mark. The constructor resolves the product name from the id once through
 * RecognitionHelper. The text form of the id is not derived and must be set separately through
 * setIIDText. The nested ID holds the four values that place an item: owner dist id, document id,
 * photo owner dist id and photo guid.
 */
package ru.pelraro.android.optimum.logic.recognition;

import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.logic.docs.Document;

public class RealogramItem extends Persistent
{
	private int _ownerDistId;
	private Document.ID _docId;
	private int _photoOwnerDistId;
	private String _photoGuid;
	private int _posX;
	private int _posY;
	private int _height;
	private int _width;
	private int _iID;
	private double _probability = 0;
	private String _iidText;
	private String _iName;
	private boolean _duplicate;
	
	/**
	 * Keeps probability at 0 and every other field at its default, so getItemName and getIIDText
	 * return null.
	 */
	public RealogramItem ()
	{
		super(4);
	}
	
		public RealogramItem (int ownerDistId, Document.ID docId, int photoOwnerDistId, String photoGuid, 
	                          int posX, int posY, int height, int width, int iID, boolean duplicate, 
	                          int state, double probability)
	{
		super(state);
		
		_ownerDistId = ownerDistId;
		_docId = docId;
		_photoOwnerDistId = photoOwnerDistId;
		_photoGuid = photoGuid;
		_posX = posX;
		_posY = posY;
		_height = height;
		_width = width;
		_iID = iID;
		// Computed once here, and no method replaces it, so getItemName returns this cached name
		// for the life of the object.
		_iName = RecognitionHelper.getItemName(iID);
		_duplicate = duplicate;
		_probability = probability;
	}
	
	public void setIIDText(String iidText)
	{
		_iidText = iidText;
	}
	
	public int getOwnerDistId ()
	{
		return _ownerDistId;
	}

	public Document.ID getDocId ()
	{
		return _docId;
	}
	
	public int getPhotoOwnerDistId ()
	{
		return _photoOwnerDistId;
	}
		
	public String getPhotoGuid()
	{
		return _photoGuid;
	}

	public int getPosX ()
	{
		return _posX;
	}
	
	public int getPosY ()
	{
		return _posY;
	}

	public int getWidth ()
	{
		return _width;
	}

	public int getHeight ()
	{
		return _height;
	}

	public int getIID ()
	{
		return _iID;
	}

	public double getProbability ()
	{
		return _probability;
	}
	
	public String getIIDText()
	{
		return _iidText;
	}
	
	public String getItemName()
	{
		return _iName;
	}

	public boolean isDuplicate()
	{
		return _duplicate;
	}
	
	public static class ID
	{
		private int _ownerDistId;
		private Document.ID _docId;
		private int _photoOwnerDistId;
		private String _photoGuid;
		
		public ID(int ownerDistId, Document.ID docId, int photoOwnerDistId, String photoGuid)
		{
			_ownerDistId = ownerDistId;
			_docId = docId;
			_photoOwnerDistId = photoOwnerDistId;
			_photoGuid = photoGuid;
		}

		public int getOwnerDistId ()
		{
			return _ownerDistId;
		}

		public Document.ID getDocId ()
		{
			return _docId;
		}

		public int getPhotoOwnerDistId ()
		{
			return _photoOwnerDistId;
		}
		
		public String getPhotoGuid()
		{
			return _photoGuid;
		}		
	}
}
