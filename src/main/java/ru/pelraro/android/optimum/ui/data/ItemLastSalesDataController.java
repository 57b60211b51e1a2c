/*
 * Lists past sales of one product, optionally limited to one client, with a document-type filter.
 * initState runs LastSalesMapper, which turns each cursor row into a LastSales item in _sales, and
 * it builds _filter from the sales document types plus an "all" entry. After the filter screen
 * opened by gotoFilter, reenterState reruns the query if the chosen type changed. Each LastSales
 * row formats its amount with the ProductUnits loaded into _units.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.ItemLastSalesActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class ItemLastSalesDataController extends AbstractState {
	public static final String KEY_ITEM_ID = "item_id";
	public static final String KEY_CLIENT_ID = "client_id";
	private ArrayList<LastSales> _sales = null;
	ProductUnits _units = null;
	private int _itemId = -1;
	/**
	 * Document type passed to the query. It starts at -1, the same id as the "all" value
	 * _defaultValue.
	 */
	private int _documentType = -1;
	private int _clientId = -1;
	private CompositeFilter _filter = new CompositeFilter();
	/**
	 * Default choice of the document-type filter. Its id of -1 matches the initial _documentType,
	 * so picking it after another type reloads with -1.
	 */
	private IValue _defaultValue = new IValue() {
		public String name() {
			return getString(R.string.all);
		}

		public int id() {
			return -1;
		}
		
		public String toString() {
			return name();
		}
	};

	@Override
	protected void initState(DataContainer data) {
		super.initState(data);

		_itemId = data.getInt(KEY_ITEM_ID, -1);
		_clientId = data.getInt(KEY_CLIENT_ID, -1);

		// Without an item id nothing is loaded: _sales stays null, getItemCount returns 0 and
		// getItem returns null.
		if (_itemId != -1) {
			LastSalesMapper mapper = new LastSalesMapper(_itemId,
					_documentType, _clientId);
			PersistentFacade.getInstance().execQuery(mapper);
			_sales = mapper.getSales();
			ArrayList<DocumentType> documentTypes = PersistentFacade
					.getInstance().getCollection(DocumentType.class,
							DbOperations.getDocumentTypesSales());
			_filter.addFilter(new EnumerableFilter(
					getString(R.string.document_type_filter_caption),
					(List) documentTypes, _defaultValue));
			
			// Loaded here because LastSales.getCorrectAmount reads _units for every row.
			_units = PersistentFacade.getInstance().get(ProductUnits.class, _itemId);
		}
	}

	/**
	 * Filter 0 is the EnumerableFilter added in initState. A reload happens only when the chosen
	 * id differs from the current _documentType, and super.reenterState runs only when the filter
	 * reports a change.
	 */
	protected void reenterState() {
		if (_filter.isChanged()) {
			IFilter eFilter = _filter.getFilter(0);
			IValue value = (IValue) eFilter.getValue();
			if (value.id() != _documentType) {
				_documentType = value.id();
				loadSales(_itemId, _documentType, _clientId);
			}
			super.reenterState();
		}
	}

	/**
	 * Builds the mapper from the fields, which reenterState has already updated.
	 */
	private void loadSales(int item_id, int documentType, int client_id) {
		LastSalesMapper mapper = new LastSalesMapper(_itemId, _documentType,
				_clientId);
		PersistentFacade.getInstance().execQuery(mapper);
		_sales = mapper.getSales();
	}

	@Override
	public IFilter getFilter() {
		return _filter;
	}

	public int getItemCount() {
		return _sales != null ? _sales.size() : 0;
	}

	public Item getItem(int position) {
		return _sales != null ? _sales.get(position) : null;
	}

	@Override
	protected Class<? extends Activity> activityClass() {
		return ItemLastSalesActivity.class;
	}
	
	public void gotoFilter() {
		DataContainer data = new DataContainer();
		data.put("filter", _filter);
		gotoStateKeepAlive(FilterDataController.class, data);
	}

	/**
	 * Declared non-static so getCorrectAmount can reach the outer _units.
	 */
	public class LastSales implements Item {
		private String _orderNumber = null;
		private Date _orderDate = null;
		private String _documentTypeName = null;
		private double _amount = 0;
		private String _faceName = null;
		private int _unitID = 0;

		public String getOrderNumber() {
			return _orderNumber;
		}

		public void setOrderNumber(String orderNumber) {
			this._orderNumber = orderNumber;
		}

		public Date getOrderDate() {
			return _orderDate;
		}

		public void setOrderDate(Date orderDate) {
			this._orderDate = orderDate;
		}
		
		/**
		 * Takes the date as the numeric value read from the cursor and converts it with
		 * DateUtil.from.
		 */
		public void setOrderDate(double orderDate) {
			_orderDate = DateUtil.from(orderDate);
		}

		public String getDocumentTypeName() {
			return _documentTypeName;
		}

		public void setDocumentTypeName(String documentTypeName) {
			this._documentTypeName = documentTypeName;
		}

		/**
		 * Converts the stored amount into the sale's unit by dividing by that unit's rate. For
		 * example, amount 36 in a unit of rate 12 shows as 3 followed by the unit signature.
		 */
		public String getCorrectAmount() {
			Unit unit = _units.getUnitById(_unitID);
			double correctAmount = _amount / unit.rate();
			String correctAmountSt = ToString.amount(correctAmount) + " "
					+ unit.signature();
			return correctAmountSt;
		}

		public double getAmount() {
			return _amount;
		}

		public void setAmount(double amount) {
			this._amount = amount;
		}

		public String getFaceName() {
			return _faceName;
		}

		public void setFaceName(String faceName) {
			this._faceName = faceName;
		}

		public void setUnitID(int unitID) {
			this._unitID = unitID;
		}

		public int getUnitID() {
			return _unitID;
		}
	}

	private class LastSalesMapper extends QueryMapper {
		private ArrayList<LastSales> _lastSales = null;
		private final int _itemId;
		private final int _documentType;
		private final int _clientId;

		public LastSalesMapper(int itemId, int documentType, int clientId) {
			_itemId = itemId;
			_documentType = documentType;
			_clientId = clientId;
		}

		@Override
		protected DbOperation getQuery() {
			// A fresh list is created for every query, so running the mapper again does not append
			// to old results.
			_lastSales = new ArrayList<LastSales>();
			return DbOperations.getSales(_itemId, _documentType, _clientId);
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			LastSales sale = new LastSales();
			sale.setOrderNumber(c.getString(0));
			sale.setDocumentTypeName(c.getString(1));
			sale.setAmount(c.getDouble(2));
			sale.setOrderDate(c.getDouble(3));
			sale.setFaceName(c.getString(4));
			sale.setUnitID(c.getInt(5));
			_lastSales.add(sale);
			return true;
		}

		/**
		 * Returns null until getQuery has run.
		 */
		public ArrayList<LastSales> getSales() {
			return _lastSales;
		}
	}
}
