/*
 * Supplies list styling for persons: bold and italic flags, a text color and icon ids. The
 * constructor does all database work up front. It loads the attribute ids of type 10 and 11, lets
 * two QueryMapper subclasses run their queries and cache per-person icons and colors, and loads
 * every balance. colorFor then tries the color attribute first, then the balance color, then
 * purple for trade-restricted persons. Every entity except those passed to iconsFor is cast to
 * Person.
 */
package ru.pelraro.android.optimum.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.traderestrictions.TradeRestrictionManager;

public class PersonGraphicalAttributesProvider implements
		IGraphicalAttributesProvider<IEntity>
{
	public interface IRouteChecker
	{
		boolean isPointInRoute(Person person);
	}

	private IRouteChecker _routeChecker = null;
	private BalanceInfoGraphicalProvider _balanceProvider;
	private Context _context;
	private final ArrayList<Integer> _attributesIcons;
	private final ArrayList<Integer> _attributesColors;

	private PersonIconListBuilder _iconIdProvider = null;
	private PersonColorListBuilder _colorProvider = null;
	private ArrayList<BalanceInfo> _balances;
	
	/**
	 * The query runs in the constructor, so the cache is complete once construction returns.
	 * Persons with no rows get null from getIcons.
	 */
	private class PersonIconListBuilder extends QueryMapper
	{
		private final SparseArray<int[]> _iconsCache = new SparseArray<int[]>();

		public PersonIconListBuilder()
		{
			PersistentFacade.getInstance().execQuery(this);
		}

		@Override
		protected DbOperation getQuery()
		{
			return DbOperations.getIconAttributesForClients(_attributesIcons);
		}

		public int[] getIcons(int personId)
		{
			return _iconsCache.get(personId);
		}

		@Override
		protected boolean handleRecord(Cursor rs, SQLiteDatabase db)
		{
			int fid = rs.getInt(0);

			int[] records = _iconsCache.get(fid);

			if(records == null)
			{
				// Column 0 is the person id and column 1 the icon value. Each row grows that
				// person's array by one. For example, rows (7,a), (7,b) give [a, b].
				records = new int[1];
				records[records.length - 1] = rs.getInt(1);
			}
			else
			{
				int[] newRec = new int[records.length + 1];
				System.arraycopy(records, 0, newRec, 0, records.length);

				newRec[newRec.length - 1] = rs.getInt(1);
				records = newRec;
			}

			_iconsCache.put(fid, records);

			return true;
		}
	}
	
	/**
	 * Like the icon builder, it runs its query on construction.
	 */
	private class PersonColorListBuilder extends QueryMapper
	{
		private final SparseIntArray _cache = new SparseIntArray();
		
		public PersonColorListBuilder()
		{
			PersistentFacade.getInstance().execQuery(this);
		}

		@Override
		protected DbOperation getQuery()
		{
			return DbOperations.getColorAttributesForClients(_attributesColors);
		}

		public Integer getColor(int personId)
		{
			int c = _cache.indexOfKey(personId);
			
			// A person without a color row yields null, letting colorFor fall back to the balance
			// color.
			if (c < 0)
				return null;
			
			return Convert.bgrToRgb(_cache.get(personId));
		}

		@Override
		protected boolean handleRecord(Cursor rs, SQLiteDatabase db)
		{
			int fid = rs.getInt(0);
			// Integer.MAX_VALUE as the default lets the first row win. Later rows keep the smaller
			// value; for example, 300 then 120 leaves 120.
			int oldColor = _cache.get(fid, Integer.MAX_VALUE);
			int newColor = rs.getInt(1);

			int resultColor = Math.min(newColor, oldColor);
			
			_cache.put(fid, resultColor);

			return true;
		}
	}

	public PersonGraphicalAttributesProvider(Context context, IRouteChecker checker)
	{
		_routeChecker = checker;
		_balanceProvider = new BalanceInfoGraphicalProvider(context);
		_context = context;
		
		// _attributesIcons must be assigned before PersonIconListBuilder is created, because its
		// getQuery reads the field during construction. The same holds for colors.
		DbOperation operationIcons = DbOperations.getClientAttributesByType(10);
		_attributesIcons = PersistentFacade.getInstance().getCollection(Integer.class,operationIcons);
		
		if (_attributesIcons != null && _attributesIcons.size() > 0)
			_iconIdProvider = new PersonIconListBuilder();

		DbOperation operationColors = DbOperations.getClientAttributesByType(11);
		_attributesColors = PersistentFacade.getInstance().getCollection(Integer.class,operationColors);
		
		if (_attributesColors != null && _attributesColors.size() > 0)
			_colorProvider = new PersonColorListBuilder();

		_balances = Balances.getBalanceForAll();
	}

	public PersonGraphicalAttributesProvider(Context context)
	{
		this(context, null);
	}

	@Override
	public boolean boldStyleFor(IEntity entity)
	{
		if (_routeChecker != null)
		{
			return _routeChecker.isPointInRoute((Person) entity);
		}
		return false;
	}

	@Override
	public boolean italicStyleFor(IEntity entity)
	{
		// Without visit control, italics mirror the route check. With it, italics are true only
		// when today's visit for the agent and this person is the started visit.
		if (!VisitController.isVisitControl())
		{
			if (_routeChecker != null)
			{
				return _routeChecker.isPointInRoute((Person) entity);
			}
			return false;
		}
		Person person = (Person) entity;
		Visit v = Routes.visitFor(Persons.getAgent(), person, DateUtils.nowDate());
		if (v != null && 
				v.equals(VisitController.getInstance().getStarted()))
		{
			return true;
		}
		return false;
	}

	@Override
	public Integer colorFor(IEntity entity)
	{
		Person person = ((Person) entity);
	
		Integer color = _colorProvider != null ? _colorProvider.getColor(person.id()) : null;
		
		if (color == null)
			color = getColorBalance(person);
		
		if (color == null && TradeRestrictionManager.isTradeRestricted(person))
			return _context.getResources().getColor(R.color.purple);
		
		return color;
	}
	
	private Integer getColorBalance(Person person)
	{
		Integer color = getColorForFid(person.id());
		
		// A trade outlet without its own balance color takes the color of gethId(). For a bundle
		// that is the same id again.
		if (person.isTradePutlet())
		{
			if (color == null)
				color = getColorForFid(person.gethId());
		}
		
		return color;
	}

	private Integer getColorForFid(int fid)
	{
		// Linear scan over all balances on every call. It returns the first matching balance whose
		// provider gives a color.
		for (BalanceInfo inf : _balances)
		{
			if(inf.getPersonId() == fid)
			{
				Integer balanceColor = _balanceProvider.colorFor(inf);
				if (balanceColor != null)
					return balanceColor;
			}
		}
		
		return null;
	}

	@Override
	public int[] iconsFor(IEntity entity)
	{
		if (_iconIdProvider != null)
		{
			return _iconIdProvider.getIcons(entity.id());
		}
		return null;
	}

}
