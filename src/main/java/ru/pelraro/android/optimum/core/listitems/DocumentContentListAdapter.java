/*
 * Renders the rows of a document's content list, one per product tree item. Each row's
 * ProductContentInfo is taken from the DocumentContentListData given to setData, which must be set
 * before any row is drawn. A row shows the name, pictograms and comment, then last-distribution
 * info that is fetched lazily through ILastDocumentLoader when it is not cached. Next come a
 * summary line and one editor per user-visible field, with the first error or warning below.
 * Editor views stay in the row's container and are rebound by position when the factory accepts
 * them.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DocumentContentListData;
import ru.pelraro.android.optimum.core.doceditor.AbstractEditor;
import ru.pelraro.android.optimum.core.doceditor.DocumentEditorFactory;
import ru.pelraro.android.optimum.core.util.ThemeResources;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.document.AttributeColumn;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class DocumentContentListAdapter extends SearchableListAdapter
{
    private static final String TAG = DocumentContentListAdapter.class.getSimpleName();

    /**
     * Upper bound on the pictograms drawn per row; extra icon indexes are ignored.
     */
    public static final int MAX_ICONS_PER_ITEM = 4;

    /**
     * Started from getView whenever the last-distribution info for a row is missing from the
     * cache; the column argument comes from getActiveColumn.
     */
    public interface ILastDocumentLoader
    {
        void startTask(ProductContentInfo item, IEditableColumn column);
    }

    private DocumentContentListData _data;
    private Context _context;
    private LayoutInflater _inflater;
    private ILastDocumentLoader _loader;
    private DocumentEditorFactory _editorFactory;

    public DocumentContentListAdapter(FragmentActivity activity,
                                      ILastDocumentLoader lastDocumentLoader,
                                      AbstractEditor.EditorClickListener editorClickListener)
    {
        _context = activity;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _loader = lastDocumentLoader;
        _editorFactory = new DocumentEditorFactory(_context, editorClickListener);
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public ProductContentInfo getItem(int position)
    {
        // The list holds ProductTreeItem objects, and the data object maps each one to its
        // ProductContentInfo; getProductTreeItem returns the raw element instead.
        return _data.getProductContentInfo((ProductTreeItem) getList().get(position));
    }

    public ProductTreeItem getProductTreeItem(int position)
    {
        return (ProductTreeItem) getList().get(position);
    }

    /**
     * Reads the list from the data, or clears the rows when it is null, then rebuilds search. The
     * editor factory's history visibility follows whether the data has history values, and the
     * view is refreshed.
     */
    public void setData(DocumentContentListData data)
    {
        _data = data;
        if (_data.getList() != null) {
            setList(_data.getList());
        }
        else {
            clearData();
        }
        initSearchProvider();
        _editorFactory.setHistoryVisibility(_data.isHistoryValuesExists());
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        View view = v;
        final ProductContentInfo item = getItem(position);

        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = _inflater.inflate(R.layout.item_document_content, null);
            holder.space = view.findViewById(R.id.space);
            holder.text = (TextView)view.findViewById(R.id.productName);
            holder.iconContainer = (LinearLayout) view.findViewById(R.id.iconContainer);
            holder.comment = (TextView)view.findViewById(R.id.productComment);
            holder.lastInfo = (TextView)view.findViewById(R.id.lastDocumentInfo);
            holder.productInfo = (TextView)view.findViewById(R.id.productInfo);
            holder.productEditor = (LinearLayout)view.findViewById(R.id.productEditor);
            holder.errorText = (TextView)view.findViewById(R.id.error);
            holder.warningText = (TextView)view.findViewById(R.id.warning);
            // The holder is stored under a keyed tag because the plain tag is overwritten with the
            // product tree item at the end of getView.
            view.setTag(R.id.TAG_VIEW_HOLDER, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.TAG_VIEW_HOLDER);
        }

        ProductTreeItem pItem = item.getItem();

        // The chosen row is tinted orange; every other row is set back to transparent so a
        // recycled view loses an earlier tint.
        if (_data.isChoosenRow(pItem)) {
            view.setBackgroundResource(R.color.orange_pale);
        } else {
            view.setBackgroundResource(android.R.color.transparent);
        }

        // The spacer is shown only when the data reports a next column.
        holder.space.setVisibility(_data.hasNextColumn() ? View.VISIBLE : View.GONE);
        holder.text.setText(item.getName());
        holder.text.setTypeface(null, item.getStyle());
        holder.text.setTextColor(item.getColor());
        fillContainerWithIcons(holder.iconContainer, item.getIcons());
        holder.comment.setText(item.getComment());
        holder.comment.setVisibility(item.getComment() == null ? View.GONE : View.VISIBLE);

        if (_data.isLastDistrVisible())
        {
            String info = _data.getLastDistrInfoFromCache(pItem);

            // On a cache miss the text is cleared and the row is flagged as loading. A load is
            // then requested; with no loader the text simply stays empty. On a hit the flag is
            // cleared and the cached HTML is rendered.
            if (info == null) {
                holder.lastInfo.setText(null);
                holder.lastInfo.setTag(R.id.TAG_INFO_LOADING, Boolean.valueOf(true));
                if (_loader != null)
                    _loader.startTask(item, getActiveColumn(item));
            }
            else {
                holder.lastInfo.setTag(R.id.TAG_INFO_LOADING, Boolean.valueOf(false));
                holder.lastInfo.setText(Html.fromHtml(info));
            }

            holder.lastInfo.setVisibility(View.VISIBLE);
        }
        else {
            holder.lastInfo.setTag(R.id.TAG_INFO_LOADING, Boolean.valueOf(false));
            holder.lastInfo.setVisibility(View.GONE);
        }

        if (_data.isMerchandising())
        {
            // In merchandising mode the summary line is filled only for POSM documents, as the
            // formatted POSM amount.
            if (_data.isPosmDocument()) {
                String posmInfo = _context.getString(R.string.posm_amount, ToString.amount(item.getPosmAmount()));
                holder.productInfo.setText(posmInfo);
            }
        }
        else {
            String str = _data.generateInfoString(item);
            holder.productInfo.setText(Html.fromHtml(str));
        }

        // Keeps, in item order, the fields whose column the user can see, and records the first
        // non-empty-reference error and warning among them. For example, fields A (warning w1), B
        // (error e1) and C (error e2) give error e1 and warning w1.
        ArrayList<IField> fields = new ArrayList<IField>();
        ArrayList<IEditableColumn> visibleColumns = _data.getUserVisibleColumns();
        String error = null;
        String warning = null;
        for (IField field : item.getFields())
        {
            if (visibleColumns.contains(field.column()))
            {
                if (error == null && field.error() != null) {
                    error = field.error();
                }
                if (warning == null && field.warning() != null) {
                    warning = field.warning();
                }
                fields.add(field);
            }
        }

        // When the factory rejects the existing editor views for these fields, all of them are
        // removed, so the loop below creates new ones from the first child on.
        if (!_editorFactory.checkPreviousViews(holder.productEditor, fields))
            holder.productEditor.removeAllViews();

        ArrayList<Attribute> obligatory = item.getObligatoryAttributes();

        int i = 0;
        for (IField field : fields)
        {
            AbstractEditor editor = null;
            View editorView = null;
            boolean needHighlight = false;

            // A field is highlighted only when its column is an attribute column whose attribute
            // is in the item's obligatory list.
            if (obligatory != null)
            {
                if ((field.column() instanceof AttributeColumn) &&
                        obligatory.contains(((AttributeColumn) field.column()).attribute())) {
                    needHighlight = true;
                }
            }

            // The i-th visible field pairs with the i-th child. A missing child is created and
            // added through the factory; an existing child's editor is taken from its tag and
            // updated with the current read-only state, highlight and values.
            editorView = holder.productEditor.getChildAt(i);
            if (editorView == null)
            {
                editor = _editorFactory.create(field, item, _data.isReadOnly());
                editor.setHighlighted(needHighlight);
                editor.setAuto(item.isAutosubstituted());
                editorView = editor.getView(_inflater, holder.productEditor);
                holder.productEditor.addView(editorView);
            } else {
                editor = (AbstractEditor) editorView.getTag();
                editor.setReadOnly(_data.isReadOnly());
                editor.setHighlighted(needHighlight);
                editor.setAuto(item.isAutosubstituted());
                editor.updateView(item, field);
            }

            // Selection is applied only in editable documents.
            if (!_data.isReadOnly()) {
                editor.setSelected(_data.isChoosenEditor(pItem, field));
            }

            // Storing the editor in its view's tag is what lets the next bind recover and update
            // it.
            editorView.setTag(editor);
            i++;
        }

        // An error outranks a warning, so only one of the two texts is shown; empty strings count
        // as none.
        if (error != null && error.length() > 0)
        {
            holder.errorText.setText(error);
            holder.errorText.setVisibility(View.VISIBLE);
            holder.warningText.setVisibility(View.GONE);
        }
        else if (warning != null && warning.length() > 0)
        {
            holder.warningText.setText(warning);
            holder.warningText.setVisibility(View.VISIBLE);
            holder.errorText.setVisibility(View.GONE);
        }
        else
        {
            holder.warningText.setVisibility(View.GONE);
            holder.errorText.setVisibility(View.GONE);
        }

        // The product tree item goes in the plain tag; the holder is safe under its keyed tag.
        view.setTag(pItem);

        return view;
    }

    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }

    /**
     * Reuses the container's image views: count is min(4, icons.length), and the loop runs over
     * the larger of count and the current child count. Each existing child is first cleared and
     * hidden, and the first count children are then shown with the pictogram at icons[i]. For
     * example, with 3 children and one icon, child 0 shows it and children 1 and 2 stay hidden. A
     * new view is created only when a needed child is missing.
     */
    private void fillContainerWithIcons(LinearLayout container, int[] icons) {
        int count = Math.min(MAX_ICONS_PER_ITEM, icons.length);
        int childCount = Math.max(count, container.getChildCount());
        int[] drawables = ThemeResources.getPictograms(_context);

        for (int i = 0; i < childCount; i++) {
            ImageView icon = (ImageView)container.getChildAt(i);
            if (icon == null && i < count) {
                icon = new ImageView(_context);
                container.addView(icon);
            } else if (icon != null) {
                icon.setImageResource(android.R.color.transparent);
                icon.setVisibility(View.GONE);
            }

            if (i < count) {
                icon.setImageResource(drawables[icons[i]]);
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    private IEditableColumn getActiveColumn(ProductContentInfo item)
    {
        IEditableColumn column = null;
        ArrayList<IField> fields = item.getFields();

        // A column is passed only when the item has one field; with several the loader gets null.
        // An empty field list also gives null.
        if (fields.size() == 1) {
            column = fields.get(0).column();
        }

        return column;
    }

    private class ViewHolder {
        TextView text;
        TextView comment;
        LinearLayout iconContainer;
        TextView lastInfo;
        TextView productInfo;
        LinearLayout productEditor;
        TextView errorText;
        TextView warningText;
        View space;
    }
}
