/*
 * Validates merchandising values against per-object attribute conditions. The instance check walks
 * every attribute-object pair of the document and hands each to the static check. The static check
 * loads the attribute definition through PersistentFacade and lets AttrConditions test the numeric
 * value, so a failing condition surfaces as its BusinessLogicException.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttrConditions;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;

public class AttrConditionConstraint implements IConstraint {

	@Override
	public void check(Document doc) throws BusinessLogicException {
    for (Map.Entry<ObjAttributeKey, AttributeValue> analysis : ((Merchandising) doc).getItems()) {
      final ObjAttributeKey pdk = analysis.getKey();
      check(pdk, analysis.getValue());
    }
	}
	
	/**
	 * Being static, it can validate one key and value without a document.
	 */
	public static void check(ObjAttributeKey pdk, AttributeValue value) throws BusinessLogicException {
    ObjId objId = pdk.getObjId(); 
	  final PersistentFacade pf = PersistentFacade.getInstance();
    Attribute attr = pf.get(Attribute.class, pdk.getAttrId()); 
    // The value is read as a double for every type, including types the switch then ignores.
    double doubleValue = value.getDouble();
    
    // conditions apply only to attribute types 8 and 2
    switch (attr.getType()) {
    case 8:
    case 2:
      new AttrConditions(attr, objId).check(doubleValue);
      break;
    }
	}
}
