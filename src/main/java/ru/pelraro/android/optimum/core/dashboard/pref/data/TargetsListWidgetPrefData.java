/*
 * Builds the flat list of targets for a dashboard widget's preferences. init loads every target,
 * splits them into masters and detail groups keyed by id, sorts them, and flattens the result into
 * TargetItem rows in which each master is followed by its details as child rows. The optional type
 * filter from setSelectedTypeId is applied only while flattening, so it must be set before init to
 * take effect. getTargetTypes supplies the type choices from a fixed attribute and does not depend
 * on init.
 */
package ru.pelraro.android.optimum.core.dashboard.pref.data;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.Targets;

public class TargetsListWidgetPrefData extends InitableImpl
{
	/**
	 * One widget row; _isSelected starts false and is changed only through setSelected.
	 */
	public static class TargetItem
	{
		private String  _title;
		private String  _type;
		private int     _id;
		private int     _detailId;
		private boolean _isChild;
		private boolean _isSelected;

		public TargetItem(String type, String title, int id, int detailId, boolean isChild)
		{
			_title = title;
			_type = type;
			_id = id;
			_detailId = detailId;
			_isChild = isChild;
			_isSelected = false;
		}

		public String getTitle()
		{
			return _title;
		}

		public String getType()
		{
			return _type;
		}

		public boolean isChild()
		{
			return _isChild;
		}

		public boolean isSelected()
		{
			return _isSelected;
		}

		public void setSelected(boolean isSelected)
		{
			_isSelected = isSelected;
		}

		public int getId()
		{
			return _id;
		}

		public int getDetailId()
		{
			return _detailId;
		}
	}


	private ArrayList<TargetItem> _list;

	/**
	 * -1 means no type filter, so isSelectedTypeId accepts every type id.
	 */
	private int _selectedTypeId = -1;

	public static List<AttributeValue> getTargetTypes()
	{
		final Attribute attribute = PersistentFacade.getInstance().get(Attribute.class,
				951);
		// Falls back to an empty list when the attribute is missing, so callers get a list rather
		// than null.
		return attribute == null
			?
			new ArrayList<AttributeValue>()
			: attribute.values();
	}

	@Override
	public void init(Bundle args)
	{
		ArrayList<Target> targets = PersistentFacade.getInstance().getCollection(Target.class,
				DbOperations.getTargetsList());

		ArrayList<Target> masters = new ArrayList<Target>();
		SparseArray<ArrayList<Target>> details = new SparseArray<ArrayList<Target>>();

		// init master-details pairs
		for (Target target : targets)
		{
			// A typical master is kept only when detail targets with the same id were already
			// grouped earlier in the loop; at that moment its detail group is sorted by detail
			// name, ignoring case.
			if (target.isTypicalMasterTarget())
			{
				ArrayList<Target> detail = details.get(target.id());
				if (detail != null)
				{
					masters.add(target);
					Collections.sort(detail, new Comparator<Target>() {
						@Override
						public int compare(Target lhs, Target rhs)
						{
							return lhs.getDetailName().compareToIgnoreCase(rhs.getDetailName());
						}
					});
				}
			}
			else
			{
				// Non-master targets are calculated before grouping, and those that are not
				// typical details become masters themselves.
				Targets.calc(target);
				if (!target.isTypicalDetailTarget())
				{
					masters.add(target);
				}
				else
				{
					// Details are grouped under their own id(), the same key a master uses to find
					// them.
					ArrayList<Target> detail = details.get(target.id());
					if (detail == null)
					{
						detail = new ArrayList<Target>();
						details.put(target.id(), detail);
					}
					detail.add(target);
				}
			}
		}

		// Uses Target's natural ordering.
		Collections.sort(masters);

		_list = new ArrayList<TargetItem>(targets.size());
		for (Target master : masters)
		{
			if (isSelectedTypeId(master.getTypeID()))
			{
				_list.add(new TargetItem(master.getTypeName(), master.name(), master.id(), master.getDetailObjID(), false));
			}

			// The empty default keeps the inner loop from seeing null for masters with no details.
			ArrayList<Target> det = details.get(master.id(), new ArrayList<Target>());

			for (Target detail : det)
			{
				// The filter is checked per row, so a detail can appear as a child row even when
				// its master's type was filtered out.
				if (isSelectedTypeId(detail.getTypeID()))
				{
					_list.add(new TargetItem(detail.getTypeName(), detail.getDetailName(), detail.id(), detail
							.getDetailObjID(), true));
				}
			}
		}
	}

	public ArrayList<TargetItem> getTargetList()
	{
		return _list;
	}

	public void setSelectedTypeId(int typeId)
	{
		_selectedTypeId = typeId;
	}

	public boolean isSelectedTypeId(int typeId)
	{
		// For example, with filter 3 a type 3 target passes and a type 5 target fails; with -1
		// both pass.
		return _selectedTypeId == -1 || _selectedTypeId == typeId;
	}
}
