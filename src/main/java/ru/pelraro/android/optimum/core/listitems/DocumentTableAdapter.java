/*
 * Supplies the cells of a two-dimensional table of document content, with one body row per
 * product. Column 0 of a body row shows the product title, icons, sum and at most one message.
 * Every further column hosts field editors built by the editor factory. The rows come from an
 * inner searchable list adapter over the same document data, so filtering by query or product id
 * changes both the row count and the items the table reads. Negative row numbers are header cells,
 * and layout choice and view type both come from one rule in getType. setData must run before any
 * content cell is requested, because content cells read the data without a null check.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.table.adapters.BaseTableAdapter;
import ru.pelraro.android.optimum.core.data.DocumentContentTableData;
import ru.pelraro.android.optimum.core.doceditor.AbstractEditor;
import ru.pelraro.android.optimum.core.doceditor.DocumentEditorFactory;
import ru.pelraro.android.optimum.core.util.ThemeResources;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class DocumentTableAdapter extends BaseTableAdapter {
	private Context _context;
	private DocumentContentTableData _data;
	private LayoutInflater _inflater;	
	private final DocumentEditorFactory _editorFactory;
	/**
	 * Owns the filtered row list; getRowCount, getItem and getItemId all delegate to it, so the
	 * table and its search always see the same rows.
	 */
	private SearchableDocumentContentAdapter _searchable;

	/**
	 * Resource ids copied from R.array.pictograms at construction; an entry that is not a resource
	 * reference is stored as 0.
	 */
	private final int[] _icons;
		
	/** 
	 * Наибольшое количество редакторов для одного товара во вьюхах.
	 * По его значению происходит изменении высоты ячейки. 
	 */
	private int _maxEditors = 1;
	
	/**
	 * Типы элементов таблицы
	 */
	private enum FieldType {
		/**
		 * The ordinals serve as item view types and getViewTypeCount returns the number of
		 * constants, so adding or reordering constants changes how views are recycled.
		 */
		Header,
		Row,
		Content
	}
	
	public DocumentTableAdapter(Context context, AbstractEditor.EditorClickListener listener) {
		_context = context;
		_inflater = LayoutInflater.from(context);
		_inflater = LayoutInflater.from(context);
		// The listener passed in is handed to the factory, which gives it to the editors it
		// creates.
		_editorFactory = new DocumentEditorFactory(_context, listener);
		
		// The ids are copied into a plain array first, so the TypedArray can be recycled straight
		// away and nothing refers to it afterwards.
		final TypedArray pictograms = _context.getResources()
				.obtainTypedArray(R.array.pictograms);
		_icons = new int[pictograms.length()];
		for (int i = 0; i < _icons.length; i++) {
			_icons[i] = pictograms.getResourceId(i, 0);
		}
		pictograms.recycle();
		_searchable = new SearchableDocumentContentAdapter();
	}

	@Override
	public int getRowCount() {
		// Counts the filtered, visible products, not the full document list.
		return getItemCount();
	}

	@Override
	public int getColumnCount() {
		// One extra column holds the product titles, e.g. 3 visible data columns give 4; with no
		// data only the title column remains.
		return _data != null ? _data.getCountVisibleColumns() + 1 : 1;
	}
		
	public LayoutInflater getInflater() {
		return _inflater;
	}
	
	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, which relies on it having the layout of the same
		// cell type; getItemViewType and getLayoutResource both use getType to keep the two
		// matched.
		if (convertView == null) {
			convertView = _inflater.inflate(getLayoutResource(row, column),parent,false);
		}
		switch (getType(row, column)) {
		case Header :
			getHeaderView(convertView, column);
			break;
		case Row :
			getRowTitleView(convertView, row);
			break;
		case Content :
			getContentView(convertView, row, column);
			break;
		}		
		return convertView;
	}
	
	/**
	 * Column 0 gets an empty header and column 1 the formatted average, or 0 when there is no
	 * data; any other column takes its name from user-visible column index column - 2, e.g. column
	 * 4 reads index 2.
	 */
	private void getHeaderView(View convertView, int column) {
		String text;
		switch (column) {
		case 0 :
			text = "";
			break;
		case 1 : {
			double total = 0;
			if (_data != null) {
				total = _data.getAverage();
			}
			text = _context.getString(R.string.average_val, ToString.amount(total));
			break;
		}
		default:
			final IEditableColumn editableColumn = (_data != null ? 
					_data.getUserVisibleColumns().get(column - 2) : null);
			text = (editableColumn != null ? editableColumn.name() : "");
		}
		
		TextView textView = (TextView)convertView.findViewById(R.id.text);
		textView.setText(text);
	}

	/**
	 * Shows the product name with the item's own style and colour, up to four icons and the sum
	 * line, and then at most one message, where an error outranks a warning.
	 */
	private void getRowTitleView(View convertView, int row) {
		final ProductContentInfo productInfo = getItem(row);
		final TextView text = (TextView)convertView.findViewById(R.id.text);
		final LinearLayout iconContainer = (LinearLayout)convertView.findViewById(R.id.iconContainer);
		final TextView comment = (TextView)convertView.findViewById(R.id.productComment);
		final TextView error = (TextView)convertView.findViewById(R.id.error);
		final TextView warning = (TextView)convertView.findViewById(R.id.warning);

		text.setText(productInfo.getName());
		text.setTypeface(null, productInfo.getStyle());
		text.setTextColor(productInfo.getColor());
		fillContainerWithIcons(iconContainer, productInfo.getIcons());

		final ArrayList<IField> fields = productInfo.getFields();
		comment.setText(_context.getString(R.string.item_balance_summa ,
			    ToString.amount(productInfo.getSum())));

		// Each message is the first non-null one across the fields, so messages on later fields
		// are not shown; an empty first error still blocks later errors and then lets the warning
		// show.
		String errorText = null;
		String warningText = null;
		for (IField field : fields) {
			if (errorText == null && field.error() != null) {
				errorText = field.error();
			}
			if (warningText == null && field.warning() != null) {
				warningText = field.warning();
			}
		}
				
		if (errorText != null && errorText.length() > 0) {
			error.setText(errorText);
			error.setVisibility(View.VISIBLE);
			warning.setVisibility(View.GONE);
		} else if (warningText != null && warningText.length() > 0) {
			warning.setText(warningText);
			warning.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
		} else {
			warning.setVisibility(View.GONE);
			error.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Column c reads field c - 1 of the row, then collects every field whose column name matches
	 * it, so one cell can stack several editors; e.g. fields named A, B, A put fields 0 and 2 into
	 * cell 1.
	 */
	private void getContentView(View convertView, int row, int column) {
		final LinearLayout productEditor = (LinearLayout) convertView.findViewById(R.id.productEditor);
	
		final ProductContentInfo productInfo = getItem(row);
		final ArrayList<IField> fields = productInfo.getFields();

		// Определяем на какой колонке мы находимся: это колонка с отображением средней цены
		// или с отображением брутто/нетто и тому подобного. Определяем с какой группы данная
		// колонка берет свое описание (Акция/Заказ/Возврат) и отбираем все такие поля, для
		// того, чтобы отобразить их все (нетто/брутто и тому подобное)
		final IField field = fields.get(column - 1);
		ArrayList<IField> fieldsInGroup = new ArrayList<>();
		for (IField f : fields) {
			if (field.column().name().equals(f.column().name())) {
				fieldsInGroup.add(f);
			}
		}		
		
		/*
		 * Проверяем, можно ли использовать отображение контента предыдущей строки.
		 * Если да, то используем заново существующие виджеты (экономим ресурсы).
		 * Если нет, то удаляем, так как нужно полностью перерисовывать данный контент.
		 */
		if (!_editorFactory.checkPreviousViews(productEditor, fieldsInGroup)) {
			// After clearing, getChildAt returns null for every index, so the loop below creates a
			// fresh editor for each field in the group.
			productEditor.removeAllViews();
		}	
		
		// Для каждого поля в группе (а бывает Акция/Заказ имеет группу полей, которые
		// и нужно отобразить)
		int i = 0;

		// Child i of the container is paired with group field i; missing children are created and
		// appended, so the order of the children follows the order of the group.
		for (IField fieldInGroup : fieldsInGroup) {
			View view = productEditor.getChildAt(i);
			AbstractEditor editor;
			if (view == null) {
				// создаем новый редактор поля товара в документе
				editor = _editorFactory.create(fieldInGroup, productInfo, _data.isReadOnly());
				view = editor.getView(_inflater, productEditor);
				productEditor.addView(view);
			} else { // Используем заново существующий виджет
				// Relies on every child having been tagged with its editor by the setTag call at
				// the end of this loop.
				editor = (AbstractEditor)view.getTag();				
				editor.setReadOnly(_data.isReadOnly());
				editor.updateView(productInfo, fieldInGroup);
			}
			// установить редактор в поле с информацией о том можно ли его выбрать (подсветить)
			if(!_data.isReadOnly()){
				editor.setSelected(_data.isChoosenEditor(productInfo.getItem(), fieldInGroup));
			}
			view.setTag(editor);
			i++;
		}
	}	

	/**
	 * Shows at most four icons, reusing existing ImageViews and hiding any surplus ones; ids index
	 * the theme pictogram array. E.g. 2 ids with 3 children set icons on children 0 and 1 and
	 * clear and hide child 2.
	 */
	private void fillContainerWithIcons(LinearLayout container, int[] ids) {
		
		final int children = 4;
		final int needed = Math.min(children, ids.length);
		final int total = Math.max(needed, container.getChildCount());
		final int[] icons = ThemeResources.getPictograms(_context);
		
		for (int i = 0; i < total; i++) {
			ImageView view = (ImageView)container.getChildAt(i);
			// New views are created only for slots that will show an icon; existing ones are
			// cleared first and shown again only if they get an icon.
			if (view == null && i < needed) {
				view = new ImageView(_context);
				container.addView(view);
			} else if (view != null) {
				view.setImageResource(android.R.color.transparent);
				view.setVisibility(View.GONE);
			}
			if (i < needed) {			
				view.setImageResource(icons[ids[i]]);
				view.setVisibility(View.VISIBLE);
			}		
		}
	}
	
	public int getLayoutResource(int row, int column) {
		switch (getType(row, column)) {
		case Header :
			return R.layout.table_header_text;
		case Row :
			return R.layout.table_row_text;
		default :
			return R.layout.table_content;
		}
	}
	
	private FieldType getType(int row, int column) {
		// Header rows use negative indexes; column 0 of a body row is its title cell and every
		// other cell is content.
		if (row < 0) return FieldType.Header;
		if (column == 0) return FieldType.Row;
		return FieldType.Content;
	}


	@Override
	public int getWidth(int row) {
		// A negative index gets 165 sp and any other 150 sp, both converted to pixels.
		if (row < 0) return toSp(165);
		return toSp(150);
	}

	@Override
	public int getHeight(int row) {
		if (row < 0) return toSp(50);
		// Body rows grow with the largest editor group, e.g. _maxEditors of 3 gives 150 sp so all
		// the stacked editors fit.
		return toSp(_maxEditors * 50);
	}

	@Override
	public int getItemViewType(int row, int column) {
		return getType(row, column).ordinal();
	}
	
	private int toDp(int value) {
		// Rounds to the nearest pixel by adding 0.5 before the int cast truncates.
		final int padding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, 
				_context.getResources().getDisplayMetrics()) + 0.5f);
		return padding;
	}
	private int toSp(int value) {		
		// Scale-independent pixels follow the user's font scale, e.g. 50 sp at density 1 and font
		// scale 2.0 gives 100 px.
		final int padding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, 
				_context.getResources().getDisplayMetrics()) + 0.5f);
		return padding;
	}	

	@Override
	public int getViewTypeCount() {
		return FieldType.values().length;
	}

	@Override
	public int getHeaderHosizontalSpan(int row, int column) {
		// In header row 0, each column after the first spans all the visible data columns.
		if (row == 0 && column > 0) {
			return _data != null ? _data.getCountVisibleColumns() : 1;
		}			
		return 1;
	}

	@Override
	public int getHeaderColumnsCount(int row) {
		// Row 0 has two header cells and row 1 has one per visible column; the top-left cell
		// covers both rows through its vertical span.
		switch (row) {
		case 0 :
			return 2;
		case 1 :
			return _data != null ? _data.getCountVisibleColumns() : 1;
		}		
		return 1;
	}

	@Override
	public int getHeaderRowsCount() {
		return 2;
	}

	@Override
	public int getHeaderVerticalSpan(int row, int column) {
		if (row == 0 && column == 0)
			return 2;
		return 1;
	}
	
	public SearchableListAdapter getSearchableAdapter() {
		return _searchable;
	}
	
	public void setData(DocumentContentTableData data) {
		// The search adapter gets the data first, so the row list exists before the editor count
		// is read from row 0. Passing null clears the rows but keeps the old editor count and does
		// not notify this adapter.
		_data = data;
		_searchable.setData(data);
		if (_data != null) {
			updateMaxEditorsCount();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Находит наибольшое колчиество редакторов, приходящихся на один товар
	 */
	private void updateMaxEditorsCount() {
		// 1. берем поля первого контента
		if (getItemCount() > 0) {
			// Checks only the first row of the filtered list. For each of the first
			// getCountVisibleColumns fields it counts the fields with the same column name; e.g.
			// names A, A, B with 3 visible columns give counts 1, 2, 2 and a maximum of 2.
			final ArrayList<IField> fields = this.getItem(0).getFields();
			// 2. начиная с конца, определяем количество редакторов в списке полей
			for (int i = _data.getCountVisibleColumns() - 1; i >= 0; i--) {
				final IField f = fields.get(i);
				int count = 0;
				for (IField v : fields) {
					if (f.column().name().equals(v.column().name())) {
						count++;
					}					
				}
				_maxEditors = Math.max(_maxEditors, count); 
			}
		}		
	}
	
	public void filterByQuery(String query) {
		// The table is notified after each filter so that the row count and the cells are read
		// again.
		_searchable.filterByQuery(query);
		notifyDataSetChanged();
	}

	public void filterById(int productId) {
		_searchable.filterById(productId);
		notifyDataSetChanged();
	}

    private boolean isReadOnly() {
        return _searchable.getData().isReadOnly();
    }	
	
	public long getItemId(int row) {
		// The id comes from the row's product tree item, so it stays with that product when
		// filtering moves it to another row.
		return _searchable.getItemId(row);
	}
	/**
	 * Возвращает количество видимых строк (товаров)
	 */
	public int getItemCount() {
		return _searchable.getCount();
	}
	/**
	 * Возвращает контент документа по номеру строки
	 */
	public ProductContentInfo getItem(int row) {
		return _searchable.getItem(row);
	}
	
	/**
	 * Keeps its own reference to the data, used to turn each listed tree item into its content
	 * info; rows are only counted, fetched and searched through it, never drawn.
	 */
	private class SearchableDocumentContentAdapter extends SearchableListAdapter {
		
	    private DocumentContentTableData _data;
	    
	    private final String TAG = SearchableDocumentContentAdapter.class.getSimpleName();
	    	
		public void setData(DocumentContentTableData data) {
			_data = data;
			if (_data != null) { 
				// The list holds ProductTreeItem objects, because getItem casts each entry to that
				// type.
				setList(data.getList());
			} else {
				clearData();
			}
			// Re-initialises the search provider after each list change, including a clear.
			initSearchProvider();
			notifyDataSetChanged();
		}
		
		
		public DocumentContentTableData getData() {
		    return _data;
		}
		
		@Override
		public int getCount() {
			return getList().size();
		}
		@Override
		public ProductContentInfo getItem(int position) {
			return _data.getProductContentInfo((ProductTreeItem)getList().get(position));
		}
		@Override
		public long getItemId(int position) {
			return getItem(position).getItem().id();
		}
		// Имя класса служит идентификатором провайдера поиска этого адаптера.
		@Override
		protected String getSearchProviderTag() {
			return TAG;
		}
		
		// Строки таблицы строятся в DocumentTableAdapter.getView(int, int, View, ViewGroup).
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}
}
