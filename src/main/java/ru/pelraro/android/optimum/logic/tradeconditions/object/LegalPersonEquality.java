/*
 * Person condition that passes when the document has a juridical person and that person's id
 * equals the stored object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;

public class LegalPersonEquality extends PersonEquality {
	
	public static final int TYPE_ID = 2830004;
	
	@Override
	protected final Person person(Document doc) {
		return doc.getJuridicalPerson();
	}

}
