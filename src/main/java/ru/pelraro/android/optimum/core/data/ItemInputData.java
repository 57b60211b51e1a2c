/*
 * Holds the editing state for one product of a document's product list at a time: its position,
 * the product, its content info and an optional chosen column. The constructor creates a
 * DocumentContentManager, and every list, document and value operation goes through it.
 * init(Bundle) reads "product_index" once, and gotoLeft/gotoRight then step one place within the
 * list bounds, reloading the product and its info. Setting a value writes through the manager and
 * refreshes the cached info. getDescription joins the product's last sales, shown only for pricing
 * documents, with an info string whose format depends on the document type.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.ProductLastSales;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ItemInputData extends InitableImpl
{
	private int _index;
	private ProductTreeItem _item;
	private IEditableColumn _chosenColumn;
	private ProductContentInfo _info;
	private DocumentContentManager _contentManager;

	/**
	 * Guards the bundle init, so a repeated init(Bundle) does not reset the position to the
	 * bundle's index after the user has navigated with gotoLeft/gotoRight.
	 */
	private boolean _inited = false;

	@Override
	public void init(Bundle bundle)
	{
		if (!_inited)
		{
			int index = bundle.getInt("product_index");
			init(index);
			_inited = true;
		}
	}
	
	public void setFilterBundle(Bundle arguments)
	{
	}

	public ItemInputData(Context context)
	{
		_contentManager = new DocumentContentManager(context);
	}

	/**
	 * An empty product list leaves every field unchanged, so _item can stay null; isValid then
	 * returns false and getFields returns an empty list. The index is not range-checked here, so
	 * callers must pass 0..size-1.
	 */
	private void init(int index)
	{
		if (!_contentManager.getProducts().isEmpty())
		{
			_index = index;
			_item = _contentManager.getProducts().get(index);
			_info = _contentManager.getProductContentInfo(_item, true);
			// Clears the column chosen for the previous product so it does not carry over to the
			// newly loaded one.
			_chosenColumn = null;
		}
	}

	public ProductTreeItem getItem()
	{
		return _item;
	}

	public void setValueToColumn(IEditableColumn column, Bundle input)
	{
		_contentManager.setValue(getItem(), column, input);
		// Re-reads the content info after the write so getFields and getDescription show the new
		// value.
		_info = _contentManager.getProductContentInfo(_item);
	}

	public void setPredicateProvider(
			ProductGraphicalAttributesProvider.PredicateProvider predicateProvider)
	{
		_contentManager.setPredicateProvider(predicateProvider);
	}

	public void setProductList(IProductsList productList,
			IProductsList focusedList, List<ProductTreeItem> fullList)
	{
		_contentManager.setProductList(productList, focusedList, fullList);
	}

	public boolean isItemsDocument()
	{
		return _contentManager.isItemsDocument();
	}

	public boolean isReadOnly()
	{
		return _contentManager.isReadOnly();
	}

	public String limitAmount(ProductTreeItem item)
	{
		return _contentManager.limitAmount(item);
	}

	public void setChosenColumn(IEditableColumn column)
	{
		_chosenColumn = column;
	}

	public IEditableColumn getChosenColumn()
	{
		return _chosenColumn;
	}

	public void gotoLeft()
	{
		if (isMoreLeft())
			init(_index - 1);
	}

	public void gotoRight()
	{
		if (isMoreRight())
			init(_index + 1);
	}

	public boolean isMoreLeft()
	{
		return _index > 0;
	}

	public boolean isMoreRight()
	{
		// True while a next product exists. For example, with 3 products index 2 gives 2 < 2,
		// which is false, so gotoRight does nothing.
		return _index < _contentManager.getProducts().size() - 1;
	}

	public ProductContentInfo getProductContentInfo()
	{
		return _info;
	}

	/**
	 * Cycles the current product to the unit after its present one and records it in the units
	 * cache as modified. Nothing happens when the document has no units cache or the product has
	 * no units. _info is not re-read here.
	 */
	public void onUnitChange()
	{
		DocumentUnitsCache unitsCache = _contentManager.getDocument().getUnitsCache();
		if (unitsCache != null)
		{
			ProductUnits productUnits = unitsCache.getUnits(_info.getItem());
			if (productUnits != null)
			{
				Unit newUnit = productUnits.getNextUnit(_info.getUnit());
				unitsCache.putModifiedUnit(_info.getItem(), newUnit);
			}
		}
	}

	public String getDescription(IEditableColumn column)
	{
		ComplexDocument doc = _contentManager.getDocument();
		ProductTreeItem item = _info.getItem();
		StringBuilder sb = new StringBuilder();
		
		// The column's own document, when a column is given, decides both the pricing check and
		// the format type below. Otherwise the content manager's document is used.
		if (column != null ? column.document().isPricing() : doc.isPricing())
		{
			// Last sales are added only for items whose dictId() is 1.
			if (item.dictId() == 1)
			{
				final String salesString = productLastSales(item);
				if (sb.length() > 0 && salesString.length() > 0)
				{
					sb.append("\n");
				}
				sb.append(salesString);
			}
		}

		DocumentType type = (column != null ? column.document() : doc).type();
		// Merchandising document types take their format from the merch show format attribute; all
		// other types use the item info format attribute.
		String tagString = type.isMerchandising() ? type.getAttributeString(Attributes.ID.OFID_MERCH_SHOW_FORMAT) : type.getAttributeString(Attributes.ID.OFID_INFO_FORMAT_ITEM);
		String infoString = getInfoString(tagString, column);
		// A newline is added only when both the sales text and the info text are non-empty, so
		// there is no leading or dangling separator.
		if (sb.length() > 0 && infoString.length() > 0)
		{
			sb.append("\n");
		}
		sb.append(infoString);
		return sb.toString();
	}

	/**
	 * Builds one line per sale: a formatted date, the amount converted to the current unit, and
	 * that unit's signature. For example, a stored amount of 24 with unit rate 12 prints 2. The
	 * numSales countdown puts a newline between lines but not after the last one. The result is
	 * empty for non-items documents or when there are no sales.
	 */
	private String productLastSales(ProductTreeItem item)
	{
		StringBuilder sb = new StringBuilder();

		if (_contentManager.isItemsDocument())
		{
			ItemsDocument doc = (ItemsDocument) _contentManager.getDocument();
			final List<ProductLastSales.Sale> sales = doc.getProductLastSales().salesFor(item.id());
			if (sales != null)
			{
				final Unit unit = _contentManager.getCurrentUnitForProductItem(item);
				final Context ctx = getContext();
				int numSales = sales.size();
				for (final ProductLastSales.Sale sale : sales)
				{
					sb.append(ctx.getString(R.string.sale_format, ToString.date(sale.first)))
					.append(" ").append(ToString.amount(unit != null ? sale.second / unit.rate() : sale.second)).append(" ").append(unit != null ? unit.signature() : "");
					if (--numSales > 0)
					{
						sb.append("\n");
					}
				}
			}
		}

		return sb.toString();
	}
	
	private String getInfoString(String formatString, IEditableColumn column)
	{
		return getInfoString(formatString, getDocumentInfoStorage(_info, column));
	}
	
	private String getInfoString(String formatString, IStorage storage)
	{
		// A missing format yields an empty string, which getDescription's length checks rely on.
		if (formatString == null)
		{
			return new String();
		}
			
		InfoStringFormatter formatter = new InfoStringFormatter(formatString);
		return formatter.makeInfoString(getContext(), storage);
	}

	public IStorage getDocumentInfoStorage(ProductContentInfo info, IEditableColumn column)
	{
		return _contentManager.getDocumentInfoStorage(_info, column);
	}
	
	/**
	 * True only when the current product has a non-empty barcode attribute and at least one of its
	 * fields accepts barcode input of some type other than None.
	 */
	public boolean hasBarcode()
	{
		if (_item == null)
			return false;
		
		AttributeValue value = _item.attributes().getFirstValue(Attributes.ID.OFID_BARCODE);
		boolean ok = value != null && !value.isEmpty();
		if (!ok)
		{
			return false;
		}
		
		for (final IField field : getFields())
		{
			if (field.getBarcodeInputType() != IField.BarcodeInputType.None)
			{
				return true;
			}
		}

		return false;
	}

	@Nullable
	public String getBarcode()
	{
		if (_item == null)
			return null;

		AttributeValue value = _item.attributes().getFirstValue(Attributes.ID.OFID_BARCODE);
		return value == null || value.isEmpty() ? null : value.getText();
	}

	@NonNull
	public List<IField> getFields()
	{
		// Before a successful init there is no info, so a fresh empty list keeps the @NonNull
		// contract.
		if (_info == null)
			return new ArrayList<IField>();

		return _info.getFields();
	}

	public boolean isValid()
	{
		return _item != null;
	}

	/**
	 *
	 * @return Если в контекстном документе указан Перфект Стейт, то возвращается идентификатор последнего.
	 *
	 */
	public Integer getPerfectStoreLinkedGuid()
	{
		ComplexDocument doc = _contentManager.getDocument();

		if(doc != null)
		{
			AttributeValue value = doc.type().attributes().getFirstValue(Attributes.ID.ATTR_PS_LINKED_IMAGE_NODE_GUID);

			return value != null ? value.getInteger() : null;
		}

		return null;
	}
}
