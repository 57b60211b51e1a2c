/*
 * Holds and edits one employee replacement record, which comes serialized in the Bundle. The
 * record is shown as four property items: agent, substitute, date from and date to. The
 * constructor parses the arguments, loads the team members and builds the items. `setValue` writes
 * each user edit into the record, `isCanSave` validates the items and `applyChanges` saves the
 * record. `buildItemList` adds the items in the order of the KEY_ constants. `setValue` and
 * `isCanSave` depend on this, because they fetch items with `_list.get(KEY_...)`, so an item's
 * position must equal its key.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.propertyitem.DatePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.SingleChoicePropertyItem;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.EmployeeReplacement;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Data for the employee replacement editor.
 */
public class EmployeeReplacementEditorData {

	/** Holds corresponding keys that serve for accessing needed view items. */
	private static final int KEY_AGENT = 0;
	/**
	 * These values are both item ids and positions in `_list`.
	 */
	private static final int KEY_SUB = 1;
	private static final int KEY_DATE_FROM = 2;
	private static final int KEY_DATE_TO = 3;

	/** The replacement record to be edited. */
	private EmployeeReplacement				_replacement;

	/**
	 * A single team list backs both choice items. A selected position from the view indexes
	 * straight into it.
	 */
	private List<Person>					_agentsList;
	private ArrayList<PropertyItem>			_list;
	private Context							_context;

	/**
	 * True when an existing record is being edited; `buildItemList` then locks the substitute
	 * field.
	 */
	private boolean							_isEditing	= false;
	/**
	 * Set by every `setValue` call, even one that repeats the current value. `applyChanges` saves
	 * only when this is true.
	 */
	private boolean							_isChanged	= false;

	/**
	 * Constructor
	 * 
	 * @param args
	 * @param context
	 */
	public EmployeeReplacementEditorData(Bundle args, Context context) {
		_context = context;
		parseArguments(args);
		_agentsList = Persons.getTeamMembers();
		_list = new ArrayList<PropertyItem>();

		buildItemList();
	}

	/**
	 * Parses the bundle of the arguments.
	 * 
	 * @param args
	 */
	private void parseArguments(Bundle args) {
		// A missing editing flag reads as false. The record must be present, because every later
		// method dereferences `_replacement`.
		_isEditing = args
				.getBoolean("EmployeeReplacementSheetView_KEY_EDITING");
		_replacement = (EmployeeReplacement) args
				.getSerializable("EmployeeReplacementSheetView_KEY_SELECTED_REPLACEMENT");
	}

	/**
	 * @return the list of items to edit
	 */
	public List<PropertyItem> getItems() {
		return _list;
	}

	/**
	 * Set the value of the item at position index.
	 * 
	 * @param index
	 *            - the index of the item
	 */
	public void setValue(int index, Bundle args) {
		// Both values are read for every index, and only the one matching the index is used. A
		// missing date becomes -1 and a missing position becomes -1.
		long timeMillis = 0;
		timeMillis = args.getLong("date_value", -1);
		int newVal = args.getInt("selected_position", -1);
		_isChanged = true;

		switch (index) {
			case KEY_AGENT: {
				_replacement.setAgent(_agentsList.get(newVal));
				break;
			}

			case KEY_SUB: {
				_replacement.setSub(_agentsList.get(newVal));
				break;
			}

			// Only the record's start date changes here. If the new start lies after the current
			// end date, the end item's minimum date is raised instead, to the later of the new
			// start and now. For example, with the end on the 10th, the start moved to the 12th
			// and today the 5th, the minimum becomes the 12th. The end value itself is left as it
			// was.
			case KEY_DATE_FROM: {
				// Get new date:
				Date newDate = new Date(timeMillis);
				_replacement.setDateFrom(newDate);

				// DateTo also is changed if date from goes farther
				DatePropertyItem item = (DatePropertyItem) _list.get(KEY_DATE_TO);
				if (item != null) {
					long timeToMillis = item.timeMillis();
					long nowTime = DateUtils.nowDate().getTime();

					if (timeToMillis > 0 && newDate.getTime() > timeToMillis) {

						if (newDate.getTime() > nowTime) {
							item.setMinDate(newDate);

						} else {
							item.setMinDate(DateUtils.nowDate());
						}
					}
				}
				break;
			}

			case KEY_DATE_TO:
				_replacement.setDateTo(new Date(timeMillis));
				break;

		}
	}

