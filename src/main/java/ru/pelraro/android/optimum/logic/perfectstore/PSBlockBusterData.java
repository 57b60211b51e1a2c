/*
 * Holds a merchandising document together with three integer ids (guid, group and attribute). The
 * fields are package-visible and are set only by the constructor.
 */
package ru.pelraro.android.optimum.logic.perfectstore;

import ru.pelraro.android.optimum.logic.docs.Merchandising;

public class PSBlockBusterData {
	Merchandising doc;
	int guid;
	int groupId;
	int attrId;
	
	public PSBlockBusterData(Merchandising doc, int guid, int groupId, int attrId) {
		this.doc = doc;
		this.guid = guid;
		this.groupId = groupId;
		this.attrId = attrId;
	}
}
