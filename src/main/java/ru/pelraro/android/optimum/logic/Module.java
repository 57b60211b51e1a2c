/*
 * Row of the Modules table holding a module's ID, name, sort order and access mode; mode 0
 * (MODE_ONLY_VIEW) makes it read-only, and toString returns the name so the module prints as its
 * name.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "Modules")
public class Module {

	@DatabaseField(name = "ModuleId")
	private int _id;
	@DatabaseField(name = "Name")
	private String _name;
	@DatabaseField(name = "Sort")
	private int _sort;
	
	@DatabaseField(name = "Mode")
	private int _mode; 
	
	public static final int MODE_ONLY_VIEW  = 0;

	public int id() {
		return _id;
	}

	public String name() {
		return _name;
	}

	@Override
	public String toString() {
		return name();
	}

	public boolean isReadOnly() {
		return _mode == MODE_ONLY_VIEW;
	}

}
