/*
 * Backs a product list: it holds the list set by the caller plus the chosen price list, warehouse,
 * van and unit level, and answers price, unit and stock questions per product id. The first init
 * does the one-time setup of agent display flags, the van, filters, the graphics provider and all
 * warehouses. Every init re-resolves the price list and warehouse from the ids given to
 * setFilterBundle, so that call must come first. When no warehouse is chosen, stock is summed over
 * all warehouses, and the report and summary methods walk the current list, so setProductList must
 * have run.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.pricelist.ItemPriceReportPrintable;
import ru.pelraro.android.optimum.core.reports.rest.ItemAmountsReportPrintable;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.Warehouse;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ProductsListData extends InitableImpl {

	private static final String TAG = "ProductsListData";

	private List<ProductTreeItem> _list;
	private PriceList _currentPriceList;
	private Warehouse _currentWarehouse;
	private Van _currentVan;
	
	private IGraphicalAttributesProvider<ProductTreeItem> _gap;
	private IProductFilter _mmlChecker;
	private IProductFilter _powerPeriodChecker;
	
	/**
	 * Ids from setFilterBundle, with -1 meaning none; they hold 0 until setFilterBundle runs.
	 */
	private int	_warehouseId;
	private int _priceListId;
	
	/**
	 * Unit level used to convert amounts, reread from options on each init.
	 */
	private int _currentUnitLevel;
	
	private boolean _showWarehouseAmount;
	private boolean _showVanAmount;
	private List<Warehouse> _warehouses;
	
	private boolean _isInited = false;
	
	@Override
	public void init(Bundle args) {
		// Later calls skip this block and refresh only the price list, warehouse and unit level.
		if (!_isInited) {
			_showWarehouseAmount = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_REST_SHOWWARE);
			_showVanAmount = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_REST_SHOWVAN);
			
			_currentVan = PersistentFacade.getInstance().get(Van.class, -1);
			_mmlChecker = ProductFilters.mmlFilter(null);
			_powerPeriodChecker = ProductFilters.powerPeriodFilter(null);
			
			_gap = new ProductGraphicalAttributesProvider(getContext(), 
					new ProductGraphicalAttributesProvider.PredicateProvider() {
						@Override
						public IProductFilter predicateByType(
								int predicateType) {
							// Predicate type 5 maps to the power-period filter and 6 to the MML
							// filter; any other type gets null.
							switch (predicateType) {
							case 5:
								return _powerPeriodChecker;
							case 6:
								return _mmlChecker;
							}
							
							return null;
						}

						@Override
						public Integer getPerfectStoreLinkedGuid() {
							return null;
						}
					}, null);
			

			Context c = getContext();
			// The warehouse list is loaded once and backs the summed stock when no single
			// warehouse is chosen.
			_warehouses = Products.getAllWarehouses(c,
					c.getString(R.string.common_store));
			
			_isInited = true;
		}

		_currentPriceList = null;
		if (_priceListId != -1) {
			_currentPriceList = Products.getPriceList(_priceListId);
		}
		
		_currentWarehouse = null;
		if (_warehouseId != -1) {
			_currentWarehouse = Products.getWarehouse(_warehouseId);
		}

		// The stored level, defaulting to 1, replaces any level set through setCurrentUnitLevel
		// each time init runs.
		_currentUnitLevel = Options.getInstance().get(
				"Last UnitLevel",
				1);
	}
	
	public List<ProductTreeItem> getList(){
		return _list;
	}
	
	public boolean isShowWarehouseAmount() {
		return _showWarehouseAmount;
	}
	
	public boolean isShowVanAmount() {
		return _showVanAmount;
	}
	
	public boolean hasPriceFor(int productId) {
		// False when no price list is chosen or it has no entry for the product; getPriceFor
		// dereferences the price list, so call it only after this returns true.
		return _currentPriceList != null && _currentPriceList.isExists(productId);
	}
	
	public double getPriceFor(int productId) {
		return _currentPriceList.getProductPrice(productId);
	}
	
	public ProductUnits getUnitListFor(int productId) {
		return PersistentFacade.getInstance().get(ProductUnits.class, productId);
	}
	
	public Unit getUnitFor(int productId) {
		ProductUnits productUnits = getUnitListFor(productId);

		// Null when the product has no unit list.
		return productUnits != null ? 
				productUnits.getSafeUnitByLevel(_currentUnitLevel) : null;
	}
	
	public double getWarehouseAmountFor(int productId) {
		// With no current warehouse, the amount is the sum over all warehouses: stock of 10 and 4
		// gives 14.
		return _currentWarehouse != null ? 
				_currentWarehouse.amount(productId) :
					getAmountForProductInAllWarehouses(productId);
	}
	
	private double getAmountForProductInAllWarehouses(int productId){
		double amount = 0;
		for (Warehouse warehouse : _warehouses) {
			amount += warehouse.amount(productId);
		}
		return amount;
	}
	
	public double getVanAmountFor(int productId) {
		return _currentVan.amount(productId);
	}
	
	public IGraphicalAttributesProvider<ProductTreeItem> getGraphicalProvider() {
		return _gap;
	}
	
	public void setCurrentUnitLevel(int level) {
		_currentUnitLevel = level;
	}
	
	public int getCurrentUnitLevel() {
		return _currentUnitLevel;
	}
	
	/**
	 * One row per list item, in list order. A price is filled in only for items of dictionary id 1
	 * when a price list is chosen, and is 0 otherwise. The unit sign comes from the level-1 unit
	 * and is empty when that level is missing.
	 */
	public IPrintableReport getReportPrice() {
		String currentPriceListName =
				_currentPriceList != null?
						_currentPriceList.name():null;
		
		ArrayList<ItemPriceReportPrintable.ItemPriceReportItem> items = new ArrayList<>();
		for (int i = 0; i < _list.size(); i++) {
			ProductTreeItem singleItem = _list.get(i);
			ItemPriceReportPrintable.ItemPriceReportItem item = new ItemPriceReportPrintable.ItemPriceReportItem();
			item.itemName = singleItem.visibleName();
			item.itemPrice = 0;
			if (_currentPriceList != null && singleItem.dictId() == 1) {
				item.itemPrice = _currentPriceList.getProductPrice(singleItem.id());
			}

			ProductUnits productUnits =
					PersistentFacade.getInstance().get(ProductUnits.class,
							singleItem.id());
			if (productUnits != null) {
				Unit unit = productUnits.getUnitByLevel(1);
				item.itemUnitSign = unit != null ? unit.signature() : "";
			}
			items.add(item);
		}

		return new ItemPriceReportPrintable(getContext(), items,
				currentPriceListName);
	}

	/**
	 * One row per list item with its van amount and the rates of its level-2 and level-3 units,
	 * each 0 when that unit is missing.
	 */
	public IPrintableReport getReportAmount() {

		ArrayList<ItemAmountsReportPrintable.ItemAmountsReportItem> items = new ArrayList<>();
		for (int i = 0; i < _list.size(); i++) {
			ProductTreeItem singleItem = _list.get(i);
			ItemAmountsReportPrintable.ItemAmountsReportItem item = new ItemAmountsReportPrintable.ItemAmountsReportItem();
			item.vanAmount = _currentVan.amount(singleItem.id());
			item.itemName = singleItem.visibleName();
			item.rate2 = 0;
			item.rate3 = 0;

			ProductUnits productUnits = PersistentFacade.getInstance().get(
					ProductUnits.class, singleItem.id());

			if (productUnits != null) {
				Unit unit2 = productUnits.getUnitByLevel(2);
				item.rate2 = unit2 != null ? unit2.rate() : 0;
				Unit unit3 = productUnits.getUnitByLevel(3);
				item.rate3 = unit3 != null ? unit3.rate() : 0;
			}
			items.add(item);
		}

		return new ItemAmountsReportPrintable(getContext(), items);
	}

	public void setProductList(List<ProductTreeItem> list) {
		this._list = list;
	}
	
	/**
	 * Missing keys read as 0 through Bundle.getInt, and init must run afterwards to resolve these
	 * ids into objects.
	 */
	public void setFilterBundle(Bundle args){
		if(args == null){
			Logger.error(TAG, "Filter's bundle could not be null");
		}
		_priceListId = args.getInt("key_pricelist");
		_warehouseId = args.getInt("key_storage");
	}
	
	/**
	 * Sums warehouse and van stock over the list, converted to the current unit level by dividing
	 * by the unit rate: van stock of 24 with rate 12 adds 2. Items without units, or without a
	 * unit at that level, add nothing.
	 */
	public String getInfoString(Context c) {
		double sumWarehouse = 0.0;
		double sumVan = 0.0;
		
		for (int i = 0; i < _list.size(); i++) {

			ProductTreeItem item = _list.get(i);

			Double warehouseAmount = _currentWarehouse != null ? 
					_currentWarehouse.amount(item.id()) :
						getAmountForProductInAllWarehouses(item.id());

			ProductUnits productUnits = 
				PersistentFacade.getInstance().get(ProductUnits.class, item.id());

			if (productUnits != null) {
				Unit unit = productUnits.getSafeUnitByLevel(_currentUnitLevel);

				if(unit != null){
					sumVan += _currentVan.amount(item.id()) / unit.rate();

					sumWarehouse += warehouseAmount / unit.rate();
				}
			}
		}
		
		return c.getString(R.string.items_sum_infostring, 
				genereateAmountString(sumWarehouse, sumVan, null));
	}
	
	/**
	 * Joins the amounts according to the display flags: both flags on gives "10/2", only the van
	 * flag gives "2", and a non-null signature is appended after a space.
	 */
	private String genereateAmountString(double warehouse, double van, String signature) {
		StringBuilder builder = new StringBuilder();
		
		if (_showWarehouseAmount) {
			builder.append(ToString.amount(warehouse));
		}
		if (_showWarehouseAmount && _showVanAmount) {
			builder.append("/");
		}
		if (_showVanAmount) {
			builder.append(ToString.amount(van));
		}
		
		if (signature != null) {
			builder.append(" ").append(signature);
		}
		
		return builder.toString();
	}
}
