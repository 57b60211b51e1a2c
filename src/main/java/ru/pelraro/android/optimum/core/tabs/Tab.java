/*
 * Holds one tab's type, title and access flags, and resolves its display title and icon from the
 * type's resources through the context when needed.
 */
package ru.pelraro.android.optimum.core.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Данные зависящие от конкретной вкладки: доступна ли она пользователю и есть ли к
 * ней доступ на редактирование.
 */
public class Tab
{
	private TabType _type = null;
	private String _title = null;
	private boolean _isEditable = false;
	private boolean _isVisible = false;
	private Context _context = null;
	
	public Tab(Context context, TabType type, String title, boolean isEditable, boolean isVisible)
	{
		_type = type;
		_title = title;
		_isEditable = isEditable;
		_isVisible = isVisible;
		_context = context;
	}
	
	/**
	 * Creates a tab that is neither editable nor visible until the setters change it.
	 */
	public Tab(Context context, TabType type, String title)
	{
		this(context, type, title, false, false);
	}
	
	public boolean isEditable()
	{
		return _isEditable;
	}
	
	public void setEditable(boolean editable)
	{
		_isEditable = editable;
	}
	
	public boolean isVisible()
	{
		return _isVisible;
	}
	
	public void setVisibility(boolean visible)
	{
		_isVisible = visible;
	}
	
	public void setTitle(String title)
	{
		_title = title;
	}
	
	public String getTitle()
	{
		// A null title falls back to the type's string resource, so setting the title to null
		// restores the default.
		return _title == null ? _context.getString(_type.getTitleResourceId()) : _title; 
	}
	
	public TabType getType()
	{
		return _type;
	}
	
	public Drawable getIcon()
	{
		// A resource id of zero or less means the tab has no icon, and null is returned.
		if (_type.getIconResourceId() > 0)
			return _context.getResources().getDrawable(_type.getIconResourceId());
		
		return null;
	}
}
