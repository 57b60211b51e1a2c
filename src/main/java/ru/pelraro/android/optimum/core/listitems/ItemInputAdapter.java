/*
 * Lists the fields of a product content entry as input rows, each hosting an editor built by
 * DocumentEditorFactory. The adapter reads ItemInputData into cached fields in updateCachedData:
 * the content info, the chosen column, the read-only flag and the filtered field list.
 * updateCachedData runs in the constructor and before each notifyDataSetChanged or
 * notifyDataSetInvalidated, so callers change the data object and then call one of these to have
 * the rows reflect it. getView highlights and selects the row whose column id matches the chosen
 * column, and shows any field error under the editor.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.ItemInputData;
import ru.pelraro.android.optimum.core.doceditor.AbstractEditor;
import ru.pelraro.android.optimum.core.doceditor.DocumentEditorFactory;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;

public class ItemInputAdapter extends BaseAdapter
{
    private LayoutInflater  _inflater;
    private ItemInputData   _data;
    private ProductContentInfo      _info;
    private IEditableColumn         _column;
    private DocumentEditorFactory   _editorFactory;
    /**
     * Fields shown as rows: only editable fields normally, every field when read-only, and none
     * when there is no product content info.
     */
    private ArrayList<IField> _items;
    private boolean         _isReadOnly;

    public ItemInputAdapter(Context context, ItemInputData data, AbstractEditor.EditorClickListener listener)
    {
        _inflater = LayoutInflater.from(context);
        _data = data;
        _editorFactory = new DocumentEditorFactory(context, listener);
        updateCachedData();
    }

    public void notifyDataSetInvalidated()
    {
        // The cache is refreshed before the base class notifies observers, so that getCount and
        // getView, which read only the cached fields, see the new data.
        updateCachedData();
        super.notifyDataSetInvalidated();
    }

    public void notifyDataSetChanged()
    {
        updateCachedData();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return _items.size();
    }

    @Override
    public IField getItem(int position)
    {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final IField item = getItem(position);

        View view = convertView;
        if (view == null)
        {
            view = _inflater.inflate(R.layout.item_document_input, parent, false);
        }

        IEditableColumn column = _column;
        // Rows are matched by column id, not by object identity; with no chosen column every row
        // stays transparent.
        if (column != null && column.id() == item.column().id())
        {
            // Column under editing by interface
            view.setBackgroundResource(R.color.orange_pale);
        }
        else
        {
            view.setBackgroundResource(android.R.color.transparent);
        }

        TextView columnName = (TextView) view.findViewById(R.id.columnName);
        columnName.setText(item.column().name());

        // A new editor is created on every bind, even when the row view itself is recycled.
        AbstractEditor editor = _editorFactory.create(item, _info, _isReadOnly);

        TextView error = (TextView) view.findViewById(R.id.error);
        final String errorString = item.error();
        if (errorString != null && errorString.length() > 0)
        {
            error.setText(errorString);
            error.setVisibility(View.VISIBLE);
        }
        else
        {
            error.setVisibility(View.GONE);
        }

        LinearLayout editorContainer = (LinearLayout) view.findViewById(R.id.columnEditor);
        // Emptying the container keeps a recycled row from still holding the previous row's editor
        // view next to the new one.
        editorContainer.removeAllViews();
        // _info is non-null here because rows exist only when updateCachedData found product info.
        editor.setAuto(_info.isAutosubstituted());
        editorContainer.addView(editor.getView(_inflater, editorContainer));

        // In read-only mode setSelected is never called, so no editor is marked as selected.
        if (!_isReadOnly)
        {
            column = _column;
            if (column != null)
            {
                editor.setSelected(column.id() == item.column().id());
            }
        }

        return view;
    }

    private void updateCachedData()
    {
        _info = _data.getProductContentInfo();
        _column = _data.getChosenColumn();
        _isReadOnly = _data.isReadOnly();

        _items = new ArrayList<IField>();
        if (_info != null)
        {
            for(IField field : _info.getFields())
            {
                // Example: with fields A (editable) and B (not editable) the list is [A] when
                // editable and [A, B] when read-only.
                if (field.isEditable() || _isReadOnly)
                {
                    _items.add(field);
                }
            }
        }
    }
}
