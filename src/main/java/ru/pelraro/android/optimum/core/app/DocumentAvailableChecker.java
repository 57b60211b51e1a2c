/*
 * Turns the synchronisation's plain document id and master fid into a Document.ID and lets the
 * core sync checker decide whether that document may be sent.
 */
package ru.pelraro.android.optimum.core.app;

import java.io.Serializable;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.sync.common.IDocumentAvailableChecker;

/**
 * Lets the synchronisation send a document only when it is not open in the current session
 * (core.sync.DocumentAvailableChecker decides).
 */
public class DocumentAvailableChecker implements IDocumentAvailableChecker, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean canSendDocument(int id, int masterFid) {
		// A new checker is built on every call, so this class holds no state and its serial form
		// has no fields.
		return new ru.pelraro.android.optimum.core.sync.DocumentAvailableChecker()
				.canSendDocument(new Document.ID(id, masterFid));
	}
}
