/*
 * Holds one named string property for a list row. Flags cover editability, icon display, password
 * masking, auto-linking and validity, and an optional BusinessLogicException class can be
 * attached. Every shorter constructor chains to the full one, which defaults password and
 * auto-link to false, validity to true and the exception class to null. Only setValue notifies the
 * registered IChangeListener; the other setters do not.
 */
package ru.pelraro.android.optimum.common;

import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.ui.listitems.Item;

/**
 * List item holding a named property value.
 */
public class PropertiesItem implements Item, IValue {
	
	private String _name;
	private String _value;
	private boolean _isEditable;

	
	private boolean _isIconic;

	private boolean _isPassword = false;
	private boolean _autoLinked = false;
	
	private boolean _isValid = true;
	
	/**
	 * Exception class tied to this property, or null when none is given.
	 */
	private Class<? extends BusinessLogicException> _exceptionClass = null;

	public PropertiesItem(final String name, final String value, 
			final boolean isEditable, final boolean isIconic, final boolean isPasswrod, final boolean аutoLinked,
			final boolean isValid, final Class<? extends BusinessLogicException> exception) {
		_name = name;
		_value = value;
		_isEditable = isEditable;
		_isIconic = isIconic;
		_isPassword = isPasswrod;
		_autoLinked = аutoLinked;
		
		_isValid = isValid;
		_exceptionClass = exception;
	}

	/**
	 * Creates an item with an empty name and value that is not editable. Because isIconVisible
	 * also needs editability, the icon stays hidden until setEditable(true) is called.
	 */
	public PropertiesItem(final boolean isIconic) {
		this("", "", false, isIconic, false, false);
	}

	public PropertiesItem(final String name, final String value, 
			final boolean isEditable, final boolean isIconic) {
		this(name, value, isEditable, isIconic, false, false);
	}

	public PropertiesItem(final String name, final String value, 
			final boolean isEditable, final boolean isIconic, 
			final Class<? extends BusinessLogicException> exception) {
		this(name, value, isEditable, isIconic, false, false, exception);
	}
	
	public PropertiesItem(final String name, final String value, 
			final boolean isEditable, final boolean isIconic, 
			final boolean isPasswrod, final boolean аutoLinked,
			final Class<? extends BusinessLogicException> exception) {
				this(name, value, isEditable, isIconic, isPasswrod, аutoLinked, true, exception);
	}

	public PropertiesItem(final String name, final String value, 
			final boolean isEditable, final boolean isIconic, 
			final boolean isPasswrod, final boolean аutoLinked) {
		this(name, value, isEditable, isIconic, isPasswrod, аutoLinked, true, null);
	}
	
	public PropertiesItem(final String name, final String value) {
		this(name, value, false);
	}

	public PropertiesItem(final String name, final String value,	
			final boolean isEditable) {
		this(name, value, isEditable, false, false, false);
	}

	@Override
	public final String name() 
	{
		return _name;
	}
	
	public final void setName(final String value) 
	{
		_name = value;
	}	
	
	public final String getValue() 
	{
		return _value;
	}
	
	public interface IChangeListener {
		void OnChanged(PropertiesItem item);
	}
	
	/**
	 * Only one listener is kept: setting another replaces it, and null stops notifications.
	 */
	private IChangeListener _listener = null;
	public void setValue (final String newValue) {
		// The value is stored before the listener is called, so the listener sees the new value
		// through getValue. The listener is called even when the value has not changed.
		_value = newValue;
		if (_listener != null)
			_listener.OnChanged(this);
	}
	
	public final void setEditable(final boolean value) 
	{
		_isEditable = value;

	}

	public final boolean isEditable() 
	{
		return _isEditable;
	}

	/**
	 * Both flags are required; for example, an iconic but read-only item shows no icon.
	 */
	public boolean isIconVisible() {
		return _isIconic && _isEditable;
	}

	public int iconId() {

		return android.R.drawable.ic_menu_more;
	}
	
	@Override
	public int id() {
		// Every instance reports -1, so ids do not tell items apart.
		return -1;
	}

	public boolean isPassword() {
		return _isPassword;
	}
	public boolean isAutoLinked() {
		return _autoLinked;
	}
	
	public void setOnChangeListener(final IChangeListener listener) {
		_listener = listener;
	}
	
	public boolean isValid() {
		return _isValid;
	}

	public void setValid(final boolean isValid) {
		_isValid = isValid;
	}
	
	public Class<? extends BusinessLogicException> getExceptionClass() {
		return _exceptionClass;
	}
}
