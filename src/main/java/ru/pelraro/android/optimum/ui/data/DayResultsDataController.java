/*
 * Builds a table of day-result documents of document type 104, one row per document with its date
 * as the row caption and one column per attribute of that type, and opens a single day result for
 * creating or viewing. initState looks up the type and calls update, which rebuilds the rows
 * through updateData and then fires a list change; reenterState rebuilds the rows without firing.
 * The ITableDataSource methods index into _documents and _attributes, which are filled by
 * updateData, so the table may only be read after updateData has run. canExit asks DayManager to
 * end day-result editing and keeps any failure message for getErrorMessage.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DayManager;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.AbstractDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.DayResultsActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;
import ru.pelraro.android.optimum.ui.tables.ITableLayout;
import ru.pelraro.android.optimum.ui.tables.ScrollableTableLayout6x;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DayResultsDataController extends AbstractState implements ITableDataSource
{
	/**
	 * Minimum column width handed to the scrollable table layout.
	 */
	private static final int MIN_FIELD_WIDTH = 100;
	/**
	 * Placeholder text for a cell whose document has no value for that column's attribute.
	 */
	private static final String NO_VALUE_STRING = "---";


	/**
	 * One table row held as a snapshot: the document id, its date and the display text keyed by
	 * attribute id, so cells can be redrawn without loading documents again.
	 */
	private static class DayResultInfo
	{
		private Document.ID _id;
		private Date _date;
		private TreeMap<Integer,String> _attrValues;


		public DayResultInfo(Document.ID id, Date date, TreeMap<Integer,String> attrValues)
		{
			_id = id;
			_date = date;
			_attrValues = attrValues;
		}

		public Date getDate()
		{
			return _date;
		}

		public String getValue(int attrID)
		{
			return _attrValues.get(attrID);
		}

		public Document.ID getDocumentID()
		{
			return _id;
		}
	}
	
	private DocumentType _type;
	private List<DocumentAttribute> _attributes;
	/**
	 * Rows in the order returned by Documents.getDayResultDocuments; canCreateNewDocument compares
	 * element 0 with today.
	 */
	private ArrayList<DayResultInfo> _documents = new ArrayList<DayResultInfo>();
	/**
	 * Null after a successful canExit, otherwise the exception message from the last failed
	 * attempt.
	 */
	private String _errorMessage = null;


	@Override
	protected Class<? extends Activity> activityClass()
	{
		return DayResultsActivity.class;
	}

	@Override
	protected void initState(DataContainer data)
	{
		super.initState(data);
		
		setMarked(true);
		
		// The type is looked up by id; canCreateNewDocument refuses creation while it is null.
		_type = DocumentTypes.get(104);
		_errorMessage = null;
		
		update();
	}

	@Override
	protected void reenterState()
	{
		super.reenterState();
		
		// Rows are rebuilt after returning from another state, but no list change is fired here.
		updateData();
	}

	
	@Override
	public int getItemCount()
	{
		return 0;
	}

	@Override
	public Item getItem(int position)
	{
		return null;
	}

	public boolean canCreateNewDocument()
	{
		// A first row dated today makes this return false; with no rows, or a first row from
		// another day, creation is allowed as long as the type is known.
		return _type != null && ( _documents.isEmpty() || !DateUtil.isToday(_documents.get(0).getDate()) );
	}

	public void createNewDocument()
	{
		Person agent = Persons.getAgent();
		Document doc = Documents.createDocument(_type, agent);
		
		// A newly created document is always opened for editing.
		gotoDayResult(doc, false);
	}

	public void showDocument(int position)
	{
		DayResultInfo info = _documents.get(position);
		// Only a document dated today stays editable; one from any other day opens read-only.
		boolean  readOnly = !DateUtil.isToday(info.getDate());
		AbstractDocument doc = (AbstractDocument)Documents.createDocument(info.getDocumentID());
		
		gotoDayResult(doc, readOnly);
	}
	
	/**
	 * The target state reads the document and flag back by the same class keys,
	 * AbstractDocument.class and Boolean.class.
	 */
	private void gotoDayResult(Document doc, boolean readOnly)
	{
		DataContainer data = new DataContainer();
		data.put(AbstractDocument.class, doc);
		data.put(Boolean.class, readOnly);
	
		gotoState(DayResultDataController.class, data);
	}

	
	public boolean canExit()
	{
		// Cleared first so that a message from an earlier failure is not reported after a success.
		_errorMessage = null;

		boolean result = true;
		try
		{
			DayManager.getInstance().exitDayResultEditing();
		}
		catch (BusinessLogicException e)
		{
			_errorMessage  = e.getMessage();
			result = false;
		}
	
		return result;
	}
	
	public String getErrorMessage()
	{
		return _errorMessage;
	}
	

	public ITableLayout getTableLayout(Context context, int width, int height)
	{
		return new ScrollableTableLayout6x(context, this, width, height, MIN_FIELD_WIDTH);
	}

	
	public void update()
	{
		updateData();
		fireListChanged();
	}
	
	private void updateData()
	{
		// Cleared before rebuilding so repeated calls do not append duplicate rows.
		_documents.clear();

		_attributes = PersistentFacade.getInstance().getCollection(
				DocumentAttribute.class, 
				DbOperations.getDocumentTypeAttributes(104));
		
		// attributes 476 and 477 are not shown as columns
		Iterator<DocumentAttribute> iterator = _attributes.iterator();
		while(iterator.hasNext())
		{
			DocumentAttribute attr = iterator.next();
			// Removing through the iterator avoids the ConcurrentModificationException that a list
			// remove inside a for-each loop would raise.
			if(attr.id() == Attributes.ID.ATTR_BEGIN_MILEAGE_TIME)
			{
				iterator.remove();
			}
			else if(attr.id() == Attributes.ID.ATTR_END_MILEAGE_TIME){
				iterator.remove();
			}
		}
		
		// order attribute columns by id
		Collections.sort(_attributes, new Comparator<DocumentAttribute>() {

			@Override
			public int compare(DocumentAttribute lhs, DocumentAttribute rhs) {
				// Ascending id order fixes which attribute each fieldIndex means in getField and
				// getFieldHeader.
				return lhs.id() - rhs.id();
			}
		});
		
		for (DocumentInfo info : Documents.getDayResultDocuments())
		{
			// Each document is loaded in full, because its attribute values are only reachable
			// through the document object.
			AbstractDocument doc = (AbstractDocument)Documents.createDocument(info.getId());
			
			TreeMap<Integer,String> attrValues = new TreeMap<Integer,String>();
			
			for(DocumentAttribute attribute : _attributes)
			{
				Map.Entry<AttributeKey, AttributeValue> attribute_entry = null;
				// A linear scan stops at the first entry with a matching attribute id, so the cost
				// is columns times entries for each document.
				for(Map.Entry<AttributeKey, AttributeValue> entry_ : doc.getAttributes())
				{
					if(entry_.getKey().getAttrId() == attribute.id())
					{
						attribute_entry = entry_;
						break;
					}
				}
				
				AttributeValue value = attribute_entry != null ? attribute_entry.getValue() : null;
				// A missing entry and a null value both become the placeholder, so every listed
				// column has non-null text in the row.
				attrValues.put(attribute.id(), value != null ? value.getText() : NO_VALUE_STRING);
			}
			
			_documents.add(new DayResultInfo(info.getId(), info.getDate(), attrValues));
		}
	}

	
	@Override
	public int getRowCount()
	{
		return _documents.size();
	}

	@Override
	public String getRowCaption(int rowIndex)
	{
		// The row caption is the document date formatted by ToString.date.
		return ToString.date(_documents.get(rowIndex).getDate());			
	}

	@Override
	public boolean isRowCaptionUsed()
	{
		return true;
	}

	@Override
	public String getRowCaptionHeader()
	{
		return "";
	}

	
	@Override
	public int getFieldCount()
	{
		// _attributes is first assigned in updateData, so this relies on that having run.
		return _attributes.size();
	}

	@Override
	public String getField(int rowIndex, int fieldIndex)
	{
		DayResultInfo info = _documents.get(rowIndex);
		
		int attrID = _attributes.get(fieldIndex).id();
		// Looking up by attribute id rather than position keeps values aligned with the sorted,
		// filtered columns.
		return info.getValue(attrID);
	}

	@Override
	public String getFieldHeader(int fieldIndex)
	{
		return _attributes.get(fieldIndex).getShortName();
	}
}
