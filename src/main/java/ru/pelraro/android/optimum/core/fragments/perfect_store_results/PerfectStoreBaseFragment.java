/*
 * Base for result screens that react to a local broadcast about a finished recognition. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it works for the whole life
 * of the fragment instance. That includes times when the view is gone, so onRecognitionCompleted
 * can arrive while no view exists.
 */
package ru.pelraro.android.optimum.core.fragments.perfect_store_results;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;

/**
 * Base of the perfect-store result screens: while the fragment exists it listens for the
 * recognition processor's "recognition completed" broadcast and passes the recognised document's
 * type id to onRecognitionCompleted.
 */
public abstract class PerfectStoreBaseFragment extends ProgressFragment {

    public static final String ACTION_RECOGNITION_COMPLETED = "ACTION_RECOGNITION_COMPLETED";
    /**
     * Senders put the document type id under this key as an int.
     */
    public static final String EXTRA_DOCTYPE_ID = "extra_doctypeId";

    private final BroadcastReceiver _recognitionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is passed when the broadcast has no type id.
            onRecognitionCompleted(intent.getIntExtra(EXTRA_DOCTYPE_ID, -1));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(_recognitionReceiver, new IntentFilter(ACTION_RECOGNITION_COMPLETED));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the same receiver object is passed, so
        // unregistering finds it.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(_recognitionReceiver);
        super.onDestroy();
    }

    /**
     * Called when recognition of a document of the given type has completed.
     */
    public abstract void onRecognitionCompleted(int docTypeId);
}
