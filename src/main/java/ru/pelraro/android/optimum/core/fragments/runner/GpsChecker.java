/*
 * Stops a document from starting when GPS coordinates still have to be saved for this person's
 * first action today, and asks the user through a dialog instead. This applies only to
 * visit-related document types. When the check fires, check() shows a two-button confirm dialog
 * (request 1002) if TempCoords can save GPS now, or a one-button notice (request 1003) if it
 * cannot, and returns false. Whether saving is needed comes from isFirst(), which looks up today's
 * visit through Routes, combined with TempCoords' setting for this person.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.TempCoords;
import ru.pelraro.android.optimum.logic.Visit;

public class GpsChecker implements DocumentRunnerFragment.IChecker {

    private Person _person;
    private DocumentType _type;

    Fragment _fragment;

	public GpsChecker(Fragment fragment, Person person, DocumentType type){
		_person = person;
		_type = type;
		_fragment = fragment;
	}

	@Override
	public boolean check() {
		// A null type leaves nothing to check, so the run goes ahead.
		if (_type == null) {
			return true;
		}
		
		if (gpsEnabled() && _type.isVisitRelated()) {
			String msg;
			Bundle b;
			if (TempCoords.isGPSSavingAvailable()) {
				msg = String.format(
								_fragment.getString(R.string.msg_confirm_save_temp_gps),
								_person.name());
				b = new Bundle();
				b.putString("message", msg);
				DialogsFragment.twoButtonDialog(_fragment, 
						1002, b);
			} else {
				msg = String.format(
						_fragment.getString(R.string.cannot_determine_gps_coords),
						_person.name());
				b = new Bundle();
				b.putString("message", msg);
				DialogsFragment.oneButtonDialog(_fragment,
						1003, b);
			}
			// Both dialog branches block the run, and the request codes 1002 and 1003 tell the two
			// cases apart.
			return false;
		}
		return true;
	}

	private boolean gpsEnabled() {
		// isFirst() runs first, so the TempCoords setting is read only when there is no effective
		// visit today.
		return (isFirst() && TempCoords.isGPSSavingEnabledForFirstAction(_person));
	}

	private boolean isFirst() {
		// ищем первый визит, если не нашли то надо сохранить координаты.
		Visit visit = Routes.visitFor(Persons.getAgent(),
                _person, DateUtils.nowDate());
		// A visit that exists but has isEffective() false still counts as the first action, and
		// returns true just as a missing visit does.
		return visit == null ? true: !visit.isEffective();
	}

}
