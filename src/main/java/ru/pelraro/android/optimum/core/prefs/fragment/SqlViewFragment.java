/*
 * Lets the user run SQL against one of three app databases and shows the result as a scrollable
 * grid. A menu choice sets _dbType, which getDB turns into a database handle; each switch clears
 * the editor and lists that database's tables. runQuery hands the cursor to TableAdapter, where
 * row 0 holds column names and later rows hold cursor rows; cells widen a per-column maximum, and
 * a main-thread handler re-lays out the list when a maximum grows. Query text is saved to or
 * loaded from .sql files through dialog results in onActivityResult, and a popup fills the editor
 * from fixed templates.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.filter.OnRightDrawableTouchListener;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.prefs.SqlViewActivity;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class SqlViewFragment extends Fragment {
	
	public static Fragment getInstance() {
		return new SqlViewFragment();
	}

	private static final String TAG = "SqlViewFragment";

	/**
	 * Lists user tables alphabetically, leaving out android_metadata; it runs on every database
	 * switch and is also the first template.
	 */
	private static final String TABLES_LIST = "SELECT name as Tables FROM sqlite_master WHERE type='table' and name <> 'android_metadata' order by Tables";
	private static final String KEY_LOADED_FILENAME = "loaded_filename";
	private static final String KEY_DB_TYPE = "db_type";

	
	private static final String SQL_FOLDER = "OptimumSql";
	private static final String SQL_EXT = ".sql";
	
	
	/**
	 * Request codes passed to DialogsFragment and matched in onActivityResult to tell the save
	 * dialog's result from the load dialog's.
	 */
	private static final int DIALOG_LOAD = 100;
	private static final int DIALOG_SAVE = 101;

	
	private EditText _editRequest;
	private ListView _list;
	private HorizontalScrollView _horizontal;

	private TableAdapter _adapter;

	private Handler _handler;
	/**
	 * -1 means no database chosen yet; onActivityCreated picks Optimum only in that case, so a
	 * retained instance keeps the user's choice across recreation.
	 */
	private int _dbType = -1;
	/**
	 * Base name without .sql of the last loaded file; it is the default text of the save dialog
	 * and survives in saved state.
	 */
	private String _loadedFilename;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sql_view, container, false);

		// Retaining the instance keeps _adapter, its cursor and _dbType across configuration
		// changes, while the views below are looked up again each time.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		_editRequest = (EditText)view.findViewById(R.id.sqlRequest);
		_horizontal = (HorizontalScrollView)view.findViewById(R.id.horizontal);
		_list = (ListView)view.findViewById(android.R.id.list);

		// Tapping the editor's right drawable clears both the query and any error shown on it.
		_editRequest.setOnTouchListener(new OnRightDrawableTouchListener(_editRequest) {
			@Override
			public boolean onDrawableTouch(View v, MotionEvent event) {
				_editRequest.setText("");
				_editRequest.setError(null);
				return true;
			}
		});
		
		// Popup item ids are indexes into this list, so its order decides which template each item
		// fills in.
		_templates = getTemplates();
		view.findViewById(R.id.templates).setOnClickListener(_showTemplatesPopup);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter survives with the retained instance and is made only once, but it must be
		// bound again to each newly inflated list.
		if (_adapter == null) {
			_adapter = new TableAdapter(getActivity());
		}

		_list.setAdapter(_adapter);

		if (_dbType < 0) {
			setCurrentDatabase(SpinnerItems.Optimum);
		}

		if (savedInstanceState != null)
			_loadedFilename = savedInstanceState.getString(KEY_LOADED_FILENAME);

		// Any message makes the list relayout and rebind its rows, so rows bound before a column
		// grew pick up the larger width kept in the adapter.
		_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				_list.requestLayout();
				_list.invalidateViews();

				return true;
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_sql_view, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.execute) {
			executeQuery();
			return true;
		} else if (id == R.id.save) {
            // Saving needs non-empty text; the dialog is prefilled with _loadedFilename, which is
            // null until a file has been loaded.
            if (_editRequest.getText().length() > 0) {
                Bundle arg = new Bundle();
                arg.putInt("title_resid", R.string.save_as);
                arg.putString("string_value", _loadedFilename);
                DialogsFragment.stringEditDialog(this, DIALOG_SAVE, arg);
            } else {
                hideKeyboard();
                Toaster.showShortToast(getActivity(), R.string.msg_empty_request);
            }
			return true;
		} else if (id == R.id.load) {
			Bundle arg = new Bundle();
			arg.putInt("title_resid", R.string.choose_file);
			// The name list travels in the dialog arguments and comes back in the result bundle,
			// where the DIALOG_LOAD branch picks the chosen name by position.
			arg.putSerializable("string_list", getSqlFiles());
			DialogsFragment.singleChoiceDialog(SqlViewFragment.this, DIALOG_LOAD, arg);

			return true;
		} else if (id == R.id.idm_database_optimum) {
			setCurrentDatabase(SpinnerItems.Optimum);
			return true;
		} else if (id == R.id.idm_database_gps) {
			setCurrentDatabase(SpinnerItems.Gps);
			return true;
		} else if (id == R.id.idm_database_sync) {
			setCurrentDatabase(SpinnerItems.Sync);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The cast needs the host to be SqlViewActivity. Passing null to setCursor closes the old
	 * cursor before the table list of the new database is queried.
	 */
	private void setCurrentDatabase(SpinnerItems sp) {
		_dbType = sp.type;

		((SqlViewActivity) getActivity()).getSupportActionBar().setSubtitle(getString(R.string.sql_suptitle, sp.name));

		_editRequest.setText("");
		_adapter.setCursor(null);
		_adapter.notifyDataSetChanged();

		runQuery(TABLES_LIST);
	}

	/**
	 * A SQLiteException from runQuery is shown as the editor's error and skips hideKeyboard, so
	 * the keyboard stays open for correcting the query.
	 */
	private void executeQuery() {
		try {
			if (_editRequest.getText().length() > 0) {
				runQuery(_editRequest.getText().toString());
				_editRequest.setError(null);
			} else
				Toaster.showShortToast(getActivity(), R.string.msg_empty_request);

			hideKeyboard();
		} catch (SQLiteException e) {
			_editRequest.setError(e.getLocalizedMessage());
		}
	}

	/**
	 * The new cursor replaces and closes the previous one; scrolling back to the top-left keeps a
	 * fresh result from opening at the old offset.
	 */
	private void runQuery(String text) {
		Cursor cursor = DbHelper.query(getDB(), text);

		_adapter.setCursor(cursor);
		_adapter.notifyDataSetChanged();

		_horizontal.scrollTo(0, 0);
		_list.setSelection(0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			
				// The suffix is added only when the name lacks .sql anywhere: "report" becomes
				// "report.sql", while "a.sql.bak" stays as typed. An existing file is overwritten,
				// and the text is encoded in the default charset, as on load.
				case DIALOG_SAVE: {
					Bundle d = data.getBundleExtra("KEY_BUNDLE");
					String fName = d.getString("string_value");
					if (!fName.contains(SQL_EXT))
						fName += SQL_EXT;

					File saveFile = new File(PathManager.getSqlRequestsPath(), fName);
					BufferedOutputStream o = null;
					byte[] bytes = _editRequest.getText().toString().getBytes(Charset.defaultCharset());
					try {
						o = new BufferedOutputStream(new FileOutputStream(saveFile.getPath(), false));
						o.write(bytes, 0, bytes.length);
						o.close();
						o = null;

						Toaster.showLongToast(getActivity(), R.string.msg_saved);
					} catch (FileNotFoundException e) {
						Toaster.showLongToast(getActivity(), e.getLocalizedMessage());
					} catch (IOException e) {
						Toaster.showLongToast(getActivity(), e.getLocalizedMessage());
					} finally {
						// Releases the stream only when writing failed before it was closed above.
						if (o != null) {
							try {
								o.flush();
								o.close();
							} catch (IOException e) {}
						}
					}
				}
				return;
					
				// The file is read through FileUtils, which fills message when it returns no
				// bytes; an empty file therefore also ends in a toast instead of loading.
				case DIALOG_LOAD: {
					Bundle b = data.getBundleExtra("KEY_BUNDLE");
					final String fName = ((ArrayList<String>)b.getSerializable("string_list"))
							.get(b.getInt("selected_position"));

					File file = new File(PathManager.getSqlRequestsPath(), fName);
					StringBuilder message = new StringBuilder();
					byte[] bytes = FileUtils.readFile(file.getPath(), message);

					if (bytes.length > 0) {
						_editRequest.setText(new String(bytes, Charset.defaultCharset()));
						_editRequest.setError(null);
						// Strips the extension for the save dialog, e.g. "report.sql" gives
						// "report"; getSqlFiles offers only names containing .sql, so lastIndexOf
						// finds it.
						_loadedFilename = fName.substring(0, fName.lastIndexOf(SQL_EXT));
						// A loaded query runs at once, with errors shown on the editor as for a
						// manual run.
						executeQuery();
					} else
						Toaster.showLongToast(getActivity(), message);
					return;

				}
			}
		}

		// Cancelled dialogs and unknown request codes reach the superclass; handled results return
		// before this line.
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		
		out.putString(KEY_LOADED_FILENAME, _loadedFilename);
	}
	
	/**
	 * Accepts names containing .sql anywhere, not only at the end; a missing or unreadable folder
	 * gives an empty list because listFiles returns null.
	 */
	private ArrayList<String> getSqlFiles() {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = new File(PathManager.getSqlRequestsPath()).listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isFile()) {
					String fname = f.getName();
					if (fname.contains(SQL_EXT)) {
						list.add(fname);
					}
				}
			}
		return list;
	}
	
	@SuppressWarnings("deprecation")
	private SQLiteDatabase getDB() {
		// Maps _dbType to a handle; a type matching no SpinnerItems value yields null.
		if (_dbType == SpinnerItems.Optimum.type)
			return Services.getDbMaintainer().getWritableDatabase();
		else if (_dbType == SpinnerItems.Gps.type)
			return Services.getGPSDatabaseWrapper().db();
		else if (_dbType == SpinnerItems.Sync.type)
			return Services.getSyncDbMaintainer().getWritableDatabase();
		
		return null;
	}
	
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_editRequest.getWindowToken(), 0);
	}
	
	/**
	 * Row 0 is the header of column names and row n is cursor row n-1, so the count is cursor rows
	 * plus one; without a cursor the list is empty.
	 */
	private class TableAdapter extends BaseAdapter {
		private Context _context;
		private LayoutInflater _inflater;
		private Cursor _cursor;

		/**
		 * Widest cell seen per column in pixels for the current cursor; a new cursor gets a fresh
		 * all-zero array, and entries only grow.
		 */
		private int [] _columnWidths;

		public TableAdapter(Context context) {
			_context = context;
			_inflater = LayoutInflater.from(_context);
		}
		
		public void setCursor(Cursor cursor) {
            if (_cursor != null)
            	_cursor.close();

            _cursor = cursor;
            _columnWidths = _cursor == null ? null : new int [_cursor.getColumnCount()];
		}

		@Override
		public int getCount() {
			return _cursor == null ? 0 : _cursor.getCount() + 1;
		}

		@Override
		public String[] getItem(int position) {
			if (position == 0)
				return _cursor.getColumnNames();
			
			int columnsCount = _cursor.getColumnCount();
			String[] row = new String[columnsCount];
			
			if (_cursor.moveToPosition(position - 1)) {
				for (int i = 0; i < columnsCount; i++) {
					row[i] = _cursor.getString(i);
				}
			} else {
				// When the move fails the row keeps all-null cells.
				Logger.error(TAG, "Cursor is out of limits.");
			}
			
			return row;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int columnsCount = _cursor.getColumnCount();

			LinearLayout row = null;

			if (convertView == null)
				row = createRow(_context);
			else
				row = ((LinearLayout)convertView);
			
			// A recycled row may come from an earlier result with another column count, so its
			// cells are rebuilt only when the counts differ.
			if (columnsCount != row.getChildCount()) {
				row.removeAllViews();
				for (int i = 0; i < columnsCount; i++)
					row.addView(_inflater.inflate(R.layout.item_sql_table, row, false));	
			}
			
			if (position == 0)
				row.setBackgroundColor(getResources().getColor(R.color.blue_light));
			else
				row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			
			
			String[] data = getItem(position);
			boolean needWidthUpdate = false ;
			
			for (int i = 0; i < columnsCount; i++) {
				final TextView c = (TextView)row.getChildAt(i);
		
				c.setText(data[i]);
				c.setTextColor(getResources().getColor(R.color.blue));
				
				c.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);

				//Measure view to obtain width value
				c.measure(0, 0);
				
				// Padding is added to the measured width to get the space the cell needs.
				int width = c.getMeasuredWidth() + c.getPaddingLeft() + c.getPaddingRight();

				// A wider cell raises the column maximum and keeps its own width; narrower cells
				// take the maximum so columns line up. E.g. widths 80 then 120: the second sets
				// 120, and the relayout rebinds the first at 120.
				if (width > _columnWidths[i]) {
					needWidthUpdate = true;
					_columnWidths[i] = width;
				} else {
					ViewGroup.LayoutParams params = c.getLayoutParams();
					params.width = _columnWidths[i] ;
					c.setLayoutParams(params);
				}
				
				// Long-pressing a cell, header included, inserts its text into the query;
				// returning false leaves the event unconsumed.
				c.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						insertTextToRequest( ((TextView)v).getText().toString());
						return false;
					}
				});
			}
			
			
			// Checking hasMessages merges all widenings found in one pass into a single relayout.
			if (needWidthUpdate && !_handler.hasMessages(0))
				_handler.sendEmptyMessage(0);
 
			return row;
		}
		
	}
	
	/**
	 * Dividers at the start, between cells and at the end draw the vertical grid lines of each
	 * row.
	 */
	private LinearLayout createRow(Context context) {
		LinearLayout row = new LinearLayout(context);

		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.setDividerDrawable(getResources().getDrawable(R.drawable.divider_horizontal));
		row.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE
                | LinearLayout.SHOW_DIVIDER_END);

		return row;
	}
	
	/**
	 * type is the value kept in _dbType and matched in getDB; name is shown in the action bar
	 * subtitle.
	 */
	enum SpinnerItems {
		Optimum(0, "Optimum"),
		Gps(1, "GPS"),
		Sync(2, "Sync");
		
		public final int type;
		public final String name;
		
		SpinnerItems(int type, String name) {
			this.type = type;
			this.name = name;
		}
		
		
		/**
		 * A type matching no value falls back to Optimum.
		 */
		public static SpinnerItems get(int type) {
			for (SpinnerItems v : SpinnerItems.values()) {
				if (v.type == type)
					return v;
			}
			
			return Optimum;
		}
	}
	
	
	/**
	 * Inserts at the selection start; a selected range is not replaced, the text goes in before
	 * it.
	 */
	private void insertTextToRequest(String text) {
		int pos = _editRequest.getSelectionStart();
		Editable s = _editRequest.getText();
		s.insert(pos, text);
	}


	private ArrayList<Pair<String, String>> _templates;
	
	/**
	 * first is the popup label and second the SQL; the last template reads the attributes of the
	 * face whose id is stored as the AgentID option.
	 */
	private ArrayList<Pair<String, String>> getTemplates() {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		list.add(new Pair<String, String>("tables list", TABLES_LIST));
		list.add(new Pair<String, String>("db version", "pragma user_version"));
		list.add(new Pair<String, String>("select * ", "select * from "));
		list.add(new Pair<String, String>("Agent's attrs", "select a.AttrID, fa.AttrValueId, fa.attrtext, a.AttrName from DS_FacesAttributes fa left join ds_attributes a on fa.AttrID = a.AttrId where fid = (SELECT Value FROM D_Options where Name == \"AgentID\")"));
		return list;
	}
	
	private View.OnClickListener _showTemplatesPopup = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PopupMenu popup = new PopupMenu(getActivity(), v);

			for (int i = 0; i < _templates.size(); i++)
				popup.getMenu().add(0, i, i, _templates.get(i).first);
			
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The item id is the list index set when the popup was filled.
					Pair<String, String> t = _templates.get(item.getItemId());

					if (t != null) {
						_editRequest.setText(t.second);
						_editRequest.setError(null);
						// Putting the caret at the end lets a partial template such as "select *
						// from " be completed by typing.
						_editRequest.setSelection(t.second.length());
					}
					return true;
				}
			});

			popup.show();
		}
	};
}
