/*
 * Builds a grouped table for one supervisor document and one agent document: each row shows a text
 * value, two result values and a percentage, and rows are grouped by the object in the first two
 * cursor columns. The constructor reads both document ids and the header values from a Bundle,
 * then loadData runs a query through a Fetch subclass. That subclass turns each cursor row into an
 * Item and stores the object name only at rows where the object changes. The row-indexed name map
 * drives column 0 and the grouping methods isRowToplined, isRowspaned and getRowspan, so _items
 * and _objectsMerch are always rebuilt together in loadData.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.total;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReport;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.ISpannableReport;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.Fetch;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;

public class SupervisorTotalDocTypeReport extends AbstractReport
	implements ISpannableReport
{
	/**
	 * Column widths indexed by column number; the five entries match the five cases of getField,
	 * and getColumnWidth indexes this array with no bounds check.
	 */
	private final static int []_width =  {15, 35, 20, 20, 10};

	private String _header;
	private final String []_columns;
	
	private List<Item> _items;
	
	/**
	 * Maps a row index to the name of the object that starts at that row; rows that continue the
	 * same object have no entry, which is how the grouping methods tell group starts from
	 * continuation rows.
	 */
	private SparseArray<String> _objectsMerch = new SparseArray<String>();

	private Document.ID _supervisor = null;
	private Document.ID _agent = null;
	private Context _context;

	public static final int REPORT_ID = 1402;
	
	/**
	 * One table row as read from the cursor: column 2 as text, two result columns with SQL NULL
	 * replaced by the no-data text, and a rounded percentage.
	 */
	private static class Item {
		final String indexMerch;
		final String resultTP;
		final String resultSV;
		final String correctness;
		
		Item(String indexMerch,
			 String resultTP,
			 String resultSV,
			 String correctness) {
			this.indexMerch = indexMerch;
			this.resultTP = resultTP;
			this.resultSV = resultSV;
			this.correctness = correctness;

		}
	}
	
	public SupervisorTotalDocTypeReport(Context context, Bundle args) {
		_context = context;
		_columns = context.getResources().getStringArray(R.array.report_super_total_document_type_columns);

		if (args.containsKey(TotalReport.SUPERVISOR_DOC_ID)) {
			_supervisor = (Document.ID) args
					.getSerializable(TotalReport.SUPERVISOR_DOC_ID);
		}
		if (args.containsKey(TotalReport.AGENT_DOC_ID)) {
			_agent = (Document.ID) args
					.getSerializable(TotalReport.AGENT_DOC_ID);
		}
		// Both document ids are required; if either is missing, IllegalArgumentException is thrown
		// before any query runs.
		if(_agent == null || _supervisor == null)
			throw new IllegalArgumentException("Required arguments is missed");
	
		_header = generateHeader(context, args);
		
		loadData();
	}
	
	private static String generateHeader(Context context, Bundle args) {
		// A zero or absent timestamp becomes a null date before formatting, so an unset date never
		// shows as the epoch.
		long time = args.getLong(TotalReport.DATE, 0);
		Date date = time > 0 ? new Date(time) : null;

		time = args.getLong(TotalReport.AGENT_VISIT_DATE, 0);
		Date agentVisitDate = time > 0 ? new Date(time) : null;

		String agentName = args.getString(TotalReport.AGENT_NAME, "");
		Person client = Persons.getClient(args.getInt(TotalReport.CLIENT_ID));
		DocumentType docType = DocumentType.get(args.getInt(TotalReport.DOCUMENT_TYPE));
		
		// The header is two formatted string resources joined by a newline: the document type
		// caption and client name, then the dates and the two person names.
		String header = context.getString(R.string.report_total_header_1, docType.getCaption(), client.name());
		header += "\n" + context.getString(R.string.report_total_header_2, ToString.date(date), Persons.getAgent().name(),
				ToString.date(agentVisitDate), agentName);
		
		return header;
	}

	@Override
	public int getRowCount() {
		return _items.size();
	}

	@Override
	public int getFieldCount() {
		return _columns.length;
	}

	@Override
	public String getField(int row, int col) {
		Item t = _items.get(row);
		switch (col) {
		case 0:
			// Returns null for rows that continue a group, because only group-start rows have an
			// entry in the name map.
			return _objectsMerch.get(row);
			
		case 1:
			return t.indexMerch;

		case 2:
			return t.resultTP;
				
		case 3:
			return t.resultSV;				

		case 4:
			return t.correctness;
				
		default:
			return "";
		}
	}

	@Override
	public int getColumnWidth(int i) {
		return _width[i];
	}

	@Override
	public String getFieldHeader(int index) {
		return  _columns[index];
	}
	
	@Override
	public String getReportStatus() {
		return _header;
	}

	@Override
	public boolean hasUpReport() {
		return true;
	}
	
	@Override
	public boolean isPrintable() {

		return false;
	}

	@Override
	public IPrintableReport getPrintable(Bundle options) {
		return null;
	}

	@Override
	public void update(Bundle args) {
		loadData();
	}

	@Override
	public int getReportType() {
		return REPORT_ID;
	}

	private void loadData() {
		DbOperation op = null;
		op = DbOperations.getSupervisorTotalDocTypeReportNew(_supervisor, _agent);
		
		// The name map is cleared first so that names from an earlier load do not remain at stale
		// row indexes; the Fetch below refills it while building the new list.
		_objectsMerch.clear();

		
		Fetch<List<Item>> f = new Fetch<List<Item>>(op, Collections.<Item>emptyList()) {

			final String _noData = _context.getString(R.string.no_data);
			
			final ProductsTree _tree = Products.getProductHierarchy();
			
			final ObjId _objId = new ObjId();
			final ObjId _current = new ObjId();

			@Override
			protected List<Item> newCollection(int capacity) {
				return new ArrayList<Item>(capacity);
			}
			
			@Override
			protected void addItem(SQLiteDatabase db, Cursor c,
					List<Item> collection) {
				// The first two cursor columns identify the object, and _objId keeps the last one
				// seen, so a name is stored only when it changes; for example, rows for objects A,
				// A, B store names at positions 0 and 2.
				_current.setDictId(c.getInt(0));
				_current.setId(c.getInt(1));
				
				
				if(!_current.equals(_objId)) {
					_objId.setDictId(_current.getDictId());
					_objId.setId(_current.getId());						
					
					// The cursor position is used as the row key, and it equals the item index
					// because every cursor row adds exactly one item, in order.
					_objectsMerch.put(c.getPosition(), nameOf(_objId));						
					
				}
				collection.add(new Item(c.getString(2),
							valueOf(c, 3),
							valueOf(c, 4),
							correctness(c.getDouble(5))));
			}

			private String nameOf(ObjId id) {
				ProductTreeNode n = _tree.find(_objId);
				return n == null ? "" : n.getData().visibleName();
			}
			

			private String valueOf(Cursor c, int i) {
				
				// SQL NULL shows as the localized no-data text instead of null.
				return c.isNull(i) ? _noData : c.getString(i);
			}

			private String correctness(double v) {
				// Rounds to the nearest whole number, so 87.6 becomes "88%".
				return Long.toString(Math.round(v)) + "%";
			}
		};
		
		PersistentFacade.getInstance().execQuery(f);
		
		_items = f.getCollection();
	}

	@Override
	public String url(Context context) {
		return context.getFilesDir().getPath() + "/htmlReport2level.html";
	}

	@Override
	public boolean isRowToplined(int row) {
		// A row gets a top line only when it starts a new object.
		return _objectsMerch.get(row) != null;
	}

	@Override
	public boolean isRowspaned(int row, int col) {
		// Column 0 of a continuation row is covered by the rowspan of the group-start row above
		// it.
		return col == 0 && _objectsMerch.get(row) == null;
	}

	/**
	 * Returns the number of rows that the group starting at row covers in column 0: the distance
	 * to the next key, or to the end of the list for the last group. With keys 0, 3 and 5 and
	 * seven items, row 0 spans 3, row 3 spans 2 and row 5 spans 2, while rows that start no group
	 * return 0.
	 */
	@Override
	public int getRowspan(int row, int col) {
		if(col > 0)
			return 0;
		
		int i = _objectsMerch.indexOfKey(row);
		
		if(i == -1)
			return 0;
		
		if(i == _objectsMerch.size() - 1)
			return _items.size() - row;
		
		return _objectsMerch.keyAt(i + 1) - row;
	}
	
	
}
