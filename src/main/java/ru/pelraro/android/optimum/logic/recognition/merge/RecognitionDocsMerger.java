/*
 * Fills a follower Merchandising document with values taken from recognition results, using the
 * per-type field mappings. mergeAllChilds builds one SQL UNION ALL over all mappings, ordered by
 * orDate. It then removes the values that were changed automatically before and re-applies rows
 * through RecognitionMergeAssignValue. After that it runs the aggregation step and finally
 * processPacks, which makes a second union for pack data. Two QueryMapper subclasses run their
 * query as soon as they are constructed and collect rows for the merger to apply. One
 * RecognitionMergeAssignValue is shared by all steps and keeps the change counters.
 */
package ru.pelraro.android.optimum.logic.recognition.merge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionFieldsMappings;
import ru.pelraro.android.optimum.logic.recognition.autofill.MerFieldAutofillManager;
import ru.pelraro.android.optimum.logic.util.DebugHelper;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RecognitionDocsMerger {

	private final static String TAG = "RecognitionDocsMerger";		
	
	/**
	 * Read once per merger from the agent attribute, with 1 as the default when it is unset, and
	 * passed on to every value keeper.
	 */
	private final int updateMode;
	private final boolean autoSave;
	private final ProductsTree tree;

	/**
	 * When autoSave is true, every generated query uses the "temp_" table prefix; otherwise it
	 * uses the main tables.
	 */
	public RecognitionDocsMerger(boolean autoSave) {
		this.autoSave = autoSave;
		this.updateMode = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_AUTOMATICALLY_UPDATE_DOC_ITEMS, 1);
		this.tree = Products.getProductHierarchy();
	}

	/**
	 * Returns false when the document type has no mappings or no query text could be built.
	 * Otherwise it returns true only if the merge, aggregation or pack step reported at least one
	 * changed value.
	 */
	public boolean mergeAllChilds(Merchandising merReal) {
		RecognitionMergeAssignValue valueKeeper = new RecognitionMergeAssignValue(
				merReal, tree, updateMode);
		
		// get merge data
		ArrayList<RecognitionFieldsMappings> mergeMap =
				PersistentFacade.getInstance().getCollection(
						RecognitionFieldsMappings.class,
						RecognitionDbOperations.getMergeMappings(merReal.getType()));
		
		// check merge data
		if (mergeMap == null || mergeMap.isEmpty()) {
			Logger.error(TAG, "No field mappings found for docType "
					+ merReal.getType());
			return false;
		}
		
		// prepare tables prefix for autosave
		final String tt = autoSave ? "temp_" : "";
		
		// prepare query
		final StringBuilder sortedFacingsQuery = new StringBuilder();
		// Each mapping adds one SELECT, and UNION ALL keeps duplicate rows, so two mappings that
		// target the same field each add their own rows.
		for (RecognitionFieldsMappings map : mergeMap) {
			
			// append union to query
			if (sortedFacingsQuery.length() != 0) {
				sortedFacingsQuery.append("\nUNION ALL\n");
			}
			
			// append mapping query
			sortedFacingsQuery.append(
					generateMappingMergeQuery(merReal, tt, map));
		}
		
		// The mapping list is known to be non-empty here, so this only triggers when every
		// generated subquery is an empty string.
		if (sortedFacingsQuery.length() == 0) {
			Logger.error(TAG, "Merging SQL query is empty for docType "
					+ merReal.getType());
			return false;
		}
		// On a compound SELECT, ORDER BY sorts the whole combined result, so each subquery has to
		// output an orDate column.
		sortedFacingsQuery.append("ORDER BY orDate ASC\n");

		if (DebugHelper.showNoisyLogs()) {
			Logger.info(TAG, "MergeAll SQL: " + sortedFacingsQuery);
		}

		// The text is copied out before setLength(0) clears the builder, so both the merge mapper
		// and the aggregation step use the same query.
		final String sortedFacings = sortedFacingsQuery.toString();
		
		sortedFacingsQuery.setLength(0);
		final MerchendisingItemsCollection merItems = merReal.getMerch();

		// drop automatically changed values before merging
		ArrayList<ObjAttributeKey> remKeys = new ArrayList<ObjAttributeKey>();

		// Keys are collected first and removed in a second loop, so the collection is not changed
		// while it is being iterated.
		for (Map.Entry<ObjAttributeKey, AttributeValue> e : merItems) {
			if (!e.getKey().isAutoChange()) {
				continue;
			}
			remKeys.add(e.getKey());
		}

		for (ObjAttributeKey key : remKeys) {
			merItems.remove(key);
		}

		// process simple merging
		MergedValuesMapper mapper = new MergedValuesMapper(valueKeeper, sortedFacings);
		// Rows arrive in ascending orDate, so for the same key the newer rows are passed to
		// setValue after the older ones.
		for (Pair<ObjAttributeKey, AttributeValue> entry : mapper) {
			valueKeeper.setValue(merItems, entry.first, entry.second, true);
		}
		
		// The counters are read and then reset, so the value read after aggregation counts only
		// what aggregation changed.
		int changed = valueKeeper.getChanged();
		Logger.info(TAG, valueKeeper.logResults("Merged"));
		valueKeeper.resetCounters();
		
		// process aggregations
		RecognitionAggregation.processAggregation(valueKeeper, sortedFacings);
		
		changed += valueKeeper.getChanged();
		
		// process packs
		processPacks(valueKeeper, mergeMap, tt);
		changed += valueKeeper.getChanged();
		
		// Autofill runs once, after all merge steps are done, so it sees the final merged values.
		merReal.getMerFieldAutofillManager().check(MerFieldAutofillManager.AutofillEvent.OnFieldChanged);
		
		return changed > 0;
	}

	private String generateMappingMergeQuery(Merchandising merReal, final String tt, 
			RecognitionFieldsMappings mapping) 
	{
		// A mapping whose override equals this exact value is built with the JTI distribution
		// query; any other value, including 0, uses the default algorithm.
		if (mapping.getMergeTypeOverride() == 16000051) {

			// JTI mode
			return RecognitionMergeAlgorithmDistributionJTI.query(merReal, tt, mapping);
			
		} else {
		
			// default mode
			return RecognitionMergeAlgorithmDefault.query(merReal, tt, mapping);
		}
	}

	/**
	 * Builds one pack subquery per mapping, applies the matching rows to the follower, and then
	 * runs the pack aggregation on the same union without its ordering.
	 */
	private void processPacks(RecognitionMergeAssignValue valueKeeper,
			ArrayList<RecognitionFieldsMappings> mergeMap, final String tt) 
	{
		final Merchandising follower = valueKeeper.getFollower();
		
		// prepare query
		final StringBuilder packQuery = new StringBuilder();
		for (RecognitionFieldsMappings map : mergeMap) {
			
			// append union to query
			if (packQuery.length() != 0) {
				packQuery.append("\nUNION ALL\n");
			}
			
			// append packs query
			packQuery.append(RecognitionMergeAlgorithmPacks.query(follower, tt, map));
		}
		
		if (packQuery.length() == 0) {
			Logger.error(TAG, "Merging Packs SQL query is empty for docType "
					+ follower.getType());
			return;
		}

		// The copy without ORDER BY is what goes to processAggregationPacked, because the clause
		// below refers to the alias ag and to orDate.
		final String packQueryWithout = packQuery.toString();
		
		// The mapper keeps only the first row it sees for each source product and attribute. This
		// sort order therefore decides which row wins, for example the smallest PackID and then
		// the earliest orDate.
		packQuery.append(" ORDER BY ag.DictID\n" +
				"  , ag.id\n" +
				"  , ag.matrixsort\n" +
				"  , ag.PackID\n" +
				"  , orDate ASC\n");

		final String packQueryOrdered = packQuery.toString();
		
		packQuery.setLength(0);

		if (DebugHelper.showNoisyLogs()) {
			Logger.info(TAG, "Merge Packs SQL: " + packQueryOrdered);
		}
		
		// process packs merging
		MergePackValuesMapper packMapper = new MergePackValuesMapper(valueKeeper, packQueryOrdered);
		// Counts only the values for which setValue returned true, and is used only in the debug
		// log below.
		int instancesAssigned = 0;
		
		final MerchendisingItemsCollection merItems = follower.getMerch();
		// The keys come from a HashMap, so targets are applied in hash order and not in query
		// order; the order inside each key's list is still the query order.
		for (ObjAttributeKey key : packMapper) {
			for (AttributeValue val : packMapper.getValue(key)) {
				if (valueKeeper.setValue(merItems, key, val, true)) {
					instancesAssigned++;
				}
			}
		}
		
		Logger.debug(TAG, "Packed %d values to follower doc (%s, type=%d). %s", 
				instancesAssigned, follower.getId(), follower.getType(), 
				valueKeeper.getCountersText());
		
		// process aggregations
		RecognitionAggregation.processAggregationPacked(valueKeeper, packQueryWithout);
	}
	
	/*
	 * Queries database and stores retrieved facings into a map:
	 * attribute key -> values 
	 */
	private static class MergePackValuesMapper extends QueryMapper
			implements Iterable<ObjAttributeKey> {
		
		private final DbOperation _dbo;

		/**
		 * Source keys use ownerDistId 0, so they record which products were already used and
		 * cannot collide with the follower keys stored in map.
		 */
		private final HashSet<ObjAttributeKey> savedProductKeys = new HashSet<ObjAttributeKey>();
		private final HashMap<ObjAttributeKey, List<AttributeValue>> map;
		private final RecognitionMergeAssignValue valuesKeeper;
		private final int _ownerDistId;
		
		/**
		 * The query runs inside the constructor, so the collected map is complete as soon as the
		 * object exists.
		 */
		public MergePackValuesMapper(RecognitionMergeAssignValue valueKeeper, String query) {
			this.valuesKeeper = valueKeeper;
			final Merchandising follower = valueKeeper.getFollower();
			_ownerDistId = follower.getId().ownerDistId();
			map = new HashMap<ObjAttributeKey, List<AttributeValue>>();
			
			_dbo = new DbOperation(query);
			final PersistentFacade db = PersistentFacade.getInstance();
			db.execQuery(this);
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

			// Result columns: 1 is the source product id, 2 the target product id, 3 the value id,
			// 4 the attribute id, 5 the object id and 6 the text value.
			final int sourceId = c.getInt(1);
			final ObjId sourceObjId  = new ObjId(1, sourceId);
			final int attrId = c.getInt(4);
			final ObjAttributeKey sourceKey = new ObjAttributeKey(attrId, sourceObjId, 0, true);
			// A source product gives only one value per attribute, and it is the first row in the
			// ORDER BY order.
			if (savedProductKeys.contains(sourceKey)) {
				return true;
			}

			if (valuesKeeper.isProductListContains(sourceObjId))
				return true;

			final int targetId = c.getInt(2);
			final ObjId targetObjId = new ObjId(1, targetId);
			if (!valuesKeeper.canEdit(targetObjId)) {
				return true;
			}
			
			// The target key uses the follower's ownerDistId, which matches the keys of the
			// follower's item collection.
			final ObjAttributeKey key = new ObjAttributeKey(attrId, targetObjId, _ownerDistId, true);
			final int valueId = c.getInt(3);
			final int objId = c.getInt(5);
			final String textValue = c.getString(6);
			
			AttributeValue value = new AttributeValue(valueId, objId, textValue);
			storeValue(key, value);
			// The source is marked only after a value was actually stored, so a row skipped
			// because its target cannot be edited lets a later row from the same source be used.
			savedProductKeys.add(sourceKey);
			return true;
		}
		
		/**
		 * The first value for a key starts a new list. After that, an attribute that allows
		 * several values takes more until it reaches max(): with max 3, a fourth value is dropped.
		 * A single-value attribute instead adds the new value into the first element of the list.
		 */
		private void storeValue(ObjAttributeKey key, AttributeValue value) {
			List<AttributeValue> list = map.get(key);
			if (list == null || list.isEmpty()) {
				list = new ArrayList<AttributeValue>();
				list.add(value);
				map.put(key, list);
			} else {
				Attribute attribute = Attribute.create(key.getAttrId());
				if (attribute.max() > 1) {
					if (attribute.max() > list.size()) {
						list.add(value);
					}
				} else {
					list.get(0).add(value);
				}
			}
		}

		@Override
		public Iterator<ObjAttributeKey> iterator() {
			return map.keySet().iterator();
		}

		/**
		 * Returns null for a key that was never stored; the caller only passes keys taken from
		 * this mapper's own iterator.
		 */
		public List<AttributeValue> getValue(ObjAttributeKey key) {
			return map.get(key);
		}
	}

	/*
	 * Queries database and stores merged values
	 */
	private static class MergedValuesMapper extends QueryMapper
			implements Iterable<Pair<ObjAttributeKey, AttributeValue>>{

		/**
		 * Pairs are kept in cursor order, so the caller applies them in the query's orDate order.
		 */
		private final List<Pair<ObjAttributeKey, AttributeValue>> values;
		private final RecognitionMergeAssignValue valuesKeeper;
		private final DbOperation _dbo;
		private final int _ownerDistId;

		/**
		 * The query runs inside the constructor, so the collected list is complete as soon as the
		 * object exists.
		 */
		public MergedValuesMapper(RecognitionMergeAssignValue valueKeeper, String query) {
			this.valuesKeeper = valueKeeper;
			final Merchandising follower = valueKeeper.getFollower();
			_ownerDistId = follower.getId().ownerDistId();
			values = new ArrayList<Pair<ObjAttributeKey,AttributeValue>>();

			_dbo = new DbOperation(query);
			final PersistentFacade db = PersistentFacade.getInstance();
			db.execQuery(this);
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

			// Result columns: 0 and 1 build the object id, 2 is the attribute id, 3 the value id
			// and 4 the text value.
			ObjId objId = new ObjId(c.getInt(0), c.getInt(1));
			if (!valuesKeeper.canEdit(objId)) {
				return true;
			}
			
			// Rows for objects the keeper does not allow editing are skipped above. Each remaining
			// row becomes a key for the follower's ownerDistId.
			final ObjAttributeKey key = new ObjAttributeKey(c.getInt(2), objId, _ownerDistId, true);
			final AttributeValue value = new AttributeValue(c.getInt(3), c.getString(4));
			values.add(new Pair<ObjAttributeKey, AttributeValue>(key, value));
			
			return true;
		}

		@Override
		public Iterator<Pair<ObjAttributeKey, AttributeValue>> iterator() {
			return values.iterator();
		}
	}
}
