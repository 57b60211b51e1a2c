/*
 * Supplies action icons for product tree items, and part lists per product, based on the actions
 * available to one person. The constructor loads the person's action ids and maps each item or
 * part id to its action ids. When any actions exist, it also caches an icon per action, and
 * iconsFor joins these two maps. Color and style methods return fixed defaults.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ActionAttributesProvider implements
		IGraphicalAttributesProvider<ProductTreeItem> {

	/**
	 * Holds the action ids for the person. Every query below is built from this list, so it must
	 * be set before any mapper runs.
	 */
	private final Type _type;
	private final List<Integer> _actions;
	// Agent attribute 1119 filters the actions available for an item
	private final int _filterAttributeValue = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PARTS_OBLIGATORY_FILTER_CRITERIA);

	/**
	 * Maps an item or part id to the action ids linked to it, filled once by ActionListBuilder in
	 * the constructor.
	 */
	private Map<Integer, int[]> _itemsActions = new HashMap<Integer, int[]>();

	public enum Type {
		Items,
		Parts
	}

	public ActionAttributesProvider(Type type, Person person) {
		_type = type;

		DbOperation query = DbOperations.getActions(person.id());
		_actions = PersistentFacade.getInstance().getCollection(Integer.class,
				query );

		// Runs after _actions and _type are assigned, since its query reads both.
		ActionListBuilder itemsBuilder = new ActionListBuilder();
		PersistentFacade.getInstance().execQuery(itemsBuilder);

		// With no actions there is no icon cache, and iconsFor returns null for every item.
		if (_actions == null || _actions.isEmpty()) {
			_iconListBuilder = null;
		} else {
			_iconListBuilder = new ProductIconListBuilder();
		}
	}

	private final ProductIconListBuilder _iconListBuilder;
	@Override
	public int[] iconsFor(ProductTreeItem obj) {

		// Null means the person has no actions, unlike an empty array, which means the item has
		// none with an icon.
		if (_iconListBuilder == null)
			return null;

		List<Integer> tmp = new ArrayList<Integer>();

		// Example: an item with actions {5, 7}, where only 5 is cached as icon 12, yields {12}.
		int[] actions = _itemsActions.get(obj.id());

		if (actions != null) {
			for (int action : actions) {
				// An action without an icon gives null here and is skipped.
				Integer actionIcon = _iconListBuilder.getIcon(action);
				if (actionIcon != null)
					tmp.add(actionIcon);
			}
		}

		int[] icons = new int[tmp.size()];
		for (int i = 0; i < icons.length; i ++) {
			icons[i] = tmp.get(i);
		}
		return icons;
	}

	public boolean hasActions(ProductTreeItem obj) {
		return _itemsActions.containsKey(obj.id());
	}

	public Integer colorFor(ProductTreeItem obj) {

		return null;
	}

	public boolean boldStyleFor(ProductTreeItem obj) {

		return false;
	}

	@Override
	public boolean italicStyleFor(ProductTreeItem obj) {

		return false;
	}

	public Type getType() {
		return _type;
	}

	/**
	 * Runs a fresh query on each call and returns a new map.
	 */
	public Map<Integer, Pair<Integer, String>> getParts(int productId) {
		PartsListBuilder builder = new PartsListBuilder(productId);
		PersistentFacade.getInstance().execQuery(builder);
		return builder.getParts();
	}

	/**
	 * The constructor runs its own query, so the icon cache is full once construction returns.
	 */
	private class ProductIconListBuilder extends QueryMapper {
		private final HashMap<Integer, Integer> _iconsCache;

		public ProductIconListBuilder() {
			_iconsCache = new HashMap<Integer, Integer>();
			PersistentFacade.getInstance().execQuery(this);
		}

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getActionsIcons(_actions );
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
			int actionId = cursor.getInt(0);
			int iconId = cursor.getInt(1);
			_iconsCache.put(actionId, iconId);
			return true;
		}

		public Integer getIcon(Integer key) {
			return _iconsCache.get(key);
		}
	}

	private class ActionListBuilder extends QueryMapper {

		@Override
		protected DbOperation getQuery() {
			// Items and Parts pick separate queries over the same action list.
			switch (_type) {
			case Items:
				return DbOperations.getActionsItems(_actions );
			case Parts:
				return DbOperations.getActionsParts(_actions );
			}

			return null;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
			int key = cursor.getInt(0);
			int value = cursor.getInt(1);

			int[] actions;
			// Grows the id's array by one slot per row, keeping row order and duplicates. Example:
			// rows (3, 5) and (3, 7) leave 3 mapped to {5, 7}.
			if (_itemsActions.containsKey(key)) {
				int[] existing = _itemsActions.get(key);
				actions = new int[existing.length + 1];
				System.arraycopy(existing, 0, actions, 0, existing.length);
			} else {
				actions = new int[1];
			}
			actions[actions.length - 1] = value;

			_itemsActions.put(key, actions);
			return true;
		}

	}

	private class PartsListBuilder extends QueryMapper {

		private int _productId = 0;
		public Map<Integer, Pair<Integer, String>> _parts;

		public PartsListBuilder(int productId) {
			super();

			_parts = new HashMap<Integer, Pair<Integer,String>>();
			_productId = productId;

		}

		@Override
		protected DbOperation getQuery() {
			// Also filters by the agent attribute value read when this provider was created.
			return DbOperations.getActionsForItem(_productId, _actions , _filterAttributeValue);
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
			int productId = cursor.getInt(0);

			Pair<Integer, String> part = new Pair<Integer, String>(cursor.getInt(1), cursor.getString(2));

			// Keyed by column 0, so a later row with the same id replaces the earlier part.
			_parts.put(productId, part);
			return true;
		}

		public Map<Integer, Pair<Integer, String>> getParts () {
			return _parts;
		}

	}

}
