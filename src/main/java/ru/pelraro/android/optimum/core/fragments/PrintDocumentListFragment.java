/*
 * Lists the print forms of a document and lets the user change the copies and form kind of each
 * row through a settings dialog. It prints one form, or all of them, through the singleton
 * PrintingManager. A retained PrintDocumentListData holds the rows, and _selection remembers which
 * row the settings dialog belongs to. Progress and results arrive through
 * _printingProgressListener, which is registered in onActivityCreated and cleared in onDetach. The
 * listener shows a wait dialog once per job and turns failures into a printer settings dialog or a
 * toast. _isProgressShown survives recreation, so onResume can reopen the wait dialog that onPause
 * always closes.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.PrintDocumentListData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.PrinterSettingsDialogFragment;
import ru.pelraro.android.optimum.core.dialogs.WaitDialogFragment;
import ru.pelraro.android.optimum.core.listitems.PrintDocumentListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;
import ru.pelraro.android.optimum.printing.printing.PrinterConfigurationException;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;

public class PrintDocumentListFragment extends ProgressFragment {

    private static final int DIALOG_PRINT_SETTINGS = 0;
    private static final int DIALOG_PROGRESS = 3;

    public static final String KEY_DOCUMENT_ID = "document_id";
    public static final String KEY_MASTERFID = "masterfid";

    private PrintDocumentListData _data;
    private PrintDocumentListAdapter _adapter;
    private ListView _listView;
    private WaitDialogFragment _waitDialog;
    /**
     * The row whose settings dialog is open; -1 until a row is clicked.
     */
    private int _selection = -1;

    /**
     * True from the first progress message until the delayed dismissal after completion.
     */
    private boolean _isProgressShown = false;

    public static PrintDocumentListFragment getInstance(Bundle arguments) {
        PrintDocumentListFragment _fragment = new PrintDocumentListFragment();
        _fragment.setArguments(arguments);
        return _fragment;
    }

    private IPrintProgressListener _printingProgressListener = new IPrintProgressListener() {
        // Created when the fragment is constructed, so it posts to the looper of that thread.
        private Handler handler = new Handler();

        @Override
        public void onProgress(String msg) {
            // Progress can be reported many times; the flag keeps the wait dialog from being shown
            // again for each message.
            if (!_isProgressShown) {
                showWaitPrintingDialog();
                _isProgressShown = true;
            }
        }

        @Override
        public void onComplete(final Exception result) {
            // The dismissal is posted 100 ms later, while the error handling below runs at once.
            handler.postDelayed(new Runnable () {
                public void run () {
                    dismissWaitPrintingDialog();
                    _isProgressShown = false;
                }
            }, 100);
            // Configuration and connection failures open the printer settings with a matching
            // message. Any other exception only shows a toast, and null means success with no
            // message.
            if (result instanceof PrinterConfigurationException) {
                PrinterSettingsDialogFragment.create(PrintDocumentListFragment.this,
                        R.string.printing_configuration_exception);
            } else if (result instanceof IOException) {
                PrinterSettingsDialogFragment.create(PrintDocumentListFragment.this,
                        R.string.printing_connection_exception);
            } else if (result != null) {
                Toaster.showLongToast(getActivity(), R.string.printing_exception);
            }
        }
    };

    private AdapterView.OnItemClickListener _onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            _selection = position;

            Bundle args = new Bundle();
            // Title and copies are always passed, but form kinds only when the row is editable, so
            // only then can the result carry selected_form_type.
            args.putString("title", _data.getPrintFormTypeName(position));

            args.putInt("number_copies", _data.getNumberCopies(position));

            PropertyItem propertyItem = (PropertyItem) parent.getItemAtPosition(position);

            if (propertyItem.isEditable()) {
                final List<? extends IValue> formTypes = _data.getPrintFormKinds(position);
                // The dialog gets names only; the chosen index maps back to _data's kinds by
                // position.
                ArrayList<String> formTypeNames = new ArrayList<>(formTypes.size());
                for (IValue formType : formTypes) {
                    formTypeNames.add(formType.name());
                }
                args.putStringArrayList("form_types_list", formTypeNames);

                args.putInt("selected_form_type",
                        _data.getPrintFormKindPosition(position));
            }

            PrintSettingsDialogFragment.show(PrintDocumentListFragment.this,
                    DIALOG_PRINT_SETTINGS, args);
        }
    };

    private PrintDocumentListAdapter.OnPrintItemListener _onPrintClickListener = new PrintDocumentListAdapter.OnPrintItemListener() {
        @Override
        public void onPrint(int index) {
            // Prints the single row at index, reporting through the same listener as print all.
            _data.print(getContext().getApplicationContext(),
                    _printingProgressListener,
                    index);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.fragment_list_only);
        setHasOptionsMenu(true);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _listView = (ListView) view.findViewById(android.R.id.list);
        setEmptyViewFor(_listView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader runs on every creation, but startLoader runs only when _data is new, so a
        // retained instance keeps its loaded rows.
        setRetainInstance(true);
        initLoader(getArguments());

        if (null == _data) {
            _data = new PrintDocumentListData();
            _adapter = new PrintDocumentListAdapter(getActivity());
            _adapter.setOnPrintItemListener(_onPrintClickListener);
            startLoader(getArguments());
        }

        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(_onItemClickListener);

        // If no job is running, the last job's result is passed to onComplete. This closes any
        // leftover wait dialog and reports an error from a job that ended while no listener was
        // attached.
        PrintingManager printingManager = PrintingManager.getInstance();
        printingManager.setListener(_printingProgressListener);
        if (printingManager.getStatus() != AsyncTask.Status.RUNNING) {
            _printingProgressListener.onComplete(printingManager.getException());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results return early, so data and its extras are read only for RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return;

        Bundle extras = data.getBundleExtra("KEY_BUNDLE");

        switch (requestCode) {
        case DIALOG_PRINT_SETTINGS: {
            // Zero copies, or a missing form type of -1 (when the row was not editable), leave
            // that field unchanged; both changes apply to the row saved in _selection.
            int copies = extras.getInt("number_copies", 0);
            if (copies > 0)
                _data.setNumberCopies(_selection, copies);

            int formType = extras.getInt("selected_form_type", -1);
            if (formType != -1)
                _data.setPrintFormKind(_selection, formType);

            // Rows are rebound so the list shows the new copies and form kind.
            _adapter.setData(_data.getList());
            break;
        }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_print_document_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_print_all) {
            PrinterSettings settings = new PrinterSettings(getActivity());
            // If printing is not allowed, the settings dialog opens. If it is, printing starts
            // only once the data has loaded; otherwise the tap does nothing but is still consumed.
            if (settings.isPrintingAllowed()) {
                if (_data.isInitialized()) {
                    _data.printAll(_printingProgressListener,
                            getContext().getApplicationContext());
                }
            } else {
                PrinterSettingsDialogFragment.create(this);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        // Stops PrintingManager from calling a detached fragment; onActivityCreated registers the
        // listener again.
        PrintingManager.getInstance().setListener(null);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a job is still marked in progress, the wait dialog closed in onPause is reopened.
        if (_isProgressShown) {
            showWaitPrintingDialog();
        } else {
            dismissWaitPrintingDialog();
        }
    }

    @Override
    public void onPause() {
        dismissWaitPrintingDialog();
        super.onPause();
    }

    @Override
    protected void onLoadFinished() {
        _adapter.setData(_data.getList());
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    private void showWaitPrintingDialog() {
        Bundle args = new Bundle();
        args.putInt("title_resid", R.string.printing_process);
        // The returned dialog is kept so it can still be dismissed directly when DialogsFragment
        // cannot find it.
        _waitDialog = DialogsFragment.waitingDialog(this, DIALOG_PROGRESS, args);
    }

    private void dismissWaitPrintingDialog() {
        // Tries DialogsFragment's own lookup first and falls back to the stored reference.
        // dismissAllowingStateLoss lets this run even after the fragment state has been saved.
        if (!DialogsFragment.dismissWaitingDialog(this, DIALOG_PROGRESS)) {
            if (null != _waitDialog) {
                _waitDialog.dismissAllowingStateLoss();
                _waitDialog = null;
            }
        }
    }
}
