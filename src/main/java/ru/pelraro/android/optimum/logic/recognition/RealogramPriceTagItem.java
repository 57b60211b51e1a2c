/*
 * Persistent record of one price tag found on a photo by recognition. It holds the same owner,
 * document and photo ids as a product box, the tag's position and size, the recognized price with
 * its confidence, and a face position pair stored alongside the tag. Values are fixed at
 * construction, since the class offers getters only. The nested ID bundles owner dist id, document
 * id, photo owner dist id and photo guid as the key that places a tag.
 */
package ru.pelraro.android.optimum.logic.recognition;

import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.logic.docs.Document;

public class RealogramPriceTagItem extends Persistent
{
	private int _ownerDistId;
	private Document.ID _docId;
	private int _photoOwnerDistId;
	private String _photoGuid;
	private int _posX;
	private int _posY;
	private int _height;
	private int _width;
	private double _price;
	private int _facePosX;
	private int _facePosY;	
	private double _probability = 0;

	/**
	 * Every field keeps its Java default, so the ids read 0 or null and price and probability read
	 * 0.
	 */
	public RealogramPriceTagItem ()
	{
		super(4);
	}

	/**
	 * The state argument is handed to Persistent unchanged. Height comes before width in the
	 * argument order.
	 */
	public RealogramPriceTagItem (int ownerDistId, Document.ID docId, int photoOwnerDistId, String photoGuid, 
	                              int posX, int posY, 
	                              int height, int width, double price, 
	                              int facePosX, int facePosY,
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
		_price = price;
		_facePosX = facePosX;
		_facePosY = facePosY;
		_probability = probability;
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
	
	public int getPosX()
	{
		return _posX;
	}
	
	public int getPosY()
	{
		return _posY;
	}
	
	public int getHeight()
	{
		return _height;
	}
	
	public int getWidth()
	{
		return _width;
	}
	
	public double getPrice()
	{
		return _price;
	}
	
	public int getFacePosX()
	{
		return _facePosX;
	}
	
	public int getFacePosY()
	{
		return _facePosY;
	}
		
	public double getProbability()
	{
		return _probability;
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
