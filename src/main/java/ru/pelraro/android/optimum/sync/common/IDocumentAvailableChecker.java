package ru.pelraro.android.optimum.sync.common;

public interface IDocumentAvailableChecker {

	/**
	 * Tells whether the document with this type and id may be sent.
	 */
	boolean canSendDocument(int type, int id);
}
