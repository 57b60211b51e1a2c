/*
 * Tells whether an action number is listed in one attribute's values, taken from the document
 * type, or from the agent only when the type returns no list at all (null, not empty).
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.util.List;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;

public class RecognitionAutomate {
	private static final int ATTR_ID = 16000177;

	public static boolean isAutomateAction(DocumentType docType, int action) {
		List<AttributeValue> actions = docType.attributes().valuesOf(ATTR_ID);
		if (actions == null) {
			actions = Persons.getAgent().attributes().valuesOf(ATTR_ID);
		}
		return CollectionUtil.isExists(actions, action);
	}
}
