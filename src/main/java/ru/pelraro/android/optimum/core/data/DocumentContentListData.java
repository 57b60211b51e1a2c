/*
 * Manages a sliding window over a document's editable columns, given by a first index and a count
 * that is capped by how many columns fit. It also builds the info strings for product rows from
 * format templates taken from the agent and document type. For Order documents it caches
 * per-product last-distribution text so that each string is built once. init prepares the
 * formatter and column count once, reloads the per-document helpers, and then calls the parent
 * init.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.ProductLastSales;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.infostring.ProductContentInfoStorage;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentContentListData extends DocumentContentData {
	/**
	 * Count chosen by the user or settings; the count actually used is this one capped by
	 * _maxPossibleColumns.
	 */
	private int _countVisibleColumns;
	private int _firstVisibleColumns;
	private int _maxPossibleColumns;
	private InfoStringFormatter _formatter;
	private boolean _inited = false;
	/**
	 * Keyed by product object id; it is created in init only for documents that are neither
	 * merchandising nor recognition, and a fresh map replaces it on each such init.
	 */
	private HashMap<ObjId, String> _cacheLastDistrValues;
	private String _lastDistrFormat;

	public DocumentContentListData(Context context, DataChangeListener listener) {
		super(context, listener);
		_countVisibleColumns = 1;
		_firstVisibleColumns = 0;
		_maxPossibleColumns = 1;
	}

	@Override
	public void init(Bundle bundle) {
		// Without a document, init returns before the parent init runs.
		if (getDocument() == null)
			return;
		if (!_inited) {
			DocumentType dt = getDocument().type();
			// Recognition documents get an empty format, while other types use type attribute
			// 1926.
			String agentInfoString = dt.isRecognition() ? ""
					: dt.getAttributeString(1926);
			_formatter = new InfoStringFormatter(agentInfoString);
			IEditableColumn[] columns = _contentManager.getEditableColumns();
			SettingsManager settings = new SettingsManager(getContext());
			// Settings cap the count at the number of columns, and 0 means show all; with 5
			// columns a setting of 3 gives 3, while 0 gives 5.
			_countVisibleColumns = Math.min(columns.length, settings.getCountColumns());
			if (_countVisibleColumns == 0)
				_countVisibleColumns = columns.length;

			_inited = true;
		}
		// Merchandising documents load the validator and history; their return values are
		// discarded here.
		if (_contentManager.isMerchandising()) {
			_contentManager.getValuesValidator();
			_contentManager.getHistoryMerch();
		} else if (!getDocument().type().isRecognition()) {
			_lastDistrFormat = Persons.getAgentAttributeString(Attributes.ID.OFID_INFO_FORMAT_LINE_ITEM);
			_cacheLastDistrValues = new HashMap<ObjId, String>();
		}

		// Defaults are fetched before the parent init runs.
		_contentManager.getDefaultValues();
		super.init(bundle);
	}

	public int getFirstVisibleColumns() {
		return _firstVisibleColumns;
	}

	public int getCountVisibleColumns() {
		// For example, a count of 4 with room for only 2 gives 2.
		return Math.min(_countVisibleColumns, _maxPossibleColumns);
	}

	public boolean setCountVisibleColumns(int value) {
		IEditableColumn[] columns = _contentManager.getEditableColumns();
		// Accepts only a changed count between 1 and the number of columns, then pulls the first
		// index back so the window fits; with 6 columns, first index 4 and a new count of 3, the
		// first index becomes 3.
		if (_countVisibleColumns != value && value > 0 && value <= columns.length) {
			_countVisibleColumns = value;
			if (_firstVisibleColumns > (columns.length - _countVisibleColumns))
				_firstVisibleColumns = columns.length - _countVisibleColumns;
			return true;
		}
		return false;
	}

	public int getCountAllColumns() {
		IEditableColumn[] columns = _contentManager.getEditableColumns();
		return columns.length;
	}

	public boolean shiftFirstVisibleColumns(int value) {
		IEditableColumn[] columns = _contentManager.getEditableColumns();
		// An index past the last full window is clamped to it; with 6 columns and 2 visible, a
		// request for 5 gives 4.
		if (_firstVisibleColumns != value && value >= 0 && value < columns.length) {
			if (value <= (columns.length - getCountVisibleColumns()))
				_firstVisibleColumns = value;
			else
				_firstVisibleColumns = columns.length - getCountVisibleColumns();
			return true;
		}
		return false;
	}

	public ArrayList<IEditableColumn> getUserVisibleColumns() {
		ArrayList<IEditableColumn> result = new ArrayList<IEditableColumn>(getCountVisibleColumns());
		IEditableColumn[] columns = _contentManager.getEditableColumns();
		for (int i = getFirstVisibleColumns(); i < getFirstVisibleColumns() + getCountVisibleColumns(); i++) {
			// Guards against a window that reaches past the last column.
			if (i < columns.length)
				result.add(columns[i]);
		}
		return result;
	}

	public void setFilterBundle(Bundle bundle) {

	}

	public void setMaxPossibleColumns(int value) {
		// 0 becomes 1, and any other value is capped at the number of columns.
		_maxPossibleColumns = (0 == value) ? 1 : Math.min(value, getCountAllColumns());
	}

	public int getMaxPossibleColumns() {
		return _maxPossibleColumns;
	}

	public String getItemInfoString() {
		return _lastDistrFormat;
	}

	public boolean isLastDistrVisible() {
		String infoStringFormat = getItemInfoString();
		// Shown only for Order documents whose format is not blank.
		return (getDocument() instanceof Order) && (infoStringFormat != null)
				&& (infoStringFormat.trim().length() > 0);
	}

	public String getLastDistrInfoFromCache(ProductTreeItem item) {
		return _cacheLastDistrValues.get(item.objectId());
	}

	public void setLastDistrInfoToCache(ProductTreeItem item, String infoString) {
		_cacheLastDistrValues.put(item.objectId(), infoString);
	}

	/**
	 * Last distribution info of the row: from the cache, else made now and cached; null when it is
	 * not shown for this document.
	 */
	public String getLastDistrInfoThroughoutCache(ProductContentInfo pci) {
		if (!isLastDistrVisible())
			return null;
		String info = getLastDistrInfoFromCache(pci.getItem());
		if (info == null) {
			// Built with the currently chosen column and stored, so later calls for the same
			// product reuse it.
			info = getProductInfoString(_lastDistrFormat, pci, getChoosenColumn());
			setLastDistrInfoToCache(pci.getItem(), info);
		}
		return info;
	}

	/**
	 * Uses the formatter built once in init from the document type's format, which is empty for
	 * recognition documents.
	 */
	public String generateInfoString(ProductContentInfo pci) {
		IStorage storage = new ProductContentInfoStorage(pci);
		return _formatter.makeInfoString(getContext(), storage);
	}

	private String getProductInfoString(String format, ProductContentInfo pci, IEditableColumn column) {
		// A null format yields an empty string rather than null.
		if (format == null) {
			return new String();
		} else {
			IStorage docInfoStorage = getDocumentInfoStorage(pci, column);
			return new InfoStringFormatter(format).makeInfoString(getContext(), docInfoStorage);
		}
	}

	public boolean hasNextColumn() {
		return (getFirstVisibleColumns() + getCountVisibleColumns()) < getCountAllColumns();
	}

	public String getItemDescription(ProductContentInfo pci, IEditableColumn column) {
		StringBuilder sb = new StringBuilder();
		ProductTreeItem item = pci.getItem();
		// A column's own document takes priority over this data's document, so its type decides
		// the format.
		Document document = (column != null) ? column.document() : this.getDocument();
		// Last sales are added only for pricing documents and items from dictionary 1.
		if (document.isPricing() && item.dictId() == 1) {
			String str = productLastSales(item);
			if (sb.length() > 0 && str.length() > 0)
				sb.append("\n");
			sb.append(str);
		}

		DocumentType dt = document.type();
		// Merchandising types use format attribute 1377, and all other types use 1363.
		String format = dt.isMerchandising() ? dt.getAttributeString(1377)
				: dt.getAttributeString(1363);

		String str = getProductInfoString(format, pci, column);
		if (sb.length() > 0 && str.length() > 0)
			sb.append("\n");
		sb.append(str);

		return sb.toString();
	}

	public boolean isChosenColumnVisible() {
		if (_choosenColumn != null && getEditableColumns() != null) {
			// An index of -1 for a column not in the list fails the lower bound, because the first
			// index is never negative.
			int idx = Arrays.asList(getEditableColumns()).indexOf(_choosenColumn);
			return idx >= _firstVisibleColumns && idx < _firstVisibleColumns + getCountVisibleColumns();
		}
		return false;
	}

	/**
	 * One line per sale, made of its date, its amount in the item's current unit and the unit
	 * signature; for example, 24 with a unit rate of 12 shows as 2. Returns empty when this is not
	 * an items document or there are no sales.
	 */
	private String productLastSales(ProductTreeItem item) {
		StringBuilder sb = new StringBuilder();
		if (isItemsDocument()) {
			ItemsDocument document = (ItemsDocument) getDocument();
			ProductLastSales lastSales = document.getProductLastSales();
			if (lastSales == null)
				return sb.toString();

			List<ProductLastSales.Sale> sales = lastSales.salesFor(item.id());

			if (sales != null) {
				Unit unit = _contentManager.getCurrentUnitForProductItem(item);
				int remainingIter = sales.size();
				for (ProductLastSales.Sale sale : sales) {
					sb.append(getContext().getString(R.string.sale_format, ToString.date(sale.first)));
					sb.append(" ");
					double amount = sale.second;
					if (unit != null)
						amount /= unit.rate();
					sb.append(ToString.amount(amount));
					sb.append(" ");
					if (unit != null) {
						sb.append(unit.signature());
					}
					// Separates sales with newlines, with none after the last one.
					if (--remainingIter > 0)
						sb.append("\n");
				}
			}
		}
		return sb.toString();
	}
}
