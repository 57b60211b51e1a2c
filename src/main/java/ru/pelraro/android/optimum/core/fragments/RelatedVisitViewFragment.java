/*
 * Displays a report for a related visit and lets the user rate it. When the activity is created,
 * the report id and date from the arguments are used to build the Visit. The set-rate menu item
 * opens a rating dialog prefilled with the visit's comment and grade. The dialog's result comes
 * back through onActivityResult, where the visit is updated and the hosting activity is closed.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.saver.RelatedVisitRateDialogFragment;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;

public class RelatedVisitViewFragment extends ReportViewFragment {
    public static final int DIALOG_SET_RELATED_VISIT_RATE = 101;
    
    private Visit _visit;
    
	public static ProgressFragment getInstance(Bundle args) {
		RelatedVisitViewFragment fragment = new RelatedVisitViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle requestArgs = getArguments();
		
		int reportFid = requestArgs.getInt("report_fid", -1);
		long date = requestArgs.getLong("report_date", -1);
		// A missing date arrives as -1; it and any other non-positive value fall back to the
		// current time.
		Date reportDate = date > 0 ? new Date(date) : new Date();
		
    	int agentId = Persons.getAgentId();
		// _visit is built here, so the rating dialog can only be opened after onActivityCreated.
		_visit = Routes.makeVisitFor(agentId, reportFid, reportDate);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_related_visit_view, menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == R.id.set_rate) {
            showCorrectnessDialog();
            return true;
	    } 
	    
	    return super.onOptionsItemSelected(item);
	} 

	public void showCorrectnessDialog() {
		Bundle dialogArgs = new Bundle();
		dialogArgs.putString("comment", _visit.getComment());
		dialogArgs.putInt("rate_attrvalue_id", Routes.getVisitGrade(_visit));
		
        RelatedVisitRateDialogFragment dlg = RelatedVisitRateDialogFragment.getInstance(dialogArgs);
        // Setting this fragment as target with the request code delivers the dialog's result to
        // onActivityResult below.
        dlg.setTargetFragment(this, DIALOG_SET_RELATED_VISIT_RATE);
        dlg.show(getFragmentManager(), "RelatedVisitRateDialogFragment");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DIALOG_SET_RELATED_VISIT_RATE && resultCode == Activity.RESULT_OK){
			Bundle result = data.getBundleExtra("KEY_BUNDLE");
			// Missing values default to an empty comment and a grade id of -1, which is passed on
			// unchanged.
			String comment = result.getString("comment", "");
			int attrValueId = result.getInt("rate_attrvalue_id", -1);
			
			if (comment == null) comment = ""; 
			_visit.setComment(comment);
			Routes.setVisitGrade(_visit, attrValueId);
			Routes.updateVisit(_visit);
			
			// After a successful save the hosting activity closes; the super call below still runs
			// for every result.
			getActivity().finish();			
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
}
