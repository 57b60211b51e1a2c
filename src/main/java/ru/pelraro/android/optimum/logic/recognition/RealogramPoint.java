/*
 * View-side model of one box drawn over a photo: PointF supplies the x and y of the box, and width
 * and height give its size. Besides drawing options it carries the correction data of the box: the
 * recognized (auto) box and product id and the user's product id, which getActualItemId combines
 * into the product shown. An edit counter tracks whether the user has changed the box. equals
 * treats two points as the same box when position and size match.
 */
package ru.pelraro.android.optimum.logic.recognition;

import android.graphics.PointF;

public class RealogramPoint extends PointF
{
	public int width;
	public int height;

	public static final int DEFAULT_WIDTH = 60;
	public static final int DEFAULT_HEIGHT = 60;

	private double probability = 0;
	private boolean isNew = false;
	private boolean fill = true;
	private String text = "";
	private String title = "";
	private String manualName = "";
	private int color = 0;

	/**
	 * 0 - not edited
	 * >0 - edited
	 */
	private int _editNumber = 0;

	/**
	 * Here we save all the correction data 
	 */
	private int autoX = 0;
	private int autoY = 0;
	private int autoW = 0;
	private int autoH = 0;

	private int autoID = 0;
	private int manualID = 0;
	private int corId = 1;
	private int activeFlag = 1;

	/**
	 * View marks: face position label ("shelf.place"), state badge (0 - none), highlight and bold
	 * (animated) drawing. Nothing in this build sets them, so they keep these defaults.
	 */
	private String positionName = null;
	private int state = 0;
	private boolean highlight = false;
	private boolean bold = false;
	// planogram action of the box (16000010 empty place, 16000011/16000012 replace), 0 - none
	private int actionType = 0;

	/**
	 * Only this constructor applies the 60 by 60 default size; the two-argument constructor leaves
	 * width and height at 0.
	 */
	public RealogramPoint()
	{
		this.width = DEFAULT_WIDTH;
		this.height = DEFAULT_HEIGHT;
	}

	public RealogramPoint(float x, float y)
	{
		super(x, y);
	}

	public RealogramPoint(float x, float y, int width, int height)
	{
		super(x, y);
		this.width = width;
		this.height = height;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	   
	public void setFill(boolean fill)
	{
		this.fill = fill;
	}

	public boolean isFill()
	{
		return fill;
	}

	public void setText(String text)
	{
		this.text = text;
	}
	    
	public String getText()
	{
		return text;
	}
	    
	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setColor(int argb_color)
	{
		this.color = argb_color;
	}

	public int getColor()
	{
		return color;
	}

	/**
	 * Each call adds one to the counter, so isEdited stays true until setNotEdited has been called
	 * as often. Two setEdited calls followed by one setNotEdited leave 1, which still reads as
	 * edited.
	 */
	public void setEdited()
	{
		++_editNumber;
	}

	public boolean isEdited()
	{
		return _editNumber > 0;
	}

	/**
	 * Decrements without a floor: from 0 the counter drops to -1, and isEdited then reads false
	 * until two setEdited calls bring it back above 0.
	 */
	public void setNotEdited()
	{
		--_editNumber;
	}

	public double getProbability()
	{
		return probability;
	}

	public void setProbability(double probability)
	{
		this.probability = probability;
	}

	public boolean isNew()
	{
		return isNew;
	}

	public void setNew(boolean isNew)
	{
		this.isNew = isNew;
	}

	public int getAutoX()
	{
	    return autoX;
	}

	public void setAutoX(int autoX)
	{
		this.autoX = autoX;
	}

	public int getAutoY()
	{
	    return autoY;
	}

	public void setAutoY(int autoY)
	{
		this.autoY = autoY;
	}

	public int getAutoW()
	{
	    return autoW;
	}

	public void setAutoW(int autoW)
	{
		this.autoW = autoW;
	}

	public int getAutoH()
	{
	    return autoH;
	}

	public void setAutoH(int autoH)
	{
		this.autoH = autoH;
	}

	public int getAutoID()
	{
		return autoID;
	}

	public void setAutoID(int autoID)
	{
		this.autoID = autoID;
	}

	public int getManualID()
	{
		return manualID;
	}

	public void setManualID(int manualID)
	{
		this.manualID = manualID;
	}

	public int getCorId()
	{
		return corId;
	}

	public void setCorId(int corId) {
		this.corId = corId;
	}

	public int getActiveFlag()
	{
		return activeFlag;
	}

	public void setActiveFlag(int activeFlag)
	{
		this.activeFlag = activeFlag;
	}

	/**
	 * Product shown by the box: the user's correction when there is one, else the recognized one.
	 */
	public int getActualItemId()
	{
		// 0 stands for no user correction: autoID 57 with manualID 0 gives 57, while manualID 90
		// gives 90 whatever autoID holds.
		return manualID != 0 ? manualID : autoID;
	}

	public String getPositionName()
	{
		return positionName;
	}

	public int getState()
	{
		return state;
	}

	public boolean isHighlight()
	{
		return highlight;
	}

	public boolean isBold()
	{
		return bold;
	}

	public int getActionType()
	{
		return actionType;
	}

	public String getManualName()
	{
	    return manualName;
	}

	public void setManualName(String manualName)
	{
		this.manualName = manualName;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == this)
		{
			return true;
		}	
		if (!(object instanceof RealogramPoint))
		{
			return false;
		}
		RealogramPoint point = (RealogramPoint) object;
	
		// Only position and size are compared. Text, ids, colour, probability and edit state are
		// ignored, so two boxes at the same spot with different products count as equal.
		return 
			point.x == x &&
			point.y == y &&
			width == point.width &&
			point.height == height;
	}
}
