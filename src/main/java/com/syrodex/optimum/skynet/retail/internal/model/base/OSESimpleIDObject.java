/*
 * Adds a text label read from the cursor's column 1 and uses it as the object's string form.
 */
package com.syrodex.optimum.skynet.retail.internal.model.base;

import android.database.Cursor;

import com.syrodex.optimum.skynet.retail.model.base.OSEIDObject;

public abstract class OSESimpleIDObject extends OSEIDObject
{
	protected String label;
	
	protected OSESimpleIDObject(Cursor c) {
		super(c); label = c.getString(1);
	}
	@Override
	public String toString() {
		return label;
	}
}
