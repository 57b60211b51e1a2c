/*
 * Displays the list of assembly codes for marking and routes the user between this list, the scan
 * screen and printing. The list data is loaded once through the ProgressFragment loader from the
 * fragment arguments. Because the instance is retained, the data and adapter survive activity
 * recreation, and only the views are rebuilt. The "next" menu item either finishes the activity
 * when marking has ended or opens MarkingScanViewActivity, whose saved result is passed back up.
 * The "print" item sends a report to the PrintingManager singleton with this fragment as progress
 * listener, which drives the waiting dialog and error messages.
 */
package ru.pelraro.android.optimum.core.marking.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.PrinterSettingsDialogFragment;
import ru.pelraro.android.optimum.core.marking.activity.MarkingScanViewActivity;
import ru.pelraro.android.optimum.core.marking.adapter.MarkingAssemblyListAdapter;
import ru.pelraro.android.optimum.core.marking.adapter.PredicateProviderImpl;
import ru.pelraro.android.optimum.core.marking.assembly.AssemblyMarkingObject;
import ru.pelraro.android.optimum.core.marking.assembly.AssemblyMarkingReportPrintable;
import ru.pelraro.android.optimum.core.marking.data.MarkingAssemblyListData;
import ru.pelraro.android.optimum.core.print.PrintTaskCreator;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;
import ru.pelraro.android.optimum.printing.PrintingTaskInfo;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;
import ru.pelraro.android.optimum.printing.printing.PrinterConfigurationException;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;

/**
 * Фрагмент со списком упаковочных кодов для маркировки.
 */
public class MarkingAssemblyListFragment extends ProgressFragment implements ViewTreeObserver.OnGlobalLayoutListener, IPrintProgressListener {
    private static final int DIALOG_PRINTER_NOT_SELECTED = 10;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MarkingAssemblyListAdapter adapter;

    /**
     * Loaded items, selection and marking manager; a null value tells onActivityCreated that this
     * is the first creation rather than a recreation of the retained instance.
     */
    private MarkingAssemblyListData data;

    /**
     * The arguments stored here are later passed unchanged to startLoader.
     */
    public static MarkingAssemblyListFragment getInstance(Bundle args) {
        MarkingAssemblyListFragment fragment = new MarkingAssemblyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the progress container and setContentView inflates the list layout
        // into it; the empty view stays visible until onLoadFinished decides otherwise.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.fragment_content_assembly_list);

        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        setEmptyViewVisibility(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener on the PrintingManager singleton, so a print job still running does
        // not call onProgress or onComplete on a destroyed fragment.
        PrintingManager.getInstance().setListener(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With a retained instance, data and adapter keep their values across configuration
        // changes, so the loader is not restarted on rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        getArguments();
        // First creation builds data and adapter and starts loading; on recreation the items are
        // already loaded, so only the empty view is restored from them.
        if (data == null) {
            data = new MarkingAssemblyListData();
            // The click listener passed here forwards the chosen item into data.setChoose.
            adapter = new MarkingAssemblyListAdapter(
                    getActivity(), assemblyMarkingClickListener,
                    new ProductGraphicalAttributesProvider(
                            getActivity(),
                            new PredicateProviderImpl(),
                            data.getClient())
            );
            startLoader(getArguments());
        } else {
            setEmptyViewVisibility(data.getItems().isEmpty());
        }
        // The layout manager and adapter are attached on every call because recyclerView is a
        // freshly inflated view after recreation.
        layoutManager = new LinearLayoutManager(this.getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected InitableImpl getInitableData() {
        return data;
    }

    @Override
    protected void onLoadFinished() {
        // After loading, the adapter receives the data and the manager is told the assembly list
        // was visited.
        setEmptyViewVisibility(getData().getItems().isEmpty());
        adapter.setData(getData());
        data.getManager().setMarkingAssemblyVisited();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_assembly_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.next) {
            // Before the manager exists the item is not handled; when marking has already ended
            // there is nothing to scan, so the activity finishes with RESULT_OK.
            if (data.getManager() == null)
                return false;
            if (data.getManager().isMarkingEnded()) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                return true;
            }

            Intent intent = new Intent(getContext(), MarkingScanViewActivity.class);
            Bundle bundle = new Bundle();
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("KEY_BUNDLE", bundle);
            // Request code 11 is the one onActivityResult checks for this screen's result.
            startActivityForResult(intent, 11);
            return true;
        } else if (itemId == R.id.print) {
            printAssemblyList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void printAssemblyList() {
        PrinterSettings pref = new PrinterSettings(getActivity());
        // When printing is not allowed, the printer settings dialog is shown instead of printing.
        if (!pref.isPrintingAllowed()) {
            PrinterSettingsDialogFragment.create(this);
        } else {
            AssemblyMarkingReportPrintable printable = new AssemblyMarkingReportPrintable(getActivity(), getData().getListForReport());
            PrintingManager pMgr = PrintingManager.getInstance();
            PrintingTaskInfo print = new PrintingTaskInfo(getActivity(), pref);
            print.addTaskItems(PrintTaskCreator.create(printable, getActivity()));
            // The listener is set before print so the job's progress and completion reach
            // onProgress and onComplete.
            pMgr.setListener(this);
            pMgr.print(print);
        }
    }

    @Override
    public void onGlobalLayout() {
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list activity is closed only when the scan screen returned RESULT_OK with
        // MARKING_SAVED set; its intent is forwarded so the caller sees the same extras.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra(MarkingScanFragment.MARKING_SAVED, false)) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    private MarkingAssemblyListData getData() {
        return data;
    }

    protected AssemblyMarkingObject.AssemblyMarkingClickListener assemblyMarkingClickListener = new AssemblyMarkingObject.AssemblyMarkingClickListener() {
        @Override
        public void onChooseClick(AssemblyMarkingObject object) {
            getData().setChoose(object);
        }
    };

    @Override
    public void onProgress(String message) {
        // The message argument is not shown; a waiting dialog with id 117 and a fixed title is
        // opened, and onComplete closes it by the same id.
        Bundle args = new Bundle();
        args.putInt("title_resid", R.string.printing_process);

        DialogsFragment.waitingDialog(this, 117, args);
    }

    @Override
    public void onComplete(Exception e) {
        // A null exception means success and shows nothing; configuration and IO errors reopen
        // printer settings with a specific message, and any other error shows a toast.
        DialogsFragment.dismissWaitingDialog(this, 117);

        if (e instanceof PrinterConfigurationException) {
            PrinterSettingsDialogFragment.create(this, R.string.printing_configuration_exception);
        } else if (e instanceof IOException) {
            PrinterSettingsDialogFragment.create(this, R.string.printing_connection_exception);
        } else if (e != null) {
            Toaster.showLongToast(getActivity(), R.string.printing_exception);
        }
    }
}
