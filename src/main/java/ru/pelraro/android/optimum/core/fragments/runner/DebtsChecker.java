/*
 * Stops a document or script from starting when the client has debts and checking is needed. It
 * opens the client's debt screen with request code 1009 and returns false. Checking is needed only
 * when the agent attribute read in the constructor is positive. In that case either the document
 * type requires debt checking, or, when a script is given, at least one of its actions does. A
 * null or empty debt list lets `check` return true.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.core.ClientDebtViewActivity;
import ru.pelraro.android.optimum.logic.Debts;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.ScriptAction;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DebtsChecker implements DocumentRunnerFragment.IChecker {
    private Person _person;
    private Script _script;
    private DocumentType _type;
    /**
     * Read once, when the checker is built; zero or a negative value turns debt checking off.
     */
    private int _debtCheckingType;

    private Fragment _fragment;

    public DebtsChecker(Fragment fragment, Person person, DocumentType type, Script script) {
        _person = person;
        _type = type;
        _fragment = fragment;
        _debtCheckingType = Persons.getAgentAttributeInteger(Attributes.ID.OFID_CHECK_DEBT);
        _script = script;
    }

    @Override
    public boolean check() {

        List<DocumentDebt> values = getClientDebts();

        // Null means checking is not needed; an empty list means no debts were found. Both let the
        // run continue.
        if (values == null || values.isEmpty()) {
            return true;
        }

        Activity activity = _fragment.getActivity();

        // The client id and a flag select the client-debt view, and the client's name is passed as
        // the subtitle.
        Intent intent = new Intent(activity, ClientDebtViewActivity.class);
        Bundle intentBundle = new Bundle();
        intentBundle.putInt("key_client_id", _person.id());
        intentBundle.putBoolean("key_is_client_debts", true);
        intent.putExtra("KEY_BUNDLE", intentBundle);
        intent.putExtra("KEY_SUBTITLE", _person.name());

        // The result comes back to the fragment's `onActivityResult` under request code 1009.
        _fragment.startActivityForResult(intent, 1009);
        return false;
    }

    @Nullable
    private List<DocumentDebt> getClientDebts() {
        boolean isCreditCheckingNeeded = false;
        if (_debtCheckingType > 0) {
            // Without a script, the document type alone decides, and a missing type means no
            // check.
            if (_script == null) {
                isCreditCheckingNeeded = _type == null ? false : _type.isDebtChecking();
            } else {
                // With a script, the first action whose document type needs debt checking is
                // enough, and the loop stops there.
                Iterator<ScriptAction> iterator = _script.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().documentType().isDebtChecking()) {
                        isCreditCheckingNeeded = true;
                        break;
                    }
                }
            }
        }
        // Debts are queried only when checking is needed.
        return !isCreditCheckingNeeded ? null : Debts.getDebtValue(_person);
    }
}
