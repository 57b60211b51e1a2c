/*
 * Adds up, for each attached document, the seconds of active editing and stores the total in a
 * document attribute. attachDocument records a monotonic timestamp and subscribes to the
 * document's change events. Each event calls activeTouch, which measures the gap since the
 * previous event, moves the timestamp forward, and adds the gap unless it exceeds the idle limit.
 * Counting happens only after OnDatabaseLoaded has read a positive limit and attribute 1410; until
 * then attachDocument does nothing. One lazily created instance holds the shared map of
 * timestamps.
 */
package ru.pelraro.android.optimum.logic;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.database.IDatabaseLoadedListener;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Counts time of active working with document.
 * 
 */
public class ActiveEditTimeCounter implements IDatabaseLoadedListener, 
	ItemsDocument.PropertyChangeListener, ItemsDocument.ItemsListener, ItemsDocument.DiscountTouchListener, 
	Merchandising.MerchItemsListener {
	private static final String TAG = "EditTime";

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ActiveEditTimeCounter _instance;
	/**
	 * Time of the last event for each attached document, in SystemClock.elapsedRealtime
	 * milliseconds; activeTouch ignores documents that are not in this map.
	 */
	private HashMap<Document, Long> _timers;
	/**
	 * Attribute with id 1410 whose value holds the accumulated seconds; null disables counting.
	 */
	private Attribute _activeTimeAttribute;
	/**
	 * Longest gap in seconds that still counts as active work; zero or less disables counting.
	 */
	private int _limitInSec;

	/**
	 * @return ActiveEditTimeCounter singleton instance
	 */
	public static ActiveEditTimeCounter getInstance() {
		if (_instance == null)
			_instance = new ActiveEditTimeCounter();
		return _instance;
	}
	
	private ActiveEditTimeCounter() {
		_timers = new HashMap<Document, Long>();
	}
	
	// IDatabaseLoadedListener
	@Override
	public void OnDatabaseLoaded(SQLiteDatabase db) {
		// A null database leaves the previously loaded limit and attribute unchanged.
		if (db != null) {
			_limitInSec = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_MAX_ALLOWED_IDLE_INTERVAL);
			_activeTimeAttribute = PersistentFacade.getInstance().get(Attribute.class, 1410);
		}
	}

	private final boolean isEnabled() {
		return _limitInSec > 0 && _activeTimeAttribute != null;
	}
	
	/**
	 * Adds document into internal list for counting time.
	 * and subscribes to document change events.
	 * @param doc - document to start counting.
	 */
	public void attachDocument(Document doc) {
		if (isEnabled()) {
			// elapsedRealtime keeps increasing even if the user changes the wall clock, so gaps
			// never come out negative.
			Long now = SystemClock.elapsedRealtime();
			// Attaching an already attached document restarts its timer from now.
			_timers.put(doc, now);
			
			doc.addListener(this);
			if (doc instanceof ItemsDocument) {
				ItemsDocument itemsDoc = (ItemsDocument)doc; 
				itemsDoc.addItemsListener(this);
				itemsDoc.addMerchItemsListener(this);
				itemsDoc.addDiscountTouchListener(this);
			}
			if (doc instanceof Merchandising) {
				Merchandising merchDoc = (Merchandising)doc; 
				merchDoc.addMerchItemsListener(this);
			}
		}
	}

	/**
	 * Removes document from internal list and unsubscribes from 
	 * document events. 
	 * @param doc - document to stop counting.
	 */
	public void detachDocument(Document doc) {
		// Runs even when counting is disabled, so listeners added earlier are still removed.
		_timers.remove(doc);

		doc.removeListener(this);
		if (doc instanceof ItemsDocument) {
			ItemsDocument itemsDoc = (ItemsDocument)doc; 
			itemsDoc.removeItemsListener(this);
			itemsDoc.removeMerchItemsListener(this);
			itemsDoc.removeDiscountTouchListener(this);
		}
		if (doc instanceof Merchandising) {
			Merchandising merchDoc = (Merchandising)doc; 
			merchDoc.removeMerchItemsListener(this);
		}
	}

	/**
	 * Forgets all documents, time counting will not be performed.
	 */
	public void clear() {
		// Only the timestamps are dropped; listeners stay subscribed, but activeTouch then returns
		// early because it finds no timestamp.
		_timers.clear();
	}

	private void activeTouch(Document doc) {
		if (!isEnabled())
			return;
		
		Long last = _timers.get(doc);
		if (last == null)
			return;

		long now = SystemClock.elapsedRealtime();
		// Integer division drops the partial second, e.g. last=10000 and now=73500 gives 63.
		int delta = (int) ((now - last) / 1000);
		
		// The timestamp moves forward before the limit check, so an idle gap is dropped entirely
		// instead of being added to the next delta.
		_timers.put(doc, now);
		// With a limit of 60, a 63-second gap adds nothing, and the next event is measured from
		// now.
		if (delta > _limitInSec) {
			return;
		}

		// If the document has no value for the attribute yet, counting starts from 0.
		AttributeKey key = null;
		int value = 0;
		// Reuse the existing key if the document already has the attribute.
		Iterator<Map.Entry<AttributeKey, AttributeValue>> iter = doc
				.getAttributes().valuesOf(_activeTimeAttribute);

		if (iter.hasNext()) {
			Map.Entry<AttributeKey, AttributeValue> entry = iter.next();
			key = entry.getKey();
			value = entry.getValue().getInteger();
		}

		// Builds a new key with record id 0 when the document had no entry to reuse.
		if (key == null) {
			key = new AttributeKey(Attributes.ID.ATTR_SUM_DOCUMENT_ACTIVE_EDITING_TIME);
		}

		// Example: a stored value of 120 plus a delta of 63 is written back as 183.
		doc.getAttributes().setValue(key,
				new AttributeValue(value + delta));
	}

	private void log(String message) {
		Logger.debug(TAG, message);
	}

	@Override
	public void onChangeJuridicalPerson(Document doc, Person p) {
		activeTouch(doc);
	}

	@Override
	public void onChangeAttribute(Document doc, AttributeKey key, AttributeValue value) {
		// Changes to the counter's own attribute are skipped, so writing the total does not count
		// as editing.
		if (key.getAttrId() != Attributes.ID.ATTR_SUM_DOCUMENT_ACTIVE_EDITING_TIME)
			activeTouch(doc);
	}

	@Override
	public void onChangeOwnFirm(Document doc, Person ownFirm) {
		activeTouch(doc);
	}

	@Override
	public void onChangeComment(Document doc, String newComment) {
		activeTouch(doc);
	}

	@Override
	public void onChangePayment(ItemsDocument doc, int newPayment) {
		activeTouch(doc);
	}

	@Override
	public void onChangePriceList(ItemsDocument doc, int newPriceList) {
		activeTouch(doc);
	}

	@Override
	public void onChangeStore(ItemsDocument doc, int newStore) {
		activeTouch(doc);
	}

	@Override
	public void onChangeState(Document doc, int oldState, int newState) {
		// State 4 resets an existing total to 0 without touching the timer; states 7 and 2 count
		// as activity; any other state is ignored.
		if (newState == 4) {
			Iterator<Map.Entry<AttributeKey, AttributeValue>> iter = doc
					.getAttributes().valuesOf(_activeTimeAttribute);
			if (iter.hasNext()) {
				Map.Entry<AttributeKey, AttributeValue> entry = iter.next();
				AttributeKey key = entry.getKey();
				doc.getAttributes().setValue(key,
						new AttributeValue(0));
			}
		} else if (newState == 7) {
			activeTouch(doc);
		} else if (newState == 2) {
			activeTouch(doc);
		}
	}

	@Override
	public void onChangeShippingDate(ItemsDocument sheet, Date newDate) {
		activeTouch(sheet);
	}

	@Override
	public void onChangeShippingDateEnd(ItemsDocument sheet, Date newDate) {
		activeTouch(sheet);
	}
	
	@Override
	public void onChange(ItemsDocument sheet, DocumentItem item) {
		activeTouch(sheet);
	}

	@Override
	public void onRemove(ItemsDocument sheet, DocumentItem item) {
		activeTouch(sheet);
	}

	@Override
	public void onClean(ItemsDocument sheet) {
		activeTouch(sheet);
	}

	@Override
	public void onChange(Document doc, ObjAttributeKey key, AttributeValue value) {
		activeTouch(doc);
	}

	@Override
	public void onRemove(Document doc, ObjAttributeKey key) {
		activeTouch(doc);
	}

	@Override
	public void onTouchItemDiscount(ItemsDocument doc) {
		activeTouch(doc);
	}
}
