/*
 * Gives document editing an activity to run in. run() packs a Document.ID into a bundle, and
 * onCreate passes it to DocumentRunner.edit on first creation. The runner may then push fragments
 * through openTemporaryFragment, and those fragments sit on the back stack. Whenever that stack is
 * empty at resume time, the activity finishes itself, so it stays open only while the runner has a
 * fragment showing over it.
 */
package ru.pelraro.android.optimum.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.baseui.activity.BaseActivity;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DocumentEditStubActivity extends BaseActivity {

    private static final String KEY_DOCUMENT_ID = "KEY_DOCUMENT_ID";

    /**
     * The ID travels inside a nested bundle under the KEY_BUNDLE extra, which is exactly where
     * onCreate looks for it; that extra must be present when the activity starts.
     */
    public static void run(Context context, Document.ID id) {
        Intent intent = new Intent(context, DocumentEditStubActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DOCUMENT_ID, id);
        intent.putExtra("KEY_BUNDLE", bundle);

        context.startActivity(intent);
    }

    @Override
    protected String getName() {
        return null;
    }

    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_view);

        // Only the first creation starts the runner. After a recreation, any back stack is
        // restored by the fragment manager, so edit is not called a second time.
        if (savedInstanceState == null) {
            Document.ID id = (Document.ID) getIntent().getBundleExtra("KEY_BUNDLE")
                    .getSerializable(KEY_DOCUMENT_ID);
            if (id == null) {
                throw new IllegalArgumentException("You should use KEY_DOCUMENT_ID for running this activity");
            }
            DocumentRunner.edit(this, id);
        } else if (!hasTemporaryFragment()) {
            // Activity was recreated by the system with no temporary fragment left, so finish.
            // The same check is also done in onResume().
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*
            If a temporary fragment is on the back stack, we shouldn't finish this activity:
            the runner opened a fragment over DocumentEditStubActivity.
         */
        if (!hasTemporaryFragment()) {
            finish();
        }
    }

    private boolean hasTemporaryFragment() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * The fragment is added rather than replacing the container, and the transaction is recorded
     * on the back stack. That makes hasTemporaryFragment see a count above zero, so onResume keeps
     * the activity open.
     */
    @Override
    public void openTemporaryFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.container, fragment, "temporary_fragment");
        ft.addToBackStack("temporary_fragment");
        ft.commit();
    }
}
