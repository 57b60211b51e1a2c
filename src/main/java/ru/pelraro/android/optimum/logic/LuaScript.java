/*
 * Holds a script and its event name, as stored in table DS_MobileScripts, or as given directly.
 */
package ru.pelraro.android.optimum.logic;

import java.io.UnsupportedEncodingException;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_MobileScripts")
public class LuaScript {
	@DatabaseField(name = "Event")
	private String _event = null;
	@DatabaseField(name = "Script")
	private byte[] _data = null;
	private String _script = null;
	
	public LuaScript(){
		
	}

	public LuaScript(String event, String script){
		_event = event;
		_script = script;		
	}
	
	public String getEvent(){
		return _event;
	}
	
	public String getScript() {
		// Stored bytes are decoded as UTF-16LE on first request and then dropped, so decoding
		// happens once.
		if(_script == null && _data != null){
			try {
				_script = new String(_data, "UTF-16le");
				_data = null;
			} catch (UnsupportedEncodingException e) {
			}
		}
		// If there are no bytes or decoding fails, an empty string is cached and returned instead
		// of null.
		if(_script == null)
			_script = new String();	
		return _script;
	}
}
