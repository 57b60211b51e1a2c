/*
 * Checks for an auto-saved document before a new one is started. `check` returns true when none
 * exists. Otherwise it shows a dialog on the fragment with request code 1001 and returns false.
 * The dialog has three buttons, including a restore option, for an internal document type or for
 * the current client within route date. It has two buttons and names the saved client otherwise.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentParams;

class AutoSaveChecker implements DocumentRunnerFragment.IChecker {
    private Person _person;
    private Route _route;

    private AutoSaveManager _autoSaveManager;
    private Fragment _fragment;

    public AutoSaveChecker(@NonNull Fragment fragment, Person person, Route route, DocumentType docType){
        _person = person;
        _route = route;
        _fragment = fragment;
        // The manager is set up from the fragment's context, so the fragment must already be
        // attached when the checker is built.
        _autoSaveManager = AutoSaveManager.init(fragment.getContext());
    }

    @Override
    public boolean check() {
        if(_autoSaveManager.hasAutoSaveDocument()) {
            openAutoSaveDialog(_person);
            return false;
        }
        return true;
    }

    private void openAutoSaveDialog(Person person){
        Bundle arg = new Bundle();
        // The restore label is put into the arguments before any branch is chosen.
        arg.putInt("button_neutral_resid", R.string.dlg_auto_save_restore);
        DocumentParams params = _autoSaveManager.getAutoSaveDocumentParams();

        // An internal document type gets the three-button dialog whatever client it was saved for.
        if (params.type().isInternalType()) {
            arg.putInt("message_resid", R.string.dlg_exist_inner_auto_save);
            DialogsFragment.threeButtonDialog(_fragment, 1001, arg);
            return;
        }

        Person savedPerson = params.client();
        boolean isPointInRouteDate = Routes.isPointInRouteDate(_route, person);

        // Restoring is offered when the saved document belongs to this client and either the
        // client's point falls within the route date or the document type needs no visit.
        if (person.equals(savedPerson) && (isPointInRouteDate || !params.type().isVisitRequired())) {
            arg.putInt("message_resid", R.string.dlg_exist_current_auto_save);
            DialogsFragment.threeButtonDialog(_fragment, 1001, arg);
            return;
        }
        // Any other case shows the two-button dialog whose message includes the saved client's
        // name.
        arg.putString("message", _fragment.getString(R.string.dlg_exist_auto_save, params.client().name()));
        DialogsFragment.twoButtonDialog(_fragment, 1001, arg);
    }

}
