/*
 * Shows a dialog listing .zip files in the external storage root, newest first, and hands the
 * tapped file's name to the database manager to load databases from it, then closes. Each row has
 * an info control that reads support.info from inside the archive into a toast, and a remove
 * control that deletes the file and reloads the list through getFilesList. Cancel just dismisses.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import androidx.fragment.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.sort.Sorters;

public class SupportZipChooserDialog extends DialogFragment {

	private ListView _listView;
	private CustomPagerAdapter _adapter;

	private static final int MENU_DELETE_FILE = 100;

	public static SupportZipChooserDialog getInstance(Bundle args) {
		SupportZipChooserDialog dialog = new SupportZipChooserDialog();
		dialog.setArguments(args);

		return dialog;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_support_zip_chooser, null);
		_listView = (ListView) view.findViewById(R.id.list);

		_adapter = new CustomPagerAdapter(getActivity(), getFilesList());
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the bare file name is passed, not a full path.
				Services.getDatabaseManager().loadDatabasesFromZip(_adapter.getItem(position).getName());
				dismiss();
			}
		});

		builder.setView(view);
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});

		return builder.create();
	}

	/**
	 * The delete result is not checked; the list is rebuilt from whatever files remain on storage.
	 */
	private void removeFile(String filename) {
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		file.delete();
		 _adapter.update(getFilesList());
	}

	private ArrayList<File> getFilesList() {
		ArrayList<File> list = new ArrayList<File>();

		File root = Environment.getExternalStorageDirectory();
		// listFiles returns null when the directory can't be read; the loop then sees no files.
		File[] files = root.listFiles();
		for (File f : files != null ? files : new File[0]) {
			if (f.isFile()) {
				String fname = f.getName();
				// Any name containing .zip counts, not only those ending with it.
				if (fname.contains(".zip")) {
					list.add(f);
				}
			}
		}

		// Later lastModified sorts first; equal times fall back to comparing names through Sorters
		// so the order stays stable.
		Collections.sort(list, new Comparator<File>() {

			@Override
			public int compare(File f1, File f2) {
				long t1 = f1.lastModified();
				long t2 = f2.lastModified();

				if (t1 == t2)
					return Sorters.compareStrings(f1.getName(), f2.getName());

				return t1 < t2 ? 1 : -1;
			}
		});

		return list;
	}

	/**
	 * Appends every line of the entry named exactly support.info, each preceded by a newline, so
	 * the text starts with a line break; any read error ends the scan, and nothing collected
	 * yields the no_data string.
	 */
	private String getFileInfo(String filename) {
		StringBuilder info = new StringBuilder();
		try {
			File file = new File(Environment.getExternalStorageDirectory(), filename);
			ZipInputStream zin = new ZipInputStream(new FileInputStream(file));
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.getName().equals("support.info")) {
					// Reading from zin stops at the end of the current entry, so only that entry's
					// lines are read.
					Scanner scan = new Scanner(zin);
					while (scan.hasNextLine()) {
						info.append("\n");
						info.append(scan.nextLine());
					}
				}
			}
			zin.close();
		} catch (Exception e) {
		}

		if (info.length() == 0)
			return getString(R.string.no_data);

		return info.toString();
	}
	
	/**
	 * update swaps in a rescanned list and redraws; getItem hands the File to the item click
	 * handler.
	 */
	private class CustomPagerAdapter extends BaseAdapter {
		private List<File> _files;
		private Context _ctx;

		public CustomPagerAdapter(Context ctx, List<File> files) {
			this._files = files;
			this._ctx = ctx;
		}

		public void update(List<File> files) {
			_files = files;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _files.size();
		}

		@Override
		public File getItem(int position) {
			return _files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(_ctx);
				view = inflater.inflate(R.layout.item_support_file, null);
			}

			TextView title = (TextView) view.findViewById(R.id.title);
			TextView info = (TextView) view.findViewById(R.id.info);
			ImageView remove = (ImageView) view.findViewById(R.id.remove);

			// Listeners are set on every bind so a recycled row acts on the file it now shows, not
			// the one it showed before.
			final String filename = _files.get(position).getName();
			title.setText(filename);
			info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String info = getFileInfo(filename);
					Toaster.showExtendedToast(getActivity(), filename, info);
				}
			});

			remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeFile(filename);
				}
			});

			return view;
		}
	}
}
