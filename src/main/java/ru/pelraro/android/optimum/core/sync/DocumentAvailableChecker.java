/*
 * Decides whether a document may be sent during sync by checking it against the documents open in
 * the current session. A document is held back in three cases: it is itself in the session, an
 * open recognition links it as a child, or the realogram edit attribute is 2 and it is a
 * correction child of the recognition behind an open realogram. With no session manager, every
 * document may be sent.
 */
package ru.pelraro.android.optimum.core.sync;

import java.util.HashSet;

import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentAvailableChecker
{
	public boolean canSendDocument(Document.ID docId)
	{
		
		SessionManager sessionManager = Services.getSessionManager();
		if (sessionManager == null)
			return true;

		for (Document doc : sessionManager)
		{
			if (doc.getId().equals(docId))
				return false;
		}

		// The session's isScriptSupported value is passed on as ignoreScriptId to the recognition
		// parent and child lookups.
		if (!checkRecognition(sessionManager, docId, sessionManager.isScriptSupported()))
			return false;
		
		return true;
	}

	private boolean checkRecognition(SessionManager sessionManager, Document.ID docId, boolean ignoreScriptId)
	{
		for (Document doc : sessionManager)
		{
			if (doc.type().isRecognition())
			{
				Recognition rec = (Recognition)doc;

				if (rec.getLinks().findChild(docId) != null)
				{
					return false;
				}
			}
		}

		// Only attribute value 2 turns on this extra scan; any other value skips it.
		if (Persons.getAgentAttributeInteger(Attributes.ID.ATTR_REALOGRAM_EDIT) == 2)
		{
			// Fetched once before the loop and reused for every realogram.
			HashSet<Integer> correctionTypes = RecognitionCoreHelper.getCorrectionDocTypes();
			for (Document doc : sessionManager)
			{
				if (doc.type().isRealogram())
				{
					Document.ID recognId = RecognitionCoreHelper.getParentRecognitionDocId(doc.getId(), ignoreScriptId);
					if (recognId != null)
					{
						if (RecognitionHelper.getRecognitionChilds(recognId, correctionTypes, ignoreScriptId).contains(docId))
							return false;
					}
				}
			}
		}

		return true;
	}
}
