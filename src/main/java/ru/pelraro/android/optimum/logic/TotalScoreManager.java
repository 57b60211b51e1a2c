/*
 * Keeps a running total of one integer attribute across the items of a merchandising document. As
 * the document reports item changes and removals, the manager caches each item's score by ObjId,
 * rewrites the document's total-score attribute and notifies an optional listener.
 * setOnTotalScoreListener may be called at any time; a null listener only skips the notification.
 */
package ru.pelraro.android.optimum.logic;

import java.util.HashMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TotalScoreManager implements Merchandising.MerchItemsListener
{
	// region Fields
	HashMap<ObjId, Integer> _values;
	/**
	 * Id of the attribute read from each item's attribute collection as its score.
	 */
	int _attrID;
	
	private Listener _listener;
	// endregion

	// region Construction
	public TotalScoreManager(int attrID)
	{
		_attrID = attrID;
		_values = new HashMap<ObjId, Integer>();
	}
	// endregion
	
	// region MerchItemsListener
	@Override
	public void onChange(Document sender, ObjAttributeKey attrKey, AttributeValue attrValue)
	{
		// An item already cached is not reloaded, and the total is not recalculated for it.
		if (_values.containsKey(attrKey.getObjId()))
			return;
		
		ObjId objId = attrKey.getObjId();
		EntityAttributesCollection atts = PersistentFacade.getInstance().get(EntityAttributesCollection.class, objId);
		
		AttributeValue score = atts.getFirstValue(_attrID);
		// Items without the score attribute add nothing to the map, but the total is still
		// rewritten.
		if (score != null)
			_values.put(objId, Integer.valueOf(score.getInteger()));
			
		calcTotal(sender);
	}

	@Override
	public void onRemove(Document sender, ObjAttributeKey attrKey)
	{
		// Removing an unknown item leaves the map as it is; the total is recomputed either way.
		_values.remove(attrKey.getObjId());
		calcTotal(sender);
	}
	// endregion
	
	// region Privates
	
	private void calcTotal(Document doc)
	{
		// Sums every cached score, e.g. 3 and 5 give 8; an empty map writes 0.
		int total = 0;
		for (int i : _values.values())
			total += i;

		doc.getAttributes().setValue(new AttributeKey(Attributes.ID.ATTR_TOTAL_SCORE), new AttributeValue(total));
		if (_listener != null)
			_listener.onTotalScoreChanged(total);
	}
	
	// endregion

	public void setOnTotalScoreListener(Listener listener)
	{
		_listener = listener;
	}
	
	public interface Listener
	{
		public void onTotalScoreChanged(int value);
	}
}
