/*
 * Removes stale documents, events, routes and messages, together with the rows in related tables,
 * from a SQLite database. Each cleaner except cleanDocumentsTables first recreates a temporary key
 * table with prepareTempTable and fills it with an INSERT ... SELECT. It then reads the key
 * table's count, returning 0 early if it is empty. Otherwise it calls cleanTable once per related
 * table, deleting rows whose key columns match the temporary table pairwise, and finally drops
 * that table. cleanDocumentsTables neither creates nor drops TEMP_Orders_2Del; it expects that
 * table to exist already.
 */
package ru.pelraro.android.optimum.core.sync.cleaner

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.util.Date
import ru.pelraro.android.optimum.core.sync.FileClearingService
import ru.pelraro.android.optimum.database.DbHelper
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.events.Events

object CleanerUtils {

	@JvmStatic
	fun cleanDocumentsTables(context: Context, db: SQLiteDatabase) {
		// Keys pair by position with each target's keys: OrID goes to OrID, DocID or
		// ParentDocID/ChildDocID, and MasterFID goes to the second key.
		val gOrder = TableInfo("TEMP_Orders_2Del", "OrID", "MasterFID")
		listOf(
				"DS_Orders",
				"DS_Orders_Items",
				"DS_Orders_Objects_Attributes",
				"DS_Orders_Items_Details",
				"DS_SalesRulesDocuments",
				"DS_Orders_Objects_Attributes_History"
		).forEach { table ->
			cleanTable(db, gOrder, TableInfo(table, "OrID", "MasterFID"))
		}
		listOf(
				"DS_DocsAttributes",
				"DS_DocRealogramm",
				"DS_DocPlanogrammCompliance"
		).forEach { table ->
			cleanTable(db, gOrder, TableInfo(table, "DocID", "MasterFID"))
		}
		// Links are cleaned from both sides, so a link goes if either its parent or its child
		// document is in the key table.
		cleanTable(db, gOrder, TableInfo("DS_DocsLinks", "ParentDocID", "ParentMasterFid"))
		cleanTable(db, gOrder, TableInfo("DS_DocsLinks", "ChildDocID", "ChildMasterFid"))

		// File names are read from the key table, and the files are deleted before the attachment
		// rows are removed.
		cleanFiles(context, db, gOrder)
		cleanTable(db, gOrder, TableInfo("DS_DocAttachments", "DocID", "MasterFID"))
	}

	@JvmStatic
	fun cleanEvents(context: Context, db: SQLiteDatabase, dateEvents: Date): Int {
		// Columns are typed because they are created as real table columns. In cleanTable, zip
		// pairs them by position, and no target has four keys, so FileName is never compared.
		val nEvents = TableInfo(
				"TEMP_Events_2Del",
				listOf(
						PrimaryKey("evID", Type.Integer),
						PrimaryKey("AuthorID", Type.Integer),
						PrimaryKey("EvClientId", Type.Integer),
						PrimaryKey("FileName", Type.Text)
				)
		)

		prepareTempTable(db, nEvents)
		val statuses: MutableList<Int> = Events.getPlannedStatuses()
		// For example, statuses [1, 2] become "(1, 2)" for the NOT IN clauses.
		val plannedStatuses = statuses.joinToString(prefix = "(", postfix = ")")
		// Both joins are LEFT joins, so an event without files still qualifies with a NULL
		// FileName. An event with several files gives one row per file.
		DbHelper.execSQL(
				db,
				"INSERT INTO ${nEvents.table} " +
						"(evID, AuthorID, EvClientId, FileName) " +
						"SELECT e.evID, " +
						"       e.AuthorID, " +
						"       e.EvClientId, " +
						"       f.FileName " +
						"FROM DS_Events AS e " +
						"LEFT JOIN DS_EventsAssignments AS a " +
						"       ON e.EvID = a.EvId AND " +
						"          e.AuthorID = a.AuthorID " +
						"LEFT JOIN DS_EventsFiles AS f " +
						"       ON e.EvID = f.EventID AND " +
						"          (e.AuthorID = f.AuthorId OR e.MasterFID = f.AuthorId) " +
						"WHERE (a.LastEventStatus NOT IN $plannedStatuses " +
						"OR (a.LastEventStatus IS NULL AND e.EvStatus NOT IN $plannedStatuses)) AND " +
						"      e.evEndDate < ? AND " +
						"      e.State IN (?, ?, ?) AND " +
						"      (f.State IN (?, ?, ?) OR " +
						"      f.State IS NULL) " +
						"ORDER BY e.evID DESC ",
				dateEvents,
				5, 14, 15,
				5, 14, 15
		)
		// This counts key rows, not events, so an event with three files adds 3.
		val count = nEvents.count
		if (count == 0) {
			return 0
		}

		// Files go before DS_EventsFiles is cleaned, while their names are still in the key table.
		cleanFiles(context, db, nEvents)
		cleanTable(db, nEvents, TableInfo("DS_EventsFiles", "EventID", "AuthorId"))
		cleanTable(db, nEvents, TableInfo("DS_EventsAttributes", "EvID", "AuthorID"))
		// With a third key, EvClientId is compared to EventClientId as well.
		cleanTable(db, nEvents, TableInfo("DS_EventsAssignments", "EvID", "AuthorID", "EventClientId"))
		cleanTable(db, nEvents, TableInfo("DS_EventsActions", "EvID", "AuthorID", "EventClientId"))
		cleanTable(db, nEvents, TableInfo("DS_Events", "EvID", "AuthorID"))
		deleteTempTable(db, nEvents)
		return count
	}

