/*
 * Shows document content items as tiles in a RecyclerView. List storage, search and filtering are
 * handed to an inner SearchableListAdapter subclass, which this adapter reads by position. setData
 * passes the data to that inner adapter, which also sets the shared _amountColumn.
 * onBindViewHolder then turns each ProductContentInfo into an image, a name, a price line, an
 * optional pictogram and an amount editor built for the field of that column. updateLayout sets
 * the image size used by later binds, and the filter methods narrow the inner list and then
 * refresh the view.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DocumentContentTileData;
import ru.pelraro.android.optimum.core.doceditor.AbstractEditor;
import ru.pelraro.android.optimum.core.doceditor.DocumentEditorFactory;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class DocumentContentTileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Caches the child views of item_document_tile; item holds the product most recently bound to
	 * this holder.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {

		View container;
		View imageScreen;
		TextView text;
		TextView additional;
		ImageView image;
		LinearLayout icons;
		LinearLayout editorContainer;
		
		ProductTreeItem item;
		
		public ViewHolder(View itemView) {
			super(itemView);
			
			container = itemView.findViewById(R.id.container);
			imageScreen = itemView.findViewById(R.id.imageScreen);
			image = (ImageView) itemView.findViewById(R.id.image);
			text = (TextView) itemView.findViewById(R.id.text);
			icons = (LinearLayout) itemView.findViewById(R.id.icons);
			additional = (TextView) itemView.findViewById(R.id.text_additional);
			editorContainer = (LinearLayout) itemView.findViewById(R.id.amountEditor);
		}
	}
	
	/**
	 * Used only for its list, search provider and filtering; getView returns null because the
	 * RecyclerView adapter does all rendering.
	 */
	private class SearchableDocumentContentAdapter extends SearchableListAdapter {
		
		/**
		 * Also writes the outer adapter's _amountColumn, so the editor column always follows the
		 * current data; null data clears both the list and the column.
		 */
		public void setData(DocumentContentTileData data) {
			_data = data;
			if (_data != null) {
				_amountColumn = _data.getAmountColumn();
				setList(data.getList());
			} else {
				_amountColumn = null;
				clearData();
			}
			initSearchProvider();
			notifyDataSetChanged();
		}
		
		public DocumentContentTileData getData() {
			return _data;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
		@Override
		public int getCount() {
			return getList().size();
		}
		
		@Override
		public ProductContentInfo getItem(int position) {
			// The list holds ProductTreeItem objects, mapped to their ProductContentInfo through
			// _data, so a document must be set before items are read.
			return _data.getProductContentInfo((ProductTreeItem) getList().get(position));
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getItem().id();
		}
		
		@Override
		protected String getSearchProviderTag() {
			return TAG;
		}

		private final String TAG = SearchableDocumentContentAdapter.class.getSimpleName();

		private DocumentContentTileData _data;
	}
	
	public DocumentContentTileAdapter(Context context, AbstractEditor.EditorClickListener editorClickListener) {
		
		_context = context;
		// Turns on logging for the shared Picasso instance, not just for this adapter.
		Picasso.get().setLoggingEnabled(true);

		_inflater = LayoutInflater.from(context);

		_editorFactory = new DocumentEditorFactory(context, editorClickListener);
		// Copies the pictogram resource ids into _icons so that the index from content.getIcon
		// selects a drawable; the TypedArray is recycled once copied.
		TypedArray ta = _context.getResources().obtainTypedArray(R.array.pictograms);

		_icons = new int[ta.length()];
		for (int i = 0; i < _icons.length; i++) {
			_icons[i] = ta.getResourceId(i, 0);
		}
		ta.recycle();

		_searchable = new SearchableDocumentContentAdapter();
	}
	
	public void setData(DocumentContentTileData data) {
		// The inner setData notifies only its own list observers; the next line refreshes the
		// RecyclerView.
		_searchable.setData(data);
		notifyDataSetChanged();
	}
	
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	
    	View v = LayoutInflater.from(parent.getContext())
    			.inflate(R.layout.item_document_tile, parent, false);
    	return new ViewHolder(v);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

		ViewHolder holder = (ViewHolder) vh;

		// Holders are reused, so every view property set below is reapplied on each bind.
		holder.container.setLongClickable(true);
		holder.imageScreen.setMinimumHeight(_imageHeight);
		holder.imageScreen.setMinimumWidth(_imageWidth);
		
		ProductContentInfo content = _searchable.getItem(position);
		ProductTreeItem product = content.getItem();
		ObjectImagesCollection icollection = product.getImages();
		holder.item = content.getItem();
		
		// getFilePath returns null when there is no default image, in which case the placeholder
		// drawable stays visible.
		Picasso.get()
				.load(getFilePath(icollection))
				.resize(_imageWidth, _imageHeight)
				.centerInside()
				.placeholder(R.drawable.empty)
				.error(R.drawable.empty)
				.into(holder.image);

		holder.text.setVisibility(View.VISIBLE);
		holder.text.setText(content.getName());

		String money = RounderUtils.money(content.getPrice());
		String additional = _context.getString(R.string.document_tile_additional, money);

		holder.additional.setVisibility(View.VISIBLE);
		holder.additional.setText(additional);

		holder.text.setTypeface(null, content.getStyle());
		holder.additional.setTypeface(null, content.getStyle());

		// A null color leaves the current text color in place.
		Integer color = content.getColor();
		if (color != null) {
			holder.text.setTextColor(color);
			holder.additional.setTextColor(color);
		}


		// field is null when no field matches the amount column, and is passed to the factory
		// unchanged.
		IField field = getFieldWithColumn(content.getFields(), _amountColumn);
		AbstractEditor editor = _editorFactory.create(field, content, isReadOnly());
		
		// The old editor is removed before a new one is added, and the editor is stored as the tag
		// of its view so it can be found from that view.
		holder.editorContainer.removeAllViews();
		editor.setAuto(content.isAutosubstituted());
		View editorView = editor.getView(_inflater, holder.editorContainer);
		editorView.setTag(editor);
		holder.editorContainer.addView(editorView);
		
		// An item is highlighted only when the document is editable and this product and field are
		// the chosen editor.
		boolean isselected = !isReadOnly() && _searchable.getData().isChoosenEditor(content.getItem(), field);
		editor.setSelected(isselected);
		
		if (isselected) {
			holder.itemView.setBackgroundResource(R.color.orange_pale);
		} else {
			holder.itemView.setBackgroundResource(android.R.color.transparent);
		}

		holder.icons.removeAllViews();
		int picture = content.getIcon();
		// Index 0 means no pictogram; for example getIcon() returning 3 shows the fourth entry of
		// R.array.pictograms.
		if (picture > 0) {
			ImageView imageView = new ImageView(_context);
			imageView.setImageResource(_icons[picture]);
			holder.icons.addView(imageView);
		}
    }
    
    @Override
    public long getItemId(int position) {
    	return _searchable.getItemId(position);
    }
    
	@Override
	public int getItemCount() {
		return _searchable.getCount();
	}
	
	public SearchableListAdapter getSearchableAdapter() {
		return _searchable;
	}
	
	public ProductContentInfo getItem(int position) {
		return _searchable.getItem(position);
	}
	
	/**
	 * Only stores the size for later binds; it does not refresh rows that are already bound.
	 */
	public void updateLayout(int width, int height) {
		_imageWidth = width;
		_imageHeight = height;
	}

	/**
	 * Get path to the file
	 * 
	 * @param icollection
	 *            Images collection. Uses only the first default image.
	 * @return path
	 */
	private String getFilePath(final ObjectImagesCollection icollection) {
		if (icollection != null && icollection.getFirstDefault() != null) {
			String filepath = icollection.getFirstDefault().getFullFileName();
			return filepath.startsWith(File.separator) ? Uri.fromFile(new File(filepath)).toString()
					: filepath;
		}
		return null;
	}
	
	private IField getFieldWithColumn(List<IField> fields, IEditableColumn column) {
		for (IField field : fields) {
			// Returns the first field whose column id equals the column's id, or null when none
			// does.
			if (field.column().id() == column.id()) {
				return field;
			}
		}
		return null;
	}

	public void filterByQuery(String query) {
		_searchable.filterByQuery(query);
		notifyDataSetChanged();
	}
	
	public void filterById(int group) {
		_searchable.filterById(group);
		notifyDataSetChanged();
	}
	
	private boolean isReadOnly() {
		// Needs data to have been set, because getData() is dereferenced here.
		return _searchable.getData().isReadOnly();
	}

	private LayoutInflater _inflater;
	private Context _context;
	private DocumentEditorFactory _editorFactory;
	private SearchableDocumentContentAdapter _searchable;
	
	/**
	 * Assigned by the inner adapter's setData and read when binding to choose which field gets an
	 * editor.
	 */
	private IEditableColumn _amountColumn;
	
	private int[] _icons;
	private int _imageWidth;
	private int _imageHeight;
}
