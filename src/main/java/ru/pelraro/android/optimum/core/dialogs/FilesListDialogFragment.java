/*
 * Shows a list of file paths passed under DialogParam.STRING_ARRAY_LIST, one row per path with its
 * file name and a delete button. Tapping a row opens that file through FileOpener and reports with
 * RESULT_OK. The delete button removes the path from the list unless READ_ONLY is set. OK, Cancel
 * and cancelling the dialog all send the current list to the target fragment under
 * DialogParam.STRING_ARRAY, with RESULT_OK or RESULT_CANCELED, so removals reach the caller either
 * way.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.FileOpener;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment.DialogParam;

/**
 * Диалог вывода списка.
 * Использовать через DialogsFragment
 */
public class FilesListDialogFragment extends DialogFragment {

	/**
	 * Defaults to editable. READ_ONLY set to true hides the delete buttons in getView and makes
	 * their click listener return at once.
	 */
	private boolean _readOnly = false;
    /**
     * Создание фрагмента
     */
	public static FilesListDialogFragment newInstance(Bundle resultValues) {
		FilesListDialogFragment dia = new FilesListDialogFragment();
		Bundle args = resultValues;
		dia.setArguments(args);
		return dia;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();

        // Saved state is merged into the arguments Bundle, so its keys override the caller's
        // values before parseArguments reads them.
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }

        // This must run before the adapter is built, because the adapter's getCount and getItem
        // read _list.
        parseArguments(bundle);

        _adapter = new FilesAdapter(getContext());
	    
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity());

		builder.setTitle(_title);

        builder.setAdapter(_adapter, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The value of which is the row position, and that is also the index into _list
            	// because getItem and getItemId use the position directly.
            	FileOpener.openFile(getContext(), _list.get(which));
            	// The dialog closes after a row tap, so the current list is sent back here.
            	sendResult(Activity.RESULT_OK);
            }
        });

		// 2 buttons
		builder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sendResult(Activity.RESULT_OK);

                        dialog.dismiss();
					}
				});
		// AlertDialog dismisses itself after this handler. A button press does not go through
		// onCancel, so RESULT_CANCELED is sent once.
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                        sendResult(Activity.RESULT_CANCELED);
					}
				});

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// отмена получении результата, если диалог закрыт не нажатием кнопок
	@Override
	public void onCancel(DialogInterface dialog) {
        // The list still travels with the result, including any removals made before cancelling.
        sendResult(Activity.RESULT_CANCELED);
	}
	
	private void parseArguments(Bundle args) {
		// A title resource id takes precedence over a literal title. With neither key present,
		// _title stays null.
		if (args.containsKey(DialogParam.TITLE_RESID)) {
			_title = getString(args.getInt(DialogParam.TITLE_RESID));
		}
		else if (args.containsKey(DialogParam.TITLE)) {
			_title = args.getString(DialogParam.TITLE);
		}
		
		if (args.containsKey(DialogParam.STRING_ARRAY_LIST)){
			_list = args.getStringArrayList(DialogParam.STRING_ARRAY_LIST);
		}

		// The field's current value is the default, so a missing READ_ONLY key leaves the dialog
		// editable.
		_readOnly = args.getBoolean(DialogParam.READ_ONLY, _readOnly);
	}

	private void sendResult(int code) {
        Fragment target = getTargetFragment();
        if (target == null){
            return;
        }

		Intent i = new Intent();
        // The result is the arguments Bundle itself. The caller therefore gets back all its own
        // keys plus STRING_ARRAY holding the current _list.
        Bundle value = getArguments();
        value.remove(DialogParam.STRING_ARRAY);
	    value.putStringArrayList(DialogParam.STRING_ARRAY, _list);
		i.putExtra("KEY_BUNDLE", value);
        target.onActivityResult(getTargetRequestCode(), code, i);
	}

	private String _title;
	private ArrayList<String> _list;

	private FilesAdapter _adapter;

    private class FilesAdapter extends BaseAdapter {

        class ViewHolder {
            ImageButton icon;
            TextView title;
        }

        private LayoutInflater _inflater;
        private android.view.View.OnClickListener _click;
        private ViewHolder holder;

        public FilesAdapter(Context context) {
            _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A single listener is shared by every row. The row's path is read from the button's
            // tag set in getView, not from a captured position.
            _click = new View.OnClickListener() {
				public void onClick(View button) {
					if(_readOnly){
						return;
					}
                    String fileName = (String) button.getTag();

                    // Removal is by value, so with duplicate paths only the first equal entry
                    // goes; notifyDataSetChanged then redraws the rows.
                    _list.remove(fileName);
                    notifyDataSetChanged();
                }
            };
        }

        public int getCount() {
            return _list.size();
        }

        public String getItem(int position) {
            return _list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row view is first inflated.
			if (convertView == null) {
                convertView = _inflater.inflate(R.layout.item_files_list, null);

				holder = new ViewHolder();
                holder.icon = (ImageButton) convertView.findViewById(R.id.image_file_delete);

				holder.title = (TextView) convertView.findViewById(R.id.text_file_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

            String fileName = getItem(position);

			holder.title.setText(getFileName(fileName));
            holder.icon.setTag(fileName);
			// Visibility is set in both branches because a recycled view keeps whatever state it
			// had before.
			if(_readOnly){
				holder.icon.setVisibility(View.GONE);
			}else{
				holder.icon.setVisibility(View.VISIBLE);
			}

            holder.icon.setOnClickListener(_click);
            return convertView;
		}
		/**
		 * Keeps the text after the last slash, so "/sdcard/docs/a.pdf" gives "a.pdf". For a path
		 * with no slash, -1 + 1 = 0 and the path is shown whole.
		 */
		private String getFileName(String fullName) {
			return
					fullName.substring(fullName.lastIndexOf("/") + 1);
		}

    }

}
