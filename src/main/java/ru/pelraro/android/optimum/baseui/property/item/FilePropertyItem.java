/*
 * A row in its own layout that shows only the file name. Selecting it opens the stored path
 * through FileOpener, using the fragment's activity.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.utils.FileOpener;

public class FilePropertyItem extends PropertyItem {

	private String _path;
	private String _filename;

	public FilePropertyItem(int id, String name, String path, String filename) {
		super(id, name);

		_path = path;
		_filename = filename;
	}

	@Override
	public String getValue() {
		return _filename;
	}

	@Override
	public void action(Fragment fragment) {
		// No isEditable check: the file opens even for non-editable items.
		FileOpener.openFile(fragment.getActivity(), _path);
	}

	@Override
	public View getView(LayoutInflater inflater, View itemView) {
		View view = itemView;
		if (view == null) {
			view = inflater.inflate(R.layout.baseui_item_property_file, null);
		}
		
		TextView name = view.findViewById(android.R.id.text1);
		// Only the file name is shown; the path stays hidden.
		name.setText(getValue());
		
		return view;
	}

	@Override
	public boolean hasUniqueView() {
		return true;
	}
}
