/*
 * Shows the properties of a legal person as a list. When the controller allows editing, the user
 * can change certain text fields in a string editor dialog. A tap on one of those rows first tells
 * the controller which field is being edited and then opens the dialog, whose editor the
 * controller builds for that field.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.JurPersonInfoDataController;
import ru.pelraro.android.optimum.ui.data.PersonStaticItems;
import ru.pelraro.android.optimum.ui.listitems.PropertyListAdapter;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class JurPersonInfoActivity extends OptimumActivity 
implements PersonStaticItems {
	private final static int DIALOG_FIELD_EDITOR = 1;
	private JurPersonInfoDataController dc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_list_activity);
		createActivityCaption(
				getString(R.string.client_jur_info_activity_header), 0, 0);
		
		dc = (JurPersonInfoDataController)getDataController();

		setListAdapter(new PropertyListAdapter(this, dc));
	}

	@Override
	public void notifyDataChanged() {
	}
	
	@Override
	public PropertyListAdapter getListAdapter() {
		return (PropertyListAdapter) super.getListAdapter();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// When editing is off, every row falls through to the base click handling; when it is on,
		// rows outside the listed ids still do.
		if (dc.isEditable()) {
			PropertyListAdapter adapter = getListAdapter();
			SimpleItem item = (SimpleItem)adapter.getItem(position);
			
			// Editable text fields
			switch (item.id()) {
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				// In read-only mode, taps on these rows do nothing, not even the base handling.
				if (!dc.isReadOnly()) {
					dc.beginEditingItem(item.id());
					makeDialog(DIALOG_FIELD_EDITOR);
				}
				break;
			default:
				super.onListItemClick(l, v, position, id);
			}
		} else {
			super.onListItemClick(l, v, position, id);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_FIELD_EDITOR:
			// Depends on beginEditingItem having run first, as the click handler does before
			// showing the dialog.
			result = Dialogs.createStringEditor(this, dc.createItemEditor());
			break;
		default:
			result = super.onCreateDialog(id);
		}

		return result;
	}	
	
	
}
