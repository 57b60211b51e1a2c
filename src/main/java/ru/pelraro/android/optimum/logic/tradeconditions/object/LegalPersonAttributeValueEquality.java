/*
 * Attribute-value condition over the attributes of the document's juridical person, matching the
 * configured attribute against the stored object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;

public class LegalPersonAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830004;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		// When the document has no juridical person, the null collection makes the inherited check
		// return false instead of throwing.
		Person person = doc.getJuridicalPerson(); 
		return person != null ? person.attributes() : null;
	}

}
