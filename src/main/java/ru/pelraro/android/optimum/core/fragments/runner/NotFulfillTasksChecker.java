/*
 * Stops a document run to ask the user about unfinished tasks. This happens when the client
 * context has unfulfilled tasks and no documents exist yet for that person today. It then shows a
 * two-button dialog (request 1010) and returns false; otherwise it returns true.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.docs.Documents;

public class NotFulfillTasksChecker implements DocumentRunnerFragment.IChecker {

    private ClientContext _context = null;

    private Fragment _fragment = null;

    public NotFulfillTasksChecker(Fragment fragment, ClientContext context) {
        _context = context;
        _fragment = fragment;
    }

    @Override
    public boolean check() {
        // The zero count means the prompt appears only before the person's first document of the
        // day; once one exists, the run goes ahead even with open tasks. The task test comes
        // first, so the count query is skipped when there are no such tasks.
        if (_context.haveUnfulfilledTasks() && Documents.getDocumentCount(_context.person().id(), DateUtils.nowDate()) == 0) {
            Bundle args = new Bundle();
            args.putInt("message_resid", R.string.event_ask_show_uncompleted);
            DialogsFragment.twoButtonDialog(_fragment, 1010, args);
            return false;
        }
        return true;
    }
}