	@JvmStatic
	fun cleanRoutes(db: SQLiteDatabase, date: Date): Int {
		val nRoutes = TableInfo("TEMP_Routes_2Del", "RouteID")
		prepareTempTable(db, nRoutes)
		// A route qualifies when its header is old and in the state set, and no point has a
		// non-null state outside that set. DISTINCT keeps one row per route.
		DbHelper.execSQL(
				db,
				"INSERT INTO ${nRoutes.table} (RouteID) " +
						"SELECT DISTINCT headers.RouteID " +
						"FROM DS_RouteHeaders AS headers " +
						"LEFT JOIN DS_RoutePoints AS points " +
						"ON headers.RouteID = points.RouteID " +
						"AND ( " +
						"points.State IN (?, ?, ?) " +
						"OR points.State IS NULL " +
						") " +
						"WHERE headers.RouteID " +
						"NOT IN (" +
						"SELECT DISTINCT RouteID " +
						"FROM DS_RoutePoints AS p " +
						"WHERE p.State NOT IN (?, ?, ?) " +
						"AND p.State IS NOT NULL" +
						") " +
						"AND headers.State IN (?, ?, ?) " +
						"AND headers.RouteDate < ? ",
				5, 14, 15,
				5, 14, 15,
				5, 14, 15,
				date)
		val count = nRoutes.count
		if (count == 0) {
			return 0
		}
		cleanTable(db, nRoutes, TableInfo("DS_RouteHeaders", "RouteId"))
		cleanTable(db, nRoutes, TableInfo("DS_RouteAttributes", "RouteId"))
		cleanTable(db, nRoutes, TableInfo("DS_RouteObjects", "RouteId"))
		cleanTable(db, nRoutes, TableInfo("DS_RoutePoints", "RouteId"))
		cleanTable(db, nRoutes, TableInfo("DS_RoutePointsAttributes", "RouteId"))

		deleteTempTable(db, nRoutes)
		return count
	}

	@JvmStatic
	fun cleanMessages(db: SQLiteDatabase, date: Date): Int {
		// A message qualifies when it ended before the date and has the given Type, or when its
		// Date is before the date.
		val nRoutes = TableInfo("TEMP_Messages_2Del", "ID", "MasterFID")
		prepareTempTable(db, nRoutes)
		DbHelper.execSQL(
				db,
				"INSERT INTO ${nRoutes.table} (ID, MasterFID) " +
				"SELECT ID, MasterFID " +
				"FROM DS_Messages " +
				"WHERE (MessageDateEnd < ? AND Type = ?) " +
				"OR Date < ?", date, 40000396, date
		)
		val count = nRoutes.count
		if (count == 0) {
			return 0
		}
		cleanTable(db, nRoutes, TableInfo("DS_Messages", "ID", "MasterFID"))
		// Only one key is given here, so zip compares only ID to MessageID and ignores MasterFID.
		cleanTable(db, nRoutes, TableInfo("DS_MessagesObjects", "MessageID"))
		cleanTable(db, nRoutes, TableInfo("DS_Messages_History", "mId", "MasterFID"))
		deleteTempTable(db, nRoutes)
		return count
	}

