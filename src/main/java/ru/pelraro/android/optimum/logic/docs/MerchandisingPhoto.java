/*
 * A merchandising document whose content is its attachments. It counts as empty when it has none,
 * its samples carry a sample-document attribute, and it never reports changes for realogram or
 * planogram types.
 */
package ru.pelraro.android.optimum.logic.docs;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class MerchandisingPhoto extends BaseMerchandising {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean isEmpty() {
        // Only attachments count here; attribute values do not make the document non-empty.
        return getAttachments().size() == 0;
    }
    
    @Override
    public MerchandisingPhoto sample(Person currPerson, Person currClient) {
        // The cast depends on the base sample returning an instance of this class.
        MerchandisingPhoto photo = (MerchandisingPhoto) super.sample(currPerson, currClient);
        // The sample-document flag is keyed by the ownerDistId of the source document, not of the
        // copy.
        photo.getAttributes().setValue(new AttributeKey(
        		Attributes.ID.ATTR_SAMPLE_DOC, getId().ownerDistId()),
        		new AttributeValue(true));
        return photo;
    }
    
    @Override
    public boolean isChanged() {
    	// These two types always report unchanged, whatever has been edited.
    	if (type().isRealogram() || type().isPlanogram()) {
    		return false;
    	} else {
    		return super.isChanged();
    	}
    }
    
    @Override
    public boolean isMerchandisingPhoto() {
        return true;
    }
}
