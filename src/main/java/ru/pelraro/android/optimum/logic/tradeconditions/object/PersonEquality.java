/*
 * Package-private base for conditions that pick one person from a document through person(doc) and
 * pass when that person exists and has the stored object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;

abstract class PersonEquality extends ObjectEquality {
	
	protected abstract Person person(Document doc);
	
	@Override
	public final boolean check(Document doc, DocumentItem item) {
		Person person = person(doc);
		// A null person, such as a missing client or owner, gives false instead of a
		// NullPointerException.
		return person != null && person.id() == _objectId;
	}
}
