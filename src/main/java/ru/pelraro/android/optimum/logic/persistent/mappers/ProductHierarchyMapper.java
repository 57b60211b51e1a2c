/*
 * Builds product trees from DS_Forest and caches them by tree id, and separately collects product
 * attribute values. get first reads which dictionary ids occur in the tree. QueryBuilder then
 * generates a select that left-joins each dictionary's table and picks sort, names and external id
 * with CASE on dictID. The rows are linked into nodes under a root with guid 0. Parts from
 * DS_Parts are added as extra children and document types from DS_merObjects are attached to
 * nodes. put and the operation-based get do nothing.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.database.persistent.IMapperListener;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;

public class ProductHierarchyMapper implements IDbMapper<ProductsTree> {

	/**
	 * Keyed by tree id; created on the first get and discarded by clearCache.
	 */
	private SparseArray<ProductsTree> _trees = null;

	@Override
	public void setListener(IMapperListener<ProductsTree> listener) {
	}

	@Override
	public void clearCache() {
		if (_trees != null) {
			_trees.clear();
			_trees = null;
		}
	}

	/**
	 * Loads product hierarchy from database.
	 *
	 */
	@Override
	public ProductsTree get(SQLiteDatabase db, Object tree) {
		// The argument must be an Integer tree id; anything else fails this cast.
		final int treeId = (Integer) tree;

		ProductsTree pTree = null;
		if (_trees != null) {
			pTree = _trees.get(treeId);
			if (pTree != null) {
				return pTree;
			}
		}

		Cursor cursor = null;
		try {
			final String sql = getFetchQuery(db, treeId);
			// When the tree has no DictID rows, a root-only tree is returned without being cached,
			// so the next call queries again.
			if (sql == null) {
				return createEmpty();
			}

			cursor = db.rawQuery(sql, null);

			final int count = cursor.getCount();
			// With no rows pTree stays null and that null is cached and returned; a null entry
			// fails the cache check above, so later calls query again.
			if (count > 0) {
				pTree = createEmpty();
				// Maps GUID to node, for parent lookup here and for the part and document-type
				// passes.
				final SparseArray<ProductTreeNode> helperNodes = new SparseArray<ProductTreeNode>(
						cursor.getCount());

				// lastID ends as the largest GUID read, so part nodes numbered after it cannot
				// collide with forest GUIDs.
				int lastID = 0;
				while (cursor.moveToNext()) {
					ProductTreeNode currentFather = pTree.getRootElement();
					final int currentFatherID = cursor.getInt(1);
					final int guid = cursor.getInt(0);
					if (guid > lastID) {
						lastID = guid;
					}

					// Father 0 puts the row under the root. A row whose father was not built by an
					// earlier row is skipped, and so in turn are its own children.
					if (currentFatherID != 0) {
						currentFather = helperNodes.get(currentFatherID);
						if (currentFather == null) {
							continue;
						}
					}

					final ProductTreeNode current_node = helperNodes
							.get(guid);
					// A repeated GUID keeps only the first node.
					if (null == current_node) {
						final ProductTreeNode newNode = new ProductTreeNode(
								guid);
						// Columns follow QueryBuilder.select: 3 ID, 2 dictID, 4 Sort, 5 Name, 6
						// ExId, 7 FullName.
						final ProductTreeItem item = new ProductTreeItem(
								newNode, cursor.getInt(3), cursor.getInt(2),
								cursor.getInt(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7));
						newNode.setData(item);

						currentFather.addChild(newNode);
						pTree.putSearchCache(item.objectId(), newNode);
						helperNodes.put(guid, newNode);
					}
				}

				loadProductParts(db, lastID, helperNodes, pTree);
				doctypesinit(db, helperNodes, pTree, treeId);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (_trees == null) {
			_trees = new SparseArray<ProductsTree>();
		}
		_trees.put(treeId, pTree);
		return pTree;
	}

	/**
	 * Adds the merTypeID of each DS_merObjects row that matches a node's DictID and ID as a
	 * document type of that node, and passes it to setHide when isHide is non-zero. The last node
	 * is reused while consecutive rows share a GUID. Rows whose GUID has no built node are
	 * skipped, and a SQLiteException ends the pass silently.
	 */
	private void doctypesinit(SQLiteDatabase db, SparseArray<ProductTreeNode> helperNodes,
							  ProductsTree pTree, int treeId){
		ProductTreeNode current_node = null;

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT DS_Forest.GUID, DS_merObjects.merTypeID, DS_merObjects.isHide FROM DS_Forest "
									+ "INNER JOIN DS_merObjects ON DS_Forest.DictID = DS_merObjects.DictID "
									+ "AND DS_Forest.ID = DS_merObjects.ID WHERE DS_Forest.TreeID = ? ",
							new String[] { String.valueOf(treeId) });
			if (cursor.moveToFirst()){
				do {
					if (null == current_node || current_node.guid() != cursor.getInt(0)){
						current_node = helperNodes.get(cursor.getInt(0));
					}
					if (null != current_node) {
						current_node.addDocumentType(cursor.getInt(1));
						if (cursor.getInt(2) != 0)
							current_node.setHide(cursor.getInt(1));
					}

				} while (cursor.moveToNext());
			}

		}catch (SQLiteException ignored){}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	// part nodes get ids numbered on from lastGuid
	private void loadProductParts(SQLiteDatabase db, int lastGuid,
			SparseArray<ProductTreeNode> helperNodes, ProductsTree pTree) {
		ProductTreeNode currentFather = null;
		Cursor cursor = null;

		try {
			// The query is fixed to TreeID 1 and dictionary 1 whatever tree is loading. Each part
			// becomes a child of the node whose GUID matches, and is skipped if that node was not
			// built.
			cursor = db
					.rawQuery(
							"SELECT "
									+ " DS_Forest.GUID,  DS_Parts.PartID, DS_Parts.Name, DS_Parts.ShortName, DS_Parts.exID, DS_Parts.Sort FROM DS_Parts "
									+ "INNER JOIN DS_Forest ON  DS_Forest.DictID = 1 AND  DS_Parts.iID = DS_Forest.ID "
									+ "WHERE DS_Forest.TreeID = 1", null);

			if (cursor.moveToFirst()){
				// Set as soon as any part row exists, even if none finds its parent.
				pTree.setPartsExists();
				int lastID = lastGuid;
				do {
					int curFatherID = cursor.getInt(0);

					if (null == currentFather
							|| currentFather.guid() != curFatherID){
						currentFather = helperNodes.get(curFatherID);
					}

					if (null != currentFather) {
						// Example: with lastGuid 120 the first two attached parts get guids 121
						// and 122. Parts are not added to helperNodes or the search cache.
						final ProductTreeNode newNode = new ProductTreeNode(
								++lastID);

						// 16 fills the slot where forest items pass their dictID; the strings keep
						// the same order of short name, external id, full name.
						final ProductTreeItem item = new ProductTreeItem(
								newNode, cursor.getInt(1),
								16,
								cursor.getInt(5), cursor.getString(3),
								cursor.getString(4), cursor.getString(2));

						newNode.setData(item);
						currentFather.addChild(newNode);
					}
				}while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Every array is indexed by dictId - 1, so dictionary ids 1 to 9 are valid and any other id
	 * throws ArrayIndexOutOfBoundsException. Ids 6 and 8 have no table and get neither a join nor
	 * a WHEN.
	 */
	private static class QueryBuilder {
		private static final String [] tables = new String[] {
				"DS_Items",
				"DS_Faces",
				"DS_ITypes",
				"DS_IGroups",
				"DS_AttributesValues",
				null,
				"DS_Forest_Nodes",
				null,
				"DocTypes"
		};
		private static final String [] id = new String[] {
				"iID",
				"fID",
				"itID",
				"igID",
				"AttrValueID",
				null,
				"ID",
				null,
				"DocTypeID"
		};
		private static final String [] sort = new String[] {
				"iSort",
				null,
				null,
				null,
				"SystemFlag",
				null,
				"Sort",
				null,
				null
		};
		private static final String [] name = new String[] {
				"iShortName",
				"fShortName",
				"itName",
				"igName",
				"AttrValueShortName",
				null,
				"Name",
				null,
				"DocTypeShortName"
		};
		private static final String [] full_name = new String[] {
				"iName",
				"fName",
				"itName",
				"igName",
				"AttrValueName",
				null,
				"FullName",
				null,
				"DocTypeName"
		};
		private static final String [] exId = new String[] {
				"iIDText",
				"ExId",
				null,
				null,
				"ExId",
				null,
				"ExId",
				null,
				null
		};


		/**
		 * Trees 225 and 226 take Sort directly from DS_Forest.Sort rather than from a CASE over
		 * dictionaries.
		 */
		private static boolean isEducationHierarchy(int treeId){
			return treeId == 225 || treeId == 226;
		}

		/**
		 * Example: dictIds {1, 4} for tree 5 join DS_Items on iID and DS_IGroups on igID. Name
		 * becomes CASE DS_Forest.dictID WHEN 1 THEN DS_Items.iShortName WHEN 4 THEN
		 * DS_IGroups.igName END, and Sort gets WHEN 4 THEN 0. get reads the result by index: GUID,
		 * Father, dictID, ID, Sort, Name, ExId, FullName.
		 */
		public static String select(int [] dictIds, int hierarchyId) {
			StringBuilder sbSelect = new StringBuilder();
			StringBuilder sbJoins = new StringBuilder();

			sbSelect.append("SELECT  DS_Forest.GUID,  DS_Forest.Father,")
					.append("  DS_Forest.dictID,  DS_Forest.ID, ");

			StringBuilder sbCaseSort = new StringBuilder();
			StringBuilder sbCaseName = new StringBuilder();
			StringBuilder sbCaseExid = new StringBuilder();
			StringBuilder sbCaseFullName = new StringBuilder();

			if (!isEducationHierarchy(hierarchyId))
			{
				sbCaseSort.append(" CASE DS_Forest.dictID ");
			}
			else
			{
				sbCaseSort.append(" DS_Forest.Sort AS Sort, ");
			}
			sbCaseName.append(" CASE DS_Forest.dictID ");
			sbCaseExid.append(" CASE DS_Forest.dictID ");
			sbCaseFullName.append(" CASE DS_Forest.dictID ");

			boolean	added;
			// A WHEN is written only for joined dictionaries, so no CASE refers to a table absent
			// from FROM.
			for (int dictId : dictIds){
				added = leftJoin(sbJoins, dictId, hierarchyId);
				if(added){
					if (!isEducationHierarchy(hierarchyId))
					{
						when(sbCaseSort, dictId, sort);
					}
					when(sbCaseName, dictId, name);
					when(sbCaseExid, dictId, exId);
					when(sbCaseFullName, dictId, full_name);
				}
			}
			if (!isEducationHierarchy(hierarchyId))
			{
				sbCaseSort.append(" END AS Sort, ");
			}
			sbCaseName.append(" END AS Name, ");
			sbCaseExid.append(" END AS ExId, ");
			sbCaseFullName.append(" END AS FullName ");


			sbSelect.append(sbCaseSort)
					.append(sbCaseName)
					.append(sbCaseExid)
					.append(sbCaseFullName);
			// get builds a node only after its father's row, so this ordering decides which rows
			// attach.
			sbSelect.append(" FROM DS_Forest ")
					.append(sbJoins.toString())
					.append(" WHERE DS_Forest.TreeID = " + hierarchyId)
					.append(" ORDER BY DS_Forest.Dept, Sort, Name");
			return sbSelect.toString();
		}

		/**
		 * A column that is missing for a dictionary becomes the literal 0.
		 */
		private static void when(StringBuilder sb, int dictId, String fieldMap[]){
			String fName = column(dictId, fieldMap);
			sb.append(" WHEN ").append(dictId)
					.append(" THEN ").append(fName != null ? fName : "0");
		}

		/**
		 * The condition includes TreeID and DictId, so each joined table matches only forest rows
		 * of its own dictionary in this tree.
		 */
		private static boolean leftJoin(StringBuilder sb,int dictId, int hierarchyId){
			String id = column(dictId, QueryBuilder.id);
			if(id == null)
				return false;
			sb.append(" LEFT JOIN ").append(table(dictId))
					.append(" ON DS_Forest.TreeID = " + hierarchyId + " AND DS_Forest.DictId = ")
					.append(dictId)
					.append(" AND DS_Forest.Id = ")
					.append(id);
			return true;
		}

		private static String table(int dictId){
			return tables[dictId - 1];
		}

		private static String column(int dictId, String fieldMap[]){
			String tbl = table(dictId);
			String fld = fieldMap[dictId - 1];

			if(tbl != null && fld != null)
				return tbl + "." + fld;

			return null;
		}
	}

	/**
	 * Returns the tree's distinct DictIDs, or null when there are none or the query fails.
	 */
	private int[] getHierarchyObjectTypes(SQLiteDatabase db, int hierarchyId){
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT DISTINCT DictID FROM DS_Forest WHERE TreeID = ?",
					new String[] { String.valueOf(hierarchyId) });

			int[] dictIds = null;
			if (cursor.getCount() > 0) {
				dictIds = new int[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					dictIds[i++] = cursor.getInt(0);
				}
			}
			return dictIds;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private String getFetchQuery(SQLiteDatabase db, int hierarchyId){
		int [] dictIds = getHierarchyObjectTypes(db, hierarchyId);

		return dictIds != null ? QueryBuilder.select(dictIds, hierarchyId) : null;
	}

	private ProductsTree createEmpty() {
		final ProductsTree tree = new ProductsTree();
		final ProductTreeNode root = new ProductTreeNode(0);
		// Guid 0 matches Father 0 in DS_Forest rows, so top-level rows attach here.
		root.setData(new ProductTreeItem(root, -1, -1, 0, "", "", ""));
		tree.setRootElement(root);
		return tree;
	}

	@Override
	public void put(SQLiteDatabase db, ProductsTree value, Object data) throws SQLiteException, IOException {
	}

	@Override
	public ArrayList<ProductsTree> get(SQLiteDatabase db, DbOperation operation) {
		return null;
	}

	/**
	 * Values of the given attributes of all products (DS_ObjectsAttributes of dictionary 1), by
	 * product id.
	 */
	public static class ProductsAttributesPortion extends QueryMapper {

		private final List<Integer> _attrIds;
		/**
		 * Product id to collection, filled by handleRecord; getAttributes returns this same map.
		 */
		private final HashMap<Integer, EntityAttributesCollection> _attributes = new HashMap<Integer, EntityAttributesCollection>();
		private final Materializer _keyMaterializer;
		private final Materializer _valueMaterializer;

		public ProductsAttributesPortion(List<Integer> attrIds) {
			_attrIds = attrIds;
			// The materializer constructors throw checked exceptions, which are rethrown
			// unchecked.
			try {
				_keyMaterializer = new Materializer(AttributeKey.class);
				_valueMaterializer = new Materializer(AttributeValue.class);
			} catch (InvalidClassException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}

		public HashMap<Integer, EntityAttributesCollection> getAttributes() {
			return _attributes;
		}

		@Override
		protected DbOperation getQuery() {
			// Both parameters are 1. The first picks the attribute type whose text comes from
			// AttrValueName, while other types use OA.AttrText; the second restricts rows to
			// DictID 1. A missing SystemFlag reads as 0.
			DbOperation op = new DbOperation("SELECT OA.ID, OA.AttrID, OA.RecordID AS DefaultValue, OA.AttrValueID, "
					+ "(CASE WHEN attrs.AttrTypeId <> ? THEN OA.AttrText ELSE attrValues.AttrValueName END) AS AttrValueName, "
					+ "(CASE WHEN attrValues.SystemFlag IS NULL THEN 0 ELSE attrValues.SystemFlag END) AS SystemFlag, "
					+ "attrs.AttrTypeId AS type, attrValues.ExID AS ExID, attrValues.AttrValueShortName AS AttrValueShortName "
					+ "FROM DS_ObjectsAttributes AS OA "
					+ "INNER JOIN DS_Attributes AS attrs USING(AttrID) "
					+ "LEFT JOIN DS_AttributesValues AS attrValues USING (AttrValueID, AttrID) "
					+ "WHERE OA.DictID = ? ", 1, 1);
			op.addIn(" AND OA.AttrID ", _attrIds);
			return op;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			// Each product gets a collection the first time it appears, and key and value are both
			// built from the current row.
			int productId = cursor.getInt(0);
			EntityAttributesCollection collection = _attributes.get(productId);
			if (collection == null) {
				collection = new EntityAttributesCollection();
				_attributes.put(productId, collection);
			}
			AttributeKey key = _keyMaterializer.materializeInstance(cursor);
			AttributeValue value = _valueMaterializer.materializeInstance(cursor);
			collection.setValue(key, value);
			return true;
		}
	}

}