	/**
	 * For example, keys ("RouteID") give "CREATE TABLE TEMP_Routes_2Del (RouteID IGNORE)". SQLite
	 * accepts any type name there.
	 */
	private fun prepareTempTable(db: SQLiteDatabase, tmpTable: TableInfo) {
		require(tmpTable.table.isNotEmpty()) { "Table must have name!" }
		require(tmpTable.keys.isNotEmpty()) { "Table must contains primary keys!" }
		// Dropping first clears a table left over from an earlier interrupted run.
		DbHelper.execSQL(db, "DROP TABLE IF EXISTS ${tmpTable.table}")

		val keys = StringBuilder()
		tmpTable.keys.forEach { column ->
			if (keys.isNotEmpty()) {
				keys.append(", ")
			}
			keys.append(column.name).append(" ").append(column.type.name.uppercase())
		}

		DbHelper.execSQL(db, "CREATE TABLE ${tmpTable.table} ($keys)")
	}

	private fun deleteTempTable(db: SQLiteDatabase, tmpTable: TableInfo) {
		require(tmpTable.table.isNotEmpty()) { "Table must have name!" }
		// Without IF EXISTS, this fails if the table is already gone.
		DbHelper.execSQL(db, "DROP TABLE ${tmpTable.table}")
	}

	/**
	 * zip stops at the shorter key list. For example, key table (ID, MasterFID) against target
	 * (MessageID) yields "tmp.ID = del.MessageID". The matched rows are deleted by ROWID.
	 */
	private fun cleanTable(db: SQLiteDatabase, tmpTable: TableInfo, cleanTable: TableInfo) {
		require(tmpTable.keys.isNotEmpty() && cleanTable.keys.isNotEmpty()) {
			"Keys must be nor empty (has first ${tmpTable.keys} and second ${cleanTable.keys})"
		}

		val columns = StringBuilder()
		tmpTable.keys.zip(cleanTable.keys).forEach {
			if (columns.isNotEmpty()) {
				columns.append("AND ")
			}
			columns.append("tmp.${it.first.name} = del.${it.second.name} ")
		}

		DbHelper.execSQL(
				db,
				"DELETE FROM ${cleanTable.table} " +
						" WHERE ROWID in (" +
						"  SELECT DISTINCT del.ROWID" +
						"   FROM ${cleanTable.table} del" +
						"   INNER JOIN ${tmpTable.table} tmp" +
						"   ON $columns" +
						")"
		)
	}

	private fun cleanFiles(context: Context, db: SQLiteDatabase, tableInfo: TableInfo) {
		val files = DbHelper.query(
				db, "SELECT FileName FROM ${tableInfo.table} WHERE FileName IS NOT null "
		)
		// An empty result returns without deleting anything.
		if (!files.moveToFirst()) {
			return
		}
		do {
			FileClearingService.delete(context, files.getString(0))
		} while (files.moveToNext())
	}

	data class TableInfo(
			val table: String,
			val keys: List<PrimaryKey>
	) {
		/**
		 * Keys built from plain names get Type.Ignore.
		 */
		constructor(name: String, vararg fields: String)
				: this(name, fields.map { PrimaryKey(it) })

		/**
		 * The count is recomputed on every access through the PersistentFacade singleton, not
		 * through the db passed to the cleaners.
		 */
		internal val count: Int
			get() = PersistentFacade.getInstance().getSingle(
					Int::class.javaObjectType, DbOperation("SELECT COUNT(*) FROM $table")
			).toInt()
	}

	data class PrimaryKey(
			val name: String,
			val type: Type = Type.Ignore
	)

	/**
	 * The uppercased constant name becomes the column type in prepareTempTable.
	 */
	enum class Type {
		Ignore, Integer, Text
	}
}
