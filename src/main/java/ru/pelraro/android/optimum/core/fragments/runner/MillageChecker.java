/*
 * Blocks a document run so the user can enter a starting mileage. This happens when the agent's
 * settings require mileage input and today's visit for the person has no mileage recorded. In that
 * case check() shows a double edit dialog (request 1006) titled with the mileage-start string and
 * returns false; otherwise it returns true.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class MillageChecker implements DocumentRunnerFragment.IChecker {
    private Person _person;

    Fragment _fragment;

    public MillageChecker(Fragment fragment, Person person) {
        _person = person;
        _fragment = fragment;
    }

    @Override
    public boolean check() {
        if (isMileageNeeded()) {
            Bundle args = new Bundle();
            args.putInt("title_resid", R.string.mileage_start);
            DialogsFragment.doubleEditDialog(_fragment,1006, args);
            return false;
        }
        return true;
    }

    private boolean isMileageNeeded(){
        // agent attribute 173: mileage edit control, value 2 means mileage input is required
        final int mileageEditControl = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MUST_INPUT_KM);

        // Only the value 2 turns the check on, and because of short-circuit evaluation the visit
        // lookup is skipped for any other value.
        return mileageEditControl == 2 &&
                isVisitRelatedCheck();
    }


    private boolean isVisitRelatedCheck() {
        // The flag is inverted on return. It becomes false when there is no visit or the mileage
        // is 0, so the method returns true, meaning mileage is still needed, in exactly those
        // cases. For example, a visit with mileage 0 gives isCheckCorrect false and a return of
        // true.
        boolean isCheckCorrect = true;

        Visit visit = Routes.visitFor(Persons.getAgent(), _person, DateUtils.now());
        if (visit == null || visit.getMileage() == 0){
            isCheckCorrect = false;
        }

        return !isCheckCorrect;
    }
}
