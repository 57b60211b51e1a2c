/*
 * Shows the files attached to an event as a list, where a tap opens a file, the add button picks a
 * new one through FileExplorerActivity, and a long press removes one after confirmation. The
 * EventFilesDataController from getDataController both supplies the rows to the adapter and
 * performs the add and remove. A long press stores the row position in _lastSelected, which the
 * delete dialog's confirm callback reads later, and that field is kept across recreation through
 * the saved-state bundle. In read-only mode the add button is hidden and no delete dialog is
 * built.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.FileUtils;
import ru.pelraro.android.optimum.logic.events.EventFile;
import ru.pelraro.android.optimum.logic.events.EventFilesCollection;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.EventFilesDataController;
import ru.pelraro.android.optimum.ui.listitems.ItemListAdapter;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

public class EventFilesActivity extends OptimumActivity
{
    /**
     * Draws each item from the controller as one event_file_item row showing the EventFile's
     * toString text.
     */
    private class EventFilesAdapter extends ItemListAdapter
    {
        /**
         * View holder kept in the row's tag, so findViewById runs only when a row is first
         * inflated.
         */
        private class ExplorerAdapterItem
        {
            public TextView Name;
        }

        public EventFilesAdapter(Context context, IDataSource controller)
        {
            super(context, controller);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A recycled row already carries its holder in the tag; only a newly inflated row
            // needs one.
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater)getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.event_file_item, parent, false);

                ExplorerAdapterItem item = new ExplorerAdapterItem();

                item.Name = (TextView)view.findViewById(R.id.name);
                view.setTag(item);
            }

            EventFile file = (EventFile)getItem(position);

            ExplorerAdapterItem data = (ExplorerAdapterItem)view.getTag();
            data.Name.setText(file.toString());

            return view;
        }
    }

    private static final String KEY_LAST_SELECTED = "last_selected";
    /**
     * -1 means no row has been long-pressed yet; otherwise it is a list position later passed to
     * removeFile.
     */
    private int _lastSelected = -1;
    private static final int DIALOG_DELETE = 1;
    private final static int REQUEST_PATH = 1;
    private EventFilesDataController _controller = null;

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The base class saves views and managed dialogs; the selected position is stored as well.
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAST_SELECTED, _lastSelected);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_files);

        Button btn = (Button)findViewById(R.id.addfile);
        btn.setOnClickListener(_listener);
        if (isReadOnly())
            btn.setVisibility(View.GONE);

        // The cast relies on the controller tied to this activity being an
        // EventFilesDataController, whose activityClass returns this class.
        _controller = (EventFilesDataController)getDataController();

        createActivityCaption(getString(R.string.event_header,
                getString(R.string.event_files)), 1, 0);

        setListAdapter(new EventFilesAdapter(this, _controller));

        ListView list = getListView();
        list.setOnItemClickListener(_listenerItem);
        list.setOnItemLongClickListener(_listenerItemLong);

        // Restores the position, so a delete confirmed after recreation still targets the row that
        // was long-pressed.
        if (savedInstanceState != null)
        {
            _lastSelected = savedInstanceState.getInt(KEY_LAST_SELECTED);
        }
    }

    @Override
    protected boolean onNavigationRight()
    {
        // The controller steps back first, then the base class handles the navigation itself.
        _controller.goBack();

        return super.onNavigationRight();
    }

    private View.OnClickListener _listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            getFilePath();
        }
    };

    private void getFilePath()
    {
        Intent intet = new Intent(this, FileExplorerActivity.class);

        startActivityForResult(intet, REQUEST_PATH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a completed pick for REQUEST_PATH is handled; a cancelled pick leaves the list
        // unchanged.
        if (requestCode == REQUEST_PATH && resultCode == RESULT_OK)
        {
            String path = data.getStringExtra("SELECTED_PATH");
            // A missing or empty path adds nothing.
            if (path != null && path.length() > 0)
            {
                try
                {
                    _controller.addFile(path);
                }
                catch (EventFilesCollection.DuplicateFileException e)
                {
                    // A duplicate file is not added; the user only sees a toast.
                    Toaster.showLongToast(this, R.string.event_file_same_name_exception);
                }
            }
        }
    }

    public void onClick(View v)
    {
        getFilePath();
    }

    private AdapterView.OnItemLongClickListener _listenerItemLong = new AdapterView.OnItemLongClickListener()
    {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The position is saved before the dialog opens because the confirm callback gets no
            // position and reads this field when the user confirms.
            _lastSelected = position;            
            showDialog(DIALOG_DELETE);
            return true;
        }
    };

    private AdapterView.OnItemClickListener _listenerItem = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The item is fetched from the controller by position and opened by its name.
            EventFile file = (EventFile)_controller.getItem(position);
            FileUtils.openFile(EventFilesActivity.this, file.name());
        }
    };

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case DIALOG_DELETE:
                // In read-only mode no dialog is built here and the request falls through to the
                // base class.
                if (!isReadOnly())
                    return Dialogs.createConfirmDialog(this,
                            getString(R.string.event_file_ask_remove),
                            new ISimpleCallback()
                            {
                                public void callback()
                                {
                                    _controller.removeFile(_lastSelected);
                                }
                            }, null);            
        }
        
        return super.onCreateDialog(id);
    }

}
