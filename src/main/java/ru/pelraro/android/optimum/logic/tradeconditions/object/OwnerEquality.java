/*
 * Person condition on the owner of the document's client. With no client, or with no owner, the
 * person is null and the final check in the base class returns false.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;

public class OwnerEquality extends PersonEquality {
	
	public static final int TYPE_ID = 2830002;

	@Override
	protected final Person person(Document doc) {
		if (doc.getClient() == null) {
			return null;
		}
		return doc.getClient().getOwner();
	}

}
