/*
 * Builds the perfect store tree for one segment from DS_Forest rows and caches it for the current
 * date and segment. get resolves the segment id to a segment guid, then to the guid of the image
 * whose date attributes span today, then to a tree query. It links each result row under its
 * parent through a SparseArray keyed by GUID. When no image or no rows are found, it returns a
 * tree that holds only a placeholder root. put and setListener do nothing, and the list form of
 * get returns null.
 */
package ru.pelraro.android.optimum.logic.perfectstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.database.persistent.IMapperListener;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Mapper, used to fill PerfectStoreHierarchy
 * Usual mapper scheme is used only partially - to allow filling hierarchy from database
 */
public class PerfectStoreHierarchyMapper implements IDbMapper<PerfectStoreHierarchy> {

	/**
	 * These three fields together form the cache key and value. -1 and null mean nothing is
	 * cached.
	 */
	private PerfectStoreHierarchy _tree = null;
	private int _previousSegment = -1;
	private Date _previousDate = null;

	/**
	 * Returns null when no image is valid for today, so the null check in get catches a missing
	 * image.
	 */
	private String getFetchQuery(SQLiteDatabase db, int headOwnerID, int segment)
	{
		int segmentGuid = getSegmentGuid(db, segment);
		int imageGuid = getImageGuid(db, segmentGuid);
		if (imageGuid == -1)
			return null;
		return getTreeQuery(headOwnerID, segmentGuid, imageGuid);
	}
	
	/**
	 * Also records the tree, date and segment as the cache. Because get fills the returned tree
	 * afterwards, the cached tree is the filled one.
	 */
	private PerfectStoreHierarchy createEmpty(int headOwnerID, Date d, int segment)
	{
		PerfectStoreHierarchy result = new PerfectStoreHierarchy();
		// create empty data to indicate disabled items
		ProductTreeNode root = new ProductTreeNode(0);
		ProductTreeItem data = new ProductTreeItem(root, -1, -1, 0, "", "", "", headOwnerID);
		root.setData(data);
		result.setRootElement(root);
	
		_tree = result;
		_previousDate = d;
		_previousSegment = segment;
		return result;
	}
	
	
	
	@Override
	public void clearCache() {
		// Forces the next get to query again, even for the same date and segment.
		_tree = null;
		_previousSegment = -1;
		_previousDate = null;
	}

	@Override
	public void put(SQLiteDatabase db, PerfectStoreHierarchy data, Object param)
			throws SQLiteException, IOException {
		// do not have items, to change
	}