	/**
	 * Creates the list of items to edit
	 */
	public void buildItemList() {
		// Rebuilds the items from the record. Missing dates are written back into the record
		// itself: the start becomes now, and the end becomes the start.
		_list.clear();

		PropertyItem item;

		Person agent = _replacement.agent();
		// `indexOf` yields -1 when the person is null or not in the team list.
		int selectedIndex = _agentsList.indexOf(agent);
		item = new SingleChoicePropertyItem(
				KEY_AGENT,
				_context.getString(R.string.employee_replacement_sheet_tp),
				(ArrayList) _agentsList, selectedIndex);
		// The agent field is never editable. The substitute field is editable only when a new
		// record is being created.
		item.setEditable(false);
		item.setValid(agent != null);
		_list.add(item);

		Person sub = _replacement.sub();
		selectedIndex = _agentsList.indexOf(sub);
		item = new SingleChoicePropertyItem(KEY_SUB,
				_context.getString(R.string.employee_replacement_sheet_tp_sub),
				(ArrayList) _agentsList, selectedIndex);
		item.setEditable(!_isEditing);
		item.setValid(sub != null);
		_list.add(item);

		Date date = DateUtils.nowDate();

		if (_replacement.dateFrom() != null) {
			date = _replacement.dateFrom();
		} else {
			_replacement.setDateFrom(date);
		}

		item = new DatePropertyItem(
				KEY_DATE_FROM,
				_context.getString(R.string.employee_replacement_sheet_date_from),
				date);
		((DatePropertyItem) item).setMinDate(DateUtils.nowDate());
		item.setEditable(true);
		item.setValid(date != null);
		_list.add(item);

		Date dateTo;
		if (_replacement.dateTo() != null) {
			dateTo = _replacement.dateTo();
		} else {
			_replacement.setDateTo(date);
			dateTo = date;
		}
		item = new DatePropertyItem(
				KEY_DATE_TO,
				_context.getString(R.string.employee_replacement_sheet_date_to),
				dateTo);
		((DatePropertyItem) item)
				.setMinDate(date == null
						|| (date.getTime() <= DateUtils.nowDate().getTime()) ? DateUtils.nowDate()
						: date);

		item.setEditable(true);
		item.setValid(dateTo != null);
		_list.add(item);

	}

	/**
	 * Determine whether it is allowed to save the changes made to the replacement record
	 * 
	 * @return - true if allowed to save the data, false otherwise
	 */
	public boolean isCanSave() {
		// Returns false on the first failing item. The checks are: an empty agent or substitute; a
		// substitute equal to the agent; a start that is zero or earlier than now; an end that is
		// zero, earlier than now or earlier than the start.
		for (PropertyItem item : _list) {
			switch (item.id()) {
				case KEY_AGENT: {
					if ("".equalsIgnoreCase(item.getValue()))
						return false;
					break;
				}
				case KEY_SUB: {
					if ("".equalsIgnoreCase(item.getValue()))
						return false;

					// Agent and substitute are compared by their displayed values, ignoring case,
					// not by identity.
					if (_list.get(KEY_AGENT).getValue().equalsIgnoreCase(item.getValue()))
						return false;
					break;
				}
				case KEY_DATE_FROM: {
					long timeMillis = ((DatePropertyItem) item).timeMillis();
					if (timeMillis == 0 || (timeMillis < DateUtils.nowDate().getTime())) {
						return false;
					}
					break;
				}
				case KEY_DATE_TO: {
					long timeMillis = ((DatePropertyItem) item).timeMillis();
					long timeMillisFrom = ((DatePropertyItem) _list.get(KEY_DATE_FROM))
							.timeMillis();
					if (timeMillis == 0 || (timeMillis < DateUtils.nowDate().getTime())
							|| timeMillisFrom > 0 && (timeMillis < timeMillisFrom)) {
						return false;
					}
					break;
				}
			}
		}
		return true;
	}

	public boolean isChanged() {
		return _isChanged;
	}

	public void applyChanges() {
		if (isChanged()) {
			// an edited replacement in state 4 goes back to state 1
			if (_isEditing && 4 == _replacement.state()) {
				_replacement.setState(1);
			}
			// Saves the whole record, only when something was changed through `setValue`.
			PersistentFacade.getInstance().put(_replacement, null);
		}
	}
}
