/*
 * Plain ArrayList of ObjId values that adds only a named type and a serial version.
 */
package ru.pelraro.android.optimum.common;

import java.util.ArrayList;
import ru.pelraro.android.optimum.common.token.ObjId;

public class ObjIdArray extends ArrayList<ObjId> {
	
	private static final long serialVersionUID = -8920095433985590823L;
	
	public ObjIdArray() {
		super();
	}	
}