	@Override
	public PerfectStoreHierarchy get(SQLiteDatabase db, Object param) {

		Date curDate = DateUtils.nowDate();
		// param must be an Integer: a different type throws ClassCastException and null throws
		// NullPointerException.
		int segment = ((Integer)param).intValue();
		// we check, if date has changed since last fetch
		if ((_tree != null) && (_previousDate != null) && _previousDate.equals(curDate)){
			if ((_previousSegment != -1) && (_previousSegment == segment)){
				// neither date nor segment has changed
				return _tree;
			}
		}

		PerfectStoreHierarchy result = null;

		// Goes into the query as the constant OwnerDistId column of every row.
		int headOwnerID = Persons.getHeadOwnerDistId();

		Cursor hierCur = null;
		try {
			String formedSQL = getFetchQuery(db, headOwnerID, segment);
			if (formedSQL == null){
				// no image
				return createEmpty(headOwnerID, curDate, segment);
			}

			hierCur = db.rawQuery(formedSQL, null);
			
			final int count = hierCur.getCount();
			
			if (count <= 0){
				// no hierarchy to show
				return createEmpty(headOwnerID, curDate, segment);
			}

			// The placeholder root is created before the loop so top-level rows have a parent.
			result = createEmpty(headOwnerID, curDate, segment);
			
			// creating tree structure
			SparseArray<ProductTreeNode> cache = new SparseArray<ProductTreeNode>(count);
			int maxId = 0;
			// Rows are ordered by Dept, so a parent normally arrives before its children. A row
			// whose parent has not been seen is skipped.
			while (hierCur.moveToNext()){
				ProductTreeNode file = result.getRootElement();
				
				// Column 1 is the parent GUID (named dictID here) and column 0 the row GUID. A
				// parent of 0 attaches the row to the root. For example, rows (10, 0) then (20,
				// 10) place 10 under the root and 20 under 10.
				int dictID = hierCur.getInt(1);
				int id = hierCur.getInt(0);
				if (id > maxId)
					maxId = id;
				
				if (dictID != 0){
					ProductTreeNode parent = cache.get(dictID);
					// if parent==null - this is wrong toplevel element
					if (parent != null){
						file = parent;
					} else {
						continue;
					}
				}

				// A GUID seen again, for example from several joined attribute rows, keeps its
				// first node, and later rows for it are ignored.
				ProductTreeNode member = cache.get(id);
				if (member == null){
					// not cached yet - create the item
					member = new ProductTreeNode(id);
					// Columns map in order: ID (3), dictID (2), Sort (4), Name, ExId and FullName
					// (5 to 7), and OwnerDistId (8).
					ProductTreeItem data1 =
						new ProductTreeItem(member, hierCur.getInt(3), hierCur.getInt(2), hierCur.getInt(4),
								hierCur.getString(5), hierCur.getString(6), hierCur.getString(7), hierCur.getInt(8));
					member.setData(data1);
					file.addChild(member);
					result.putSearchCache(data1.objectId(), member);
					cache.put(id, member);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (hierCur != null) hierCur.close();
		}
		return result;
	}
	
	/**
	 * Returns -1 when no row matches or the query fails.
	 */
	private int getSegmentGuid(SQLiteDatabase db, int segmentId)
	{
		int segmentGuid = -1;
		Cursor cur = null;
		try {
			cur = DbHelper.query(db,
					"select guid " +
					" from ds_forest " +
					" where treeid = ? " +
					" and dept = ? " +
					" and id = ? ",
						327, 0, segmentId);
			if (cur.moveToNext()){
				segmentGuid = cur.getInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cur != null) cur.close();
		}

		return segmentGuid;
	}

	
	/**
	 * Picks the first Dept 1 child of the segment whose begin attribute is on or before today and
	 * whose end attribute is on or after it. Each bound uses the first 10 characters of attrtext
	 * with dots turned into dashes, so YYYY.MM.DD text compares as a date. Returns -1 if nothing
	 * matches.
	 */
	private int getImageGuid(SQLiteDatabase db, int segmentGuid){
		int imageGuid = -1;
		Cursor cur = null;
		try {
			cur = DbHelper.query(db,
					"select  Forest.guid  " +
					"From DS_Forest As Forest  " +
					"inner join DS_ObjectsAttributes Datebegin  " +
					"on Datebegin.dictid = ? " +
					" and Datebegin.id= Forest.id  " +
					"and Datebegin.attrid = ? " +
					" and date(STRFTIME('%Y-%m-%d %H:%M:%f', replace(substr(Datebegin.attrtext,1,10),'.','-'))) <= date('now','localtime')  " +
					"inner join DS_ObjectsAttributes DateEnd  " +
					"on DateEnd.dictid = ? " +
					" and DateEnd.id= Forest.id  " +
					"and DateEnd.attrid = ? " +
					" and date(STRFTIME('%Y-%m-%d %H:%M:%f', replace(substr(DateEnd.attrtext,1,10),'.','-'))) >= date('now','localtime')  " +
					"Where Forest.TreeID = ? " +
					" and Forest.dept = ? " +
					" and Forest.Father = ? " ,	
					5,
					796,
					5,
					797,
					327,
					1,
					segmentGuid);

			if (cur.moveToNext()){
				imageGuid = cur.getInt(0);
			}			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cur != null) cur.close();
		}
		return imageGuid;
	}
	
	/**
	 * The union returns the segment row, the image row, the image's children, their children and
	 * their grandchildren. It joins their attribute values and sorts by Dept, Sort and Name. The
	 * bound arguments follow the order of the ? placeholders.
	 */
	private String getTreeQuery(int headOwnerId, int segmentGuid, int imageGuid)
	{
		// 327 is the tree id of the perfect store hierarchy in DS_Forest
		return new DbOperation(
				"SELECT   Forest.GUID  ,Forest.Father  ,Forest.dictID  ,Forest.ID  " +
				",DS_AttributesValues.SystemFlag AS Sort  ,DS_AttributesValues.AttrValueShortName AS Name  " +
				",DS_AttributesValues.ExId AS ExId  ,DS_AttributesValues.AttrValueName AS FullName  " +
				",? AS OwnerDistId from ( " +
				"SELECT DS_Forest.GUID  ,DS_Forest.Father  ,DS_Forest.dictID  ,DS_Forest.ID  ,DS_Forest.Dept " +
				"FROM DS_Forest WHERE DS_Forest.TreeID = ?  AND DS_Forest.guid = ? union all " +
				"SELECT DS_Forest.GUID  ,DS_Forest.Father  ,DS_Forest.dictID  ,DS_Forest.ID  ,DS_Forest.Dept " +
				"FROM DS_Forest WHERE DS_Forest.TreeID = ?  AND DS_Forest.guid = ? union all " +
				"SELECT DS_Forest.GUID  ,DS_Forest.Father  ,DS_Forest.dictID  ,DS_Forest.ID  ,DS_Forest.Dept " +
				"FROM DS_Forest WHERE DS_Forest.TreeID = ?  AND DS_Forest.Father = ?  union all " +
				"SELECT BlockRU.GUID  ,BlockRU.Father  ,BlockRU.dictID  ,BlockRU.ID  ,BlockRU.Dept " +
				"FROM DS_Forest BlockRU INNER JOIN DS_Forest TypeRU on TypeRU.TreeID = BlockRU.Treeid " +
				"and TypeRU.Guid = BlockRU.Father And TypeRU.Father = ? WHERE BlockRU.TreeID = ?  union all " +
				"SELECT KritRU.GUID  ,KritRU.Father  ,KritRU.dictID  ,KritRU.ID  ,KritRU.Dept " +
				"FROM DS_Forest KritRU INNER JOIN DS_Forest BlockRU on BlockRU.TreeID = KritRU.Treeid " +
				"and BlockRU.Guid = KritRU.Father INNER JOIN DS_Forest TypeRU on TypeRU.TreeID = BlockRU.Treeid " +
				"and TypeRU.Guid = BlockRU.Father And TypeRU.Father = ? WHERE KritRU.TreeID = ? ) as forest " +
				"LEFT JOIN DS_AttributesValues ON Forest.Id = DS_AttributesValues.AttrValueID ORDER BY Dept  ,Sort  ,Name ",
				headOwnerId,
				327, segmentGuid,
				327, imageGuid,
				327, imageGuid,
				imageGuid, 327,
				imageGuid, 327)
				.toStringQuery();
	}

	@Override
	public void setListener(IMapperListener<PerfectStoreHierarchy> listener) {
		// no event, so far
	}

	@Override
	public ArrayList<PerfectStoreHierarchy> get(SQLiteDatabase db,
			DbOperation guid_clause) {
		// Only the single-tree get is supported.
		return null;
	}

}
