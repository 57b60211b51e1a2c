/*
 * Edits the properties of one document item as a list, with the DocumentItemEditDataController
 * supplying the rows, the caption, an editor dialog for each row and change tracking. A click on a
 * row the controller accepts opens a dialog whose id is the row id, and onCreateDialog gets that
 * dialog from the controller. On BACK with pending changes, a confirmation either commits the
 * changes and leaves, or leaves without committing.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.DocumentItemEditDataController;
import ru.pelraro.android.optimum.ui.listitems.PropertyListAdapter;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class DocumentItemEditActivity extends OptimumActivity {
	
	/**
	 * This dialog id is checked before every other id, so a row id equal to it would open the save
	 * prompt instead of that row's editor.
	 */
	private static final int MSG_SAVE = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_properties);

		DocumentItemEditDataController dc =
			(DocumentItemEditDataController)getDataController();
		setListAdapter(new PropertyListAdapter(this, dc));		
    	createActivityCaption(dc.caption(), 0, 0);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		DocumentItemEditDataController dc =
			(DocumentItemEditDataController)getDataController();
		// The row id serves both as the controller's item key and as the dialog id; casting it to
		// int drops the high bits of a long.
		if (dc.handleListItemClick((int)id)) {
			makeDialog((int)id);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		final DocumentItemEditDataController dc =
			(DocumentItemEditDataController)getDataController();		
		
		if (id == MSG_SAVE) {
			ISimpleCallback yes = new ISimpleCallback() {
				public void callback() {
					dc.commitChanges();
					// The superclass method is called directly to bypass this class's
					// onBackPressed, which would see hasChanges again and, after a "no", reopen
					// this same prompt.
					DocumentItemEditActivity.super.onBackPressed();
				}
			};
			
			ISimpleCallback no = new ISimpleCallback() {
				public void callback() {
					DocumentItemEditActivity.super.onBackPressed();
				}
			};
			
			dialog = Dialogs.createConfirmDialog(this,
					getString(R.string.qst_save_changes), yes, no);
		}
		else {
			// Every id other than MSG_SAVE is treated as a row id, and the editor dialog is built
			// by the controller.
			dialog = dc.getEditor(this, id);
		}
		
		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		DocumentItemEditDataController dc =
			(DocumentItemEditDataController)getDataController();
		if (dc.hasChanges())
			makeDialog(MSG_SAVE);
		else
			super.onBackPressed();
	}
	
}
