/*
 * Person condition that passes when the document's agent has an id equal to the stored object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;

public class AgentEquality extends PersonEquality {
	
	public static final int TYPE_ID = 2830003;

	@Override
	protected Person person(Document doc) {
		return doc.getAgent();
	}

}
