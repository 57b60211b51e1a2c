/*
 * Turns tags about the current sales agent, today's document counts and the route on a fixed date
 * into strings for substitution. getValue is overridden and does its own work. It trims the tag
 * and sends tags containing SalesAgentAttr to an agent attribute lookup. Any other tag is matched
 * against the Fields constant names and evaluated with a Data built from the constructor date.
 * Null or unknown tags and null results become an empty string, and checkConditions reports false
 * for every input.
 */
package ru.pelraro.android.optimum.logic.infostring;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class VisitStorage extends Storage<VisitStorage.Data>
{
	private enum Fields implements EvaluableField<Data>
	{
		/**
		 * Agent fields call Persons.getAgent at evaluation time and give an empty string when it
		 * returns null.
		 */
		SalesAgentName{
			@Override
			public String evaluate(Data params) {
				Person p = Persons.getAgent();
				return p != null ? p.getFullName() : "";
			}
		},
		SalesAgentShortName{
			@Override
			public String evaluate(Data params) {
				Person p = Persons.getAgent();
				return p != null ? p.getShortName() : "";
			}
		},
		SalesAgentAddress{
			@Override
			public String evaluate(Data params) {
				Person p = Persons.getAgent();
				return p != null ? p.getAddress() : "";
			}
		},
		SalesAgentJurAddress{
			@Override
			public String evaluate(Data params) {
				Person p = Persons.getAgent();
				return p != null ? p.getJurAddress() : "";
			}
		},
		SalesAgentPhone{
			@Override
			public String evaluate(Data params) {
				Person p = Persons.getAgent();
				return p != null ? p.getPhone() : "";
			}
		},
		SalesAgentPerson{
			@Override
			public String evaluate(Data params) {
				Person p = Persons.getAgent();
				return p != null ? p.getContactPerson() : "";
			}
		},
		SalesAgentExID{
			@Override
			public String evaluate(Data params) {
				Person p = Persons.getAgent();
				return p != null ? p.exId() : "";
			}
		},
		/**
		 * The count is the first Integer in the collection returned for
		 * DbOperations.getTodayDocuments(0). A null or empty collection leaves the result at "0".
		 */
		SalesAgentOrderCount{
			@Override
			public String evaluate(Data params) {
				String result = String.valueOf("0");
				PersistentFacade pf = PersistentFacade.getInstance();
				DbOperation op = DbOperations.getTodayDocuments(0);
				ArrayList<Integer> res = pf.getCollection(Integer.class, op);
				if (res != null && res.size() > 0) {
					result = String.valueOf(res.get(0).intValue());
				}
				return result;
			}
		},
		/**
		 * Works the same way as SalesAgentOrderCount, but with getTodayDocuments(1).
		 */
		SalesAgentInvoiceCount{
			@Override
			public String evaluate(Data params) {
				String result = String.valueOf("0");
				PersistentFacade pf = PersistentFacade.getInstance();
				DbOperation op = DbOperations.getTodayDocuments(1);
				ArrayList<Integer> res = pf.getCollection(Integer.class, op);
				if (res != null && res.size() > 0) {
					result = String.valueOf(res.get(0).intValue());
				}
				return result;
			}
		},
		/**
		 * Route fields look up the agent's route for the date held in Data and report 0 when no
		 * route is found.
		 */
		RouteVisited {
			@Override
			public String evaluate(Data params) {
				int value = 0;
				
				Route route = Routes.getRouteAtDate(params.date, Persons.getAgentId());
				if (route != null) {
					value = Routes.visitedPointsCount(route);
				}
				
				return String.valueOf(value);
			}
		},
		
		/**
		 * Total points minus visited points. A route with 12 points, 5 of them visited, gives "7".
		 */
		RouteNotVisited{
			@Override
			public String evaluate(Data params) {
				int value = 0;
				
				Route route = Routes.getRouteAtDate(params.date, Persons.getAgentId());
				
				if (route != null) {
					value = route.getPoints().size() - Routes.visitedPointsCount(route);
				}
				
				return String.valueOf(value);
			}
		},
		
		RouteAll{
			@Override
			public String evaluate(Data params) {
				int value = 0;
				
				Route route = Routes.getRouteAtDate(params.date, Persons.getAgentId());
				if (route != null) {
					value = route.getPoints().size();
				}
				
				return String.valueOf(value);
			}
		};
		
		private final String _tag;
		
		/**
		 * Every constant uses this constructor, so each tag equals the constant name, which is
		 * also what getValue compares against.
		 */
		private Fields() 
		{
			_tag = name();
 		}
		
		private Fields(String tag) 
		{
			_tag = tag;
		}
		
		public String tag()
		{
			return _tag;
		}
		
		public abstract String evaluate(Data d);
	}

	//**************************************************************************

	final private static String ATTR_FIELD_NAME = "SalesAgentAttr";

	//**************************************************************************
	
	protected static class Data
	{
		/**
		 * The date whose route the Route fields query, passed down from the VisitStorage
		 * constructor.
		 */
		final Date date;
		
		public Data(String[] params, Date date)
		{
			this.date = date;
		}
	}

	//**************************************************************************

	private final Date _date;

	//**************************************************************************

	public VisitStorage(Date date)
	{
		_date = date;
	}
	
	//**************************************************************************
	
	@Override
	public String getValue(String tag, String[] params)
	{
		// A null tag returns an empty string before trim is reached.
		if (tag == null) {
			return new String();
		}
		
		tag = tag.trim();
		
		// Attribute tags carry the numeric id right after the prefix. "SalesAgentAttr12" leaves
		// "12" and calls getAttribute(12). A non-numeric remainder such as "SalesAgentAttrX" is
		// logged and gives an empty string.
		if (tag.contains(ATTR_FIELD_NAME)) {
			String attrsId = tag.substring(ATTR_FIELD_NAME.length());
			try {
				int attributeId = Integer.parseInt(attrsId);
				return getAttribute(attributeId);
			} catch (NumberFormatException e) {
				Logger.debug("VisitStorage", "Could not parse Attribute's Id");
				return "";
			}
		}
		
		// Compares with name() after trimming, so " RouteAll " resolves to RouteAll.
		for (Fields field : Fields.values())
		{
			if (field.name().equals(tag))
			{
				String retval = field.evaluate(new Data(params, _date));
				if (retval == null) {
					retval = new String();
				}
				return retval;
			}
		}
		
		return new String();
	}

	/**
	 * Any exception from the attribute lookup is logged, and the empty string is returned instead.
	 */
	protected String getAttribute(int attributeId) {		
		String attribute = "";
		try {
			attribute = Persons.getAgentAttributeString(attributeId);
		} catch(Exception e) {
			Logger.debug("VisitStorage", e.getMessage());
		}
		
		return attribute;
	}

	public boolean checkConditions(String[] params)
	{
		return false;
	}
	
	@Override
	public String getValueList(String tag, String[] params)
	{
		return getValue(tag, params);
	}

	@Override
	protected EvaluableField<Data>[] createItems() {
		return Fields.values();
	}

	@Override
	protected Data createParams(String[] data) {
		return new Data(data, _date);
	}
}
