/*
 * Holds an object id, an optional replacement id and a sort position, plus a repeat count that is
 * set separately after construction.
 */
package ru.pelraro.android.optimum.logic.perfectstore;

import ru.pelraro.android.optimum.common.token.ObjId;

public class PSItemSort {

	private ObjId _objId;
	private ObjId _objIdReplacement = null;
	private int _sort;
	/**
	 * Stays 0 until setRepeat is called.
	 */
	private int _repeat;

	public PSItemSort(ObjId objId, ObjId objIdReplacement, int sort) {
		_objId = objId;
		_objIdReplacement = objIdReplacement;
		_sort = sort;
	}

	public ObjId getObjId() {
		return _objId;
	}

	public ObjId getObjIdReplacement() {
		return _objIdReplacement;
	}

	public int getSort() {
		return _sort;
	}
	
	public void setRepeat(int count){
		_repeat = count;
	}
	
	public int getRepeat(){
		return _repeat;
	}

}
