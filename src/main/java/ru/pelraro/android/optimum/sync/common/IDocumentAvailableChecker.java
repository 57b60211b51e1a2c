package ru.pelraro.android.optimum.sync.common;

public interface IDocumentAvailableChecker {

	/**
	 * Tells whether the document with this id and master id may be sent.
	 */
	boolean canSendDocument(int id, int masterFid);
}
