/*
 * Read-only value describing a previous document: its Document.ID, node number, display name and
 * persistent flag, exposed through IValue with the node number as id and the name as both name and
 * toString text.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.logic.docs.Document;

public class PrevDocInfo implements IValue {

	public PrevDocInfo(boolean persistent, Document.ID docId, int nodeNumber, String name)
	{
		this.persistent = persistent;
		this.docId = docId;
		this.nodeNumber = nodeNumber;
		this.name = name;
	}
	
	public int id() {
		return nodeNumber;
	}

	public String name() {
		return name;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public Document.ID getDocID() {
		return docId;
	}

	private Document.ID docId;
	private int nodeNumber;
	private String name;
	private boolean persistent = false;

	public String toString()
	{
		return name();
	}
}
