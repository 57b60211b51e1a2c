/*
 * Collects marking codes by scanning and shows the scanned list. Codes come either from an
 * external scanner, whose listener is registered in onResume and removed in onPause, or from a
 * camera scan activity that returns them in onActivityResult. Both paths pass the code to
 * data.doScan with this fragment as event listener, and onMarkingEvent reloads the list or shows
 * messages. Saving or ending marking finishes the activity with the MARKING_SAVED extra, which the
 * calling list screen checks. A lamp menu item reflects whether the external scanner is connected.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.IOException;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.marking.activity.ScanActivity;
import ru.pelraro.android.optimum.core.marking.adapter.MarkingScanListAdapter;
import ru.pelraro.android.optimum.core.marking.data.MarkingScanData;
import ru.pelraro.android.optimum.core.marking.logic.IMarkingEventListener;
import ru.pelraro.android.optimum.core.marking.logic.MarkingEvent;
import ru.pelraro.android.optimum.core.marking.other.LampMenuItem;
import ru.pelraro.android.optimum.core.print.ScannerSettings;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.core.util.UtilAudio;
import ru.pelraro.android.optimum.logic.common.LogicService;
import ru.pelraro.android.optimum.printing.scanner.ScannerListener;
import ru.pelraro.android.optimum.printing.scanner.ScannerManager;

public class MarkingScanFragment extends ProgressFragment implements IMarkingEventListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Retained across recreation like the fragment; null only before the first onActivityCreated.
     */
    private MarkingScanData data;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MarkingScanListAdapter adapter;

    public static final int DIALOG_MARKING_MESSAGE = 101;
    public static final int SCAN_REQUEST = 102;

    /**
     * Extra key put into the result intent when marking is saved; the assembly list screen reads
     * it to close as well.
     */
    public static final String MARKING_SAVED = "marking_saved";
    public static final  int MARKING_SAVED_REQUEST_CODE = 11;

    public static final int DIALOG_MARKING_END = 103;

    /**
     * Each received code is shown as a toast, processed by doScan with this fragment as listener,
     * and logged; on a scanner IO error the lamp is switched off and an error sound plays.
     */
    private ScannerListener.IListener _barcodeListener = new ScannerListener.IListener() {
        @Override
        public void onReceived(String barcode) {
            Toaster.showLongToast(getContext(), getString(R.string.msg_code_retrieved, barcode));

            data.doScan(barcode, MarkingScanFragment.this);
            Logger.get().info("MarkingCode: {}", barcode);
        }

        @Override
        public void onIOException() {
            _lamp.setEnabled(false);

            UtilAudio.playErrorSound(getActivity());
        }
    };

    @Override
    protected void onLoadFinished() {
        setEmptyViewVisibility(data.getItems().isEmpty());
        adapter.setData(data);
        // Scrolls to the last scanned position so a new code is visible after the reload started
        // by ScanComplete.
        scrollUpViewToRow(data.getLastKeyPosition());
    }

    @Override
    protected InitableImpl getInitableData() {
        return data;
    }

    public static Fragment getInstance(Bundle args) {
        MarkingScanFragment fragment = new MarkingScanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onCreate; it gets its menu view in onCreateOptionsMenu, and connectBarcodeScanner
     * sets its enabled state.
     */
    private LampMenuItem _lamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _lamp = new LampMenuItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.fragment_marking_scan);

        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        setEmptyViewVisibility(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Same pattern as the list screen: loader started only on first creation, otherwise the
        // retained items just restore the empty view.
        if (data == null) {
            data = new MarkingScanData();
            adapter = new MarkingScanListAdapter(getActivity());
            startLoader(getArguments());
        } else {
            setEmptyViewVisibility(data.getItems().isEmpty());
        }
        layoutManager = new LinearLayoutManager(this.getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner listener is attached only while the fragment is resumed and detached in
        // onPause, so background codes are not processed.
        connectBarcodeScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListeningScanner();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.scan_fragment_menu, menu);
        MenuItem item = menu.findItem(R.id.barcode_scanner_connection_state);
        _lamp.setView(item);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final FragmentActivity activity = getActivity();
        // The scan and save items are made visible only once data is initialized and an activity
        // is attached.
        if (data != null && data.isInitialized() && activity != null) {
            menu.findItem(R.id.action_barcode).setVisible(true);
            menu.findItem(R.id.save).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_barcode) {
            IntentIntegrator integrator = new IntentIntegrator(getActivity());
            integrator.setOrientationLocked(true);
            integrator.setCaptureActivity(ScanActivity.class);
            integrator.addExtra("SCAN_TYPE", 2);
            integrator.addExtra("BEEP_ENABLED", false); // Отключаем звук из библиотеки
            // The result comes back to onActivityResult under SCAN_REQUEST.
            startActivityForResult(integrator.createScanIntent(), SCAN_REQUEST);
            return true;
        } else if (itemId == R.id.save) {

            // In close-after-scan mode saving means ending marking, possibly after confirmation;
            // otherwise the result is returned only if data.canSave, else a "not complete" dialog
            // is shown.
            if (data.isCloseAfterScan()) {
                tryEndMarking();
            } else if (data.canSave()) {
                Intent intent = new Intent();
                intent.putExtra(MARKING_SAVED,true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                onMarkingEvent(MarkingEvent.getDialogEvent(LogicService.getString(R.string.msg_marking_not_complete)));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SCAN_REQUEST:
                // The camera scan returns its code under "key_code", which goes through the same
                // doScan path as the external scanner.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String mark = data.getStringExtra("key_code");

                    this.data.doScan(mark, this);

                    Logger.get().info("MarkingCode: {}", mark);
                }
                break;
            case DIALOG_MARKING_END:
                // The confirmation dialog from tryEndMarking reports back here; RESULT_OK closes
                // marking, any other result keeps the user on this screen.
                if (resultCode == Activity.RESULT_OK) {
                    closeMarking();
                }
                break;
        }
    }

    private void closeMarking() {
        Intent intent = new Intent();
        intent.putExtra(MARKING_SAVED, true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    // true - продолжить обработку, false - нет
    private boolean tryEndMarking() {
        // Returns true after closing when the session's marking has ended; otherwise asks for
        // confirmation and returns false, and the answer arrives later as DIALOG_MARKING_END.
        if (Services.getSessionManager().isMarkingEnded()) {
            closeMarking();
            return true;
        } else {
            Bundle args = new Bundle();
            args.putInt("button_positive_resid", R.string.btn_yes);
            args.putInt("button_negative_resid", R.string.btn_no);
            args.putString("message", LogicService.getString(R.string.msg_marking_not_complete_exit));

            DialogsFragment.twoButtonDialog(this, DIALOG_MARKING_END, args);

            return false;
        }
    }
    @Override
    public void onMarkingEvent(MarkingEvent event) {
        switch (event.getType()) {
            // A completed scan first plays the matching sound, then restarts the loader to show
            // the updated list.
            case ScanComplete:
                afterScanCheck();
                startLoader(getArguments());
                break;
            case Message:
                Bundle args = new Bundle();
                args.putString("message", event.getMessage());
                DialogsFragment.oneButtonDialog(this, DIALOG_MARKING_MESSAGE, args);
                break;
            case Toast:
                Toaster.showLongToast(getContext(), event.getMessage());
                break;
            case SoundMessage:
                UtilAudio.playErrorSound(getActivity());
                Toaster.showLongToast(getContext(), event.getMessage());
                break;
        }
    }

    private void afterScanCheck() {
        // If the save check passes, a success sound plays and the screen is left through the
        // activity's back handling; if marking has ended, only the success sound plays; otherwise
        // a normal scan sound plays.
        if (data.checkMarkingSave()) {
            UtilAudio.playSuccessfulEndingsSound(getActivity());
            getActivity().onBackPressed();
        } else if (Services.getSessionManager().isMarkingEnded()) {
            UtilAudio.playSuccessfulEndingsSound(getActivity());
        } else
            UtilAudio.playSuccessSound(getActivity());
    }

    private void connectBarcodeScanner() {

        // Only a configured external scanner is registered and connected; reconnection is enabled
        // while resumed, and a failed connect shows a toast. The lamp follows the connection state
        // in every case.
        ScannerSettings settings = new ScannerSettings(getContext());
        ScannerManager sm = ScannerManager.getInstance();
        if (settings.hasExternalScanner()) {

            sm.addListener(_barcodeListener);
            sm.setReconnectionEnabled(true);

            if (!sm.isConnected()) {
                try {
                    sm.connect(settings);

                } catch (IOException e) {
                    Toaster.showLongToast(getContext(), R.string.barcode_connection_exception);
                }
            }
        }

        _lamp.setEnabled(sm.isConnected());
    }

    private void stopListeningScanner() {
        ScannerManager sm = ScannerManager.getInstance();
        // Reconnection is disabled before the listener is removed, so the manager stops
        // reconnecting while the fragment is paused.
        sm.setReconnectionEnabled(false);
        sm.removeListener(_barcodeListener);
    }

    @Override
    public void onGlobalLayout() {

    }

    /**
     * Scrolls when index lies outside the fully visible range, including the last fully visible
     * row; for visible rows 0 to 7, index 7 scrolls and index 3 does not. Before layout both
     * positions are -1, so any index of 0 or more scrolls. Posting defers the scroll until the
     * current layout pass is done.
     */
    protected void scrollUpViewToRow(final int index) {
        if (index < layoutManager.findFirstCompletelyVisibleItemPosition() || index >= layoutManager.findLastCompletelyVisibleItemPosition()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPosition(index);
                }
            });
        }
    }

    /**
     * Returns true when the caller may continue; in close-after-scan mode this depends on
     * tryEndMarking, which returns false while the confirmation dialog is open.
     */
    public boolean checkMarkingEnded() {
        if (data.isCloseAfterScan()) {
            return tryEndMarking();
        }

        return true;
    }
}
