package ru.pelraro.android.optimum.persistent;

import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;

/**
 * Управляемый через методы класс
 */
final class MethodDataBinder extends DataBinder {
	
	/**
	 * Invoked with the target object to write a value read from the database; stays null when the
	 * field has no setter, and then assignValue does nothing.
	 */
	private Method _setter;
	/**
	 * Read to bind the field into a prepared statement; stays null when the field has no getter,
	 * and then doObtain binds nothing.
	 */
	private Method _getter;
	
	/**
	 * 
	 * @param name имя управляемого поля
	 * @param type тип данных управляеиого поля в базе
	 */
	MethodDataBinder(String name, Class<?> type){
		super(name, type);
	}
	
	final void setSetter (Method setter){
		_setter = setter;
	}
	
	final void setGetter (Method getter){
		_getter = getter;
	}
	
	@Override
	public Class<?> type() {
		return this.dbType();
	}
	
	@Override
	public final void assignValue (Object object, Object value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		if (_setter != null) {
			// setAccessible lets non-public accessor methods be called through reflection.
			_setter.setAccessible(true);
			_setter.invoke(object, value);
		}
	}
	
	@Override
	final void doObtain (int columnIndex, SQLiteStatement db, Object object) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		if (_getter != null){
			_getter.setAccessible(true);
			setValue(db, columnIndex, _getter.invoke(object));
		}
	}
	/**
	 * Устанавливает значение параметра запроса
	 * @param db подготовленный запрос
	 * @param index номер параметра запроса
	 * @param value устанавливаемое значение
	 */
	private Object setValue(SQLiteStatement db, int index, Object value){
		// Dispatch is on the declared database type, not on the runtime class of the value; a null
		// value is bound as NULL, and a mismatched type fails on the cast.
		if (value == null && (dbType() == Integer.class || dbType() == Double.class
				|| dbType() == String.class || dbType() == Date.class)){
			db.bindNull(index);
		}

		else if (dbType() == Integer.class){
			db.bindLong(index, ((Integer) value).intValue());
		}

		else if (dbType() == Double.class){
			db.bindDouble(index, ((Double)value).doubleValue());
		}

		else if (dbType() == String.class){
			db.bindString(index, ((String)value));
		}

		else if (dbType() == Date.class){
			// Dates are stored as a double produced by DateUtil.to, so the column is bound as a
			// real value.
			db.bindDouble(index, DateUtil.to((Date) value));
		}else
			throw new InvalidParameterException(dbType().getName());

		// The return value is always null; callers get nothing from it.
		return null;
	}
	
	@Override
	public String toString(){
		StringBuilder sBil = new StringBuilder();
		if (_setter != null){
			sBil.append(_setter.getName());
		}
		if (_getter != null){
			if (sBil.length() > 0){
				sBil.append(" - ");
			}
			sBil.append(_getter.getName());
		}
		
		return sBil.toString();
	}

}
