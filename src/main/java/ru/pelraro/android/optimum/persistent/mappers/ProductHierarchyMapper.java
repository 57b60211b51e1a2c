/*
 * Builds the product tree for forest TreeID 1 from SQLite and caches it in the mapper. get first
 * lists the dictionaries used in the forest. QueryBuilder then assembles one SELECT with a LEFT
 * JOIN and CASE columns per dictionary, and get links the returned rows to their parents by GUID.
 * Once the nodes exist, loadProductParts hangs part rows under their items and doctypesinit
 * attaches document types, both looking nodes up in the same GUID map. The tree stays cached until
 * clearCache.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.IDbMapper;
import ru.pelraro.android.optimum.persistent.IMapperListener;

public class ProductHierarchyMapper implements IDbMapper<ProductsTree> {

	/**
	 * Built tree, returned by every later get until clearCache sets it back to null; it stays null
	 * when the fetch finds no rows.
	 */
	private ProductsTree _tree = null;
	
	/**
	 * Generates the fetch SQL. The parallel arrays are indexed by dictID minus 1, so a dictID
	 * outside 1..7 throws ArrayIndexOutOfBoundsException; a null entry means that dictionary has
	 * no such column.
	 */
	private static class QueryBuilder {
		
		private static final String[] tables = {"DS_Items", 			//itemsDict = 1
												"DS_Faces", 			//faceDict = 2
												"DS_ITypes",			//iTypeDict = 3
												"DS_IGroups",			//iGroupDict = 4
												"DS_AttributesValues", 	//dict = 5
												null,					//6
												"DS_Forest_Nodes"};		//dict = 7
		
		private static final String[] id = {"iID",
												"fID",
												"itID",
												"igID",	
												"AttrValueID",	
												null,			
												"ID"};
		
		private static final String[] sort = {"iSort",
											  null,
											  null,
											  null,
											  "SystemFlag",
											  null,
										      "Sort"};
		
		private static final String[] name = {"iShortName",
				  							  "fShortName",
				  							  "itName",
				  							  "igName",	
				  							  "AttrValueShortName",	
				  							  null,			
				  							  "Name"};
		
		private static final String[] full_name = {"iName",
				   								   "fName",
				   								   "itName",
				   								   "igName",	
				   								   "AttrValueName",	
				   								   null,			
				   								   "FullName"};
		
		private static final String[] exId = {"iIDText",
										      "ExId",
										      null,
										      null,
										      "ExId",	
										      null,			
										      "ExId"};
		
		/**
		 * Example for dictIds {1, 2}: DS_Items is joined on DS_Items.iID and DS_Faces on
		 * DS_Faces.fID, and the sort CASE becomes WHEN 1 THEN DS_Items.iSort WHEN 2 THEN 0,
		 * because DS_Faces has no sort column. A dictID skipped by leftJoin gets no WHEN, so its
		 * rows read NULL in every CASE column.
		 */
		public static String select(int[] dictIds) {
			
			StringBuilder query = new StringBuilder();
			query.append("SELECT  DS_Forest.GUID,  DS_Forest.Father,  DS_Forest.dictID,  DS_Forest.ID, ");
			
			final StringBuilder sortPart = new StringBuilder(" CASE DS_Forest.dictID ");
			final StringBuilder namePart = new StringBuilder(" CASE DS_Forest.dictID ");
			final StringBuilder exIdPart = new StringBuilder(" CASE DS_Forest.dictID ");
			final StringBuilder fullNamePart = new StringBuilder(" CASE DS_Forest.dictID ");
			final StringBuilder joinPart = new StringBuilder();

			for (int index = 0; index < dictIds.length; ++index) {
				// WHEN branches are added only for dictionaries that got a join, so no CASE refers
				// to an unjoined table.
				if(leftJoin(joinPart, dictIds[index])) {
					when(sortPart, dictIds[index], sort);
					when(namePart, dictIds[index], name);
					when(exIdPart, dictIds[index], exId);
					when(fullNamePart, dictIds[index], full_name);
				}
			}
			
			sortPart.append(" END AS Sort, ");
			namePart.append(" END AS Name, ");
			exIdPart.append(" END AS ExId, ");
			fullNamePart.append(" END AS FullName ");
	
			query.append(sortPart);
			query.append(namePart);
			query.append(exIdPart);
			query.append(fullNamePart);
			query.append(" FROM DS_Forest ");
			query.append(joinPart);
			// The column order fixes the indexes get reads: 0 GUID, 1 Father, 2 dictID, 3 ID, 4
			// Sort, 5 Name, 6 ExId, 7 FullName.
			query.append(" WHERE DS_Forest.TreeID = 1 ");
			// Rows are sorted by Dept first, and get drops any row whose parent GUID has not been
			// placed yet, so this order must bring parents before their children.
			query.append(" ORDER BY DS_Forest.Dept, Sort, Name");
	
			return query.toString();
		}
		
		private static void when(StringBuilder sort, int dictId, String[] attr) {
			String column = column(dictId, attr);
			
			sort.append(" WHEN ");
			sort.append(dictId);
			sort.append(" THEN ");
			// A missing column becomes the literal 0, which keeps the CASE valid SQL.
			sort.append(column == null ? "0" : column);
		}
	
		/**
		 * Returns false and appends nothing when the dictionary has no table or id column, as for
		 * dictID 6.
		 */
		private static boolean leftJoin(StringBuilder join, int dictId) {
			String _id = column(dictId, id);
			
			if(_id == null) {
				return false;
			}
			
			join.append(" LEFT JOIN ");
			join.append(table(dictId));
			join.append(" ON DS_Forest.TreeID = 1 AND DS_Forest.DictId = ");
			join.append(dictId);
			join.append(" AND DS_Forest.Id = ");
			join.append(_id);
			
			return true;
		}
		
		private static String table(int dictId) {
			return tables[dictId-1];
		}
		
		private static String column(int dictId, String[] attr) {
			String table = table(dictId);
			String column = attr[dictId-1];
			
			if(table != null && column != null) {
				return table + "." + column;
			}
			return null;
		}
	}
	
	/**
	 * Returns the distinct dictIDs used by tree 1, or null when there are none or the query throws
	 * SQLiteException.
	 */
	private int[] getHierarchyObjectTypes(SQLiteDatabase db) {
		int[] idList = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT DISTINCT DictID FROM DS_Forest WHERE TreeID = 1", null);
			if(cursor.getCount() > 0) {
				idList = new int[cursor.getCount()];
				int index = 0;
				while(cursor.moveToNext()) {
					idList[index++] = cursor.getInt(0);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return idList;
	}
	
	private String getFetchQuery(SQLiteDatabase db) {
		int[] idList = getHierarchyObjectTypes(db);
		if(idList == null) {
			return null;
		}
		return QueryBuilder.select(idList);
	}
	
	@Override
	public ArrayList<ProductsTree> get(SQLiteDatabase db, DbOperation operation) {
		return null;
	}
	
	/**
	 * The root has GUID 0 and placeholder data with ids -1 and empty names, so rows with Father 0
	 * attach directly under it.
	 */
	private ProductsTree createEmpty() {
		ProductsTree tree = new ProductsTree();
		ProductTreeNode root = new ProductTreeNode(0);
		ProductTreeItem data = new ProductTreeItem(root, -1, -1, 0, "", "", "");
		root.setData(data);
		tree.setRootElement(root);
		return tree;
	}
	
	@Override
	public ProductsTree get(SQLiteDatabase db, Object id) {
		if (_tree != null) {
			return _tree;
		}
		int maxObjectId = 0;
		Cursor cursor = null;
		try {
			String query = getFetchQuery(db);
			// With no dictionaries, a fresh empty tree is returned but not stored in _tree, so the
			// next call queries again.
			if(query == null) {
				return createEmpty();
			}
			cursor = db.rawQuery(query, null);
			
			if (cursor.getCount() > 0) {
				_tree = createEmpty();
				
				SparseArray<ProductTreeNode> nodes = new SparseArray<ProductTreeNode>(cursor.getCount());
				while (cursor.moveToNext()) {
					ProductTreeNode parent = _tree.getRootElement();
					int parentGuid = cursor.getInt(1);
					int guid = cursor.getInt(0);
					
					// Updated before the parent check, so skipped rows also raise the maximum.
					if (guid > maxObjectId) {
						maxObjectId = guid;
					}

					if (parentGuid != 0) {
						parent = nodes.get(parentGuid);
						// An orphan row, whose parent is absent or was itself skipped, is dropped,
						// and its own children are dropped in turn.
						if (parent == null) {
							continue;
						}
					}

					ProductTreeNode node = nodes.get(guid);
					// A GUID already seen keeps its first node, so repeated rows are ignored.
					if (node == null) {
						node = new ProductTreeNode(guid);
						ProductTreeItem data = new ProductTreeItem(node,
								cursor.getInt(3), cursor.getInt(2), 
								cursor.getInt(4), cursor.getString(5),
								cursor.getString(6), cursor.getString(7));
						node.setData(data);
						parent.addChild(node);
						_tree.putSearchCache(data.objectId(), node);
						nodes.put(guid, node);
					}
				}
				
				// Parts need the finished GUID map and the largest GUID. These two steps run only
				// when the main fetch returned rows.
				loadProductParts(db, maxObjectId, nodes, _tree);
				doctypesinit(db, nodes, _tree);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return _tree;
	}
	

	/**
	 * Adds the merTypeID of each DS_merObjects row to the node with the matching GUID. The last
	 * node is reused while consecutive rows share a GUID, which saves a map lookup. Rows for
	 * unknown GUIDs are skipped, and a SQLiteException ends the scan quietly while keeping the
	 * types already added.
	 */
	private void doctypesinit(SQLiteDatabase db, SparseArray<ProductTreeNode> nodes, ProductsTree tree) {
		ProductTreeNode node = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT DS_Forest.GUID, DS_merObjects.merTypeID "
								+ "FROM DS_Forest INNER JOIN DS_merObjects "
								+ "ON DS_Forest.DictID = DS_merObjects.DictID AND DS_Forest.ID = DS_merObjects.ID "
								+ "WHERE DS_Forest.TreeID = 1 ", null);

			if (cursor.moveToFirst()) {
				do {
					if (node == null || node.guid() != cursor.getInt(0)) {
						node = nodes.get(cursor.getInt(0));
					}
					if (node != null) {
						node.addDocumentType(cursor.getInt(1));
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Adds each DS_Parts row of an item (dictID 1) as a child of that item's node, with dictID 16
	 * in the item data. Parts are not put into nodes or into the tree's search cache.
	 * setPartsExists is called as soon as any row comes back, even if no row matches a node.
	 */
	private void loadProductParts(SQLiteDatabase p_db, int maxObjectId, SparseArray<ProductTreeNode> nodes, ProductsTree tree) {
		Cursor cursor = null;
		ProductTreeNode parent = null;
		try {			
			cursor = p_db.rawQuery(
					"SELECT  DS_Forest.GUID,  DS_Parts.PartID, DS_Parts.Name, DS_Parts.ShortName, DS_Parts.exID, DS_Parts.Sort " 
					+ "FROM DS_Parts "
					+ "INNER JOIN DS_Forest ON  DS_Forest.DictID = 1 AND  DS_Parts.iID = DS_Forest.ID "
					+ "WHERE DS_Forest.TreeID = 1", null);

			if (cursor.moveToFirst()) {
				tree.setPartsExists();
				do {
					int _guid = cursor.getInt(0);
					if (parent == null || parent.guid() != _guid) {
						parent = nodes.get(_guid);
					}
					if (parent != null) {
						// parts get fresh GUIDs above the largest one in the tree
						maxObjectId++;
						// Example: with a largest GUID of 500, three parts get 501, 502 and 503.
						// The counter is a local copy, so the caller's value is unchanged.
						ProductTreeNode node = new ProductTreeNode(maxObjectId);
						// The arguments come from columns 1 PartID, 5 Sort, 3 ShortName, 4 exID
						// and 2 Name, in the same order get uses for ID, Sort, Name, ExId and
						// FullName.
						ProductTreeItem data = new ProductTreeItem(node, cursor.getInt(1),
								16, cursor.getInt(5), cursor.getString(3),
								cursor.getString(4), cursor.getString(2));
						node.setData(data);
						parent.addChild(node);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void put(SQLiteDatabase db, ProductsTree object, Object id)throws SQLiteException, IOException {

	}

	@Override
	public void setListener(IMapperListener<ProductsTree> listener) {

	}

	@Override
	public void clearCache() {
		// The next get rebuilds the tree from the database.
		_tree = null;
	}
}
