/*
 * Blocks a document run when the client context marks the document type as blocked. It then shows
 * a one-button dialog (request 1005) naming the type and the person, and returns false. A null
 * type passes.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentType;

public class TypeBlockedChecker implements DocumentRunnerFragment.IChecker {

    private ClientContext _context;

    private DocumentType _type;

    Fragment _fragment;

    public TypeBlockedChecker(Fragment fragment, ClientContext context,
                              DocumentType type) {
        _context = context;
        _type = type;
        _fragment = fragment;
    }

    @Override
    public boolean check() {
        if (_type == null)
            return true;
        Bundle b = new Bundle();
        // The blocking rule itself lives in ClientContext.isBlocked; this checker only reports the
        // result.
        if (_context.isBlocked(_type)) {
            // The arguments fill the exception_blocked format in this order: the type name, then
            // the client person's short name.
            String msg = String.format(_fragment.getString(R.string.exception_blocked),
                    _type.name(), _context.person().getShortName());
            b.putString("message", msg);
            DialogsFragment.oneButtonDialog(_fragment, 1005, b);
            return false;
        }

        return true;
    }
}
