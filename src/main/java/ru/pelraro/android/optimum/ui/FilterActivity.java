/*
 * Shows the filter settings as a property list backed by a FilterDataController, and passes row
 * taps and a clear-all button to that controller. Editor dialogs come from the controller, used as
 * an IEditorProvider, by id. Each created dialog is mapped back to its id, so that on dismiss
 * removeDialog drops the cached instance and the next request builds a fresh one. When the
 * controller needs an explicit apply, an apply button saves the filters and leaves the screen.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashMap;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.common.IEditorProvider;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.FilterDataController;
import ru.pelraro.android.optimum.ui.listitems.PropertyListAdapter;

public class FilterActivity extends OptimumActivity implements DialogInterface.OnDismissListener {
	/**
	 * Maps each dialog built in onCreateDialog to the id it was created for, so onDismiss can
	 * recover the id from the dialog alone.
	 */
	private HashMap<Dialog, Integer> _ids = new HashMap<Dialog, Integer> ();
	private FilterDataController dc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_activity);
		
		createActivityCaption(getString(R.string.filter_header), 0, 0);
		
		dc = (FilterDataController) getDataController();
		
		PropertyListAdapter adapter = new PropertyListAdapter(this, dc);
		setListAdapter(adapter);
		
		Button btnClearFilters = (Button) findViewById(R.id.btn_del_all_filter);
		
		btnClearFilters.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dc.setDefaultFilter();							
			}
		});

		Button btnApply = (Button) findViewById(R.id.btn_apply_filter);
		// The apply button is made visible and wired only when the controller asks for explicit
		// apply; otherwise the layout's own visibility stands.
		if (dc.isExplicitApply()){
			btnApply.setVisibility(View.VISIBLE);
			btnApply.setOnClickListener(_listener);	
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position goes straight to the controller, which decides what a tap on that row
		// does.
		dc.handleFilterSelect(position);							
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {	
		// A null result means the controller has no editor for this id; nothing is recorded and
		// null is returned to the framework.
		Dialog dialog = ((IEditorProvider) getDataController()).getEditor(this, id);
		if (dialog != null){
			_ids.put(dialog, id);
			dialog.setOnDismissListener(this);
		}
		
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {	
		// remove both looks up and clears the entry, so dismissed dialogs are not kept in the map;
		// an unknown dialog yields null and is ignored.
		Integer id = _ids.remove(dialog);
		if (id != null)
			removeDialog(id);		
	}
	
	@Override
	public void notifyDataChanged() {
	}
	
	private android.view.View.OnClickListener _listener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clearing the listener first keeps a second tap, made while the activity is closing,
			// from saving again.
			v.setOnClickListener(null);
			dc.filtersSave();
			onBackPressed();
		}
	};
}
