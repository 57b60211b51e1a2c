/*
 * Shows the registered databases as a two-row list and lets the user add a database, open one's
 * settings, or use a long-press menu to delete one or make it active. The activity is its own list
 * data source: init rebuilds _items from DatabaseController, and every change is followed by init
 * and notifyListChanged. The long-pressed database ID sits in a static field that dialog callbacks
 * read when they run. A binding to the synchronization service is used to refuse the menu while a
 * sync is running.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.SelectDialogItem;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.gps.db.GPSDatabaseWrapper;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.ui.common.CommonListActivity;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.listitems.TwoRowItemListAdapter;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

/**
 * Lists the registered databases
 */
public class DatabaseListActivity extends CommonListActivity implements View.OnClickListener, IDataSource {

	/**
     * Dialog identifier
     */
    private static final int DIALOG_SET_CURRENT_DATABASE = 0;
    /**
     * Dialog identifier
     */
    private static final int DIALOG_DELETE_DATABASE = DIALOG_SET_CURRENT_DATABASE + 1;
    /**
     * Dialog identifier
     */
	private static final int DIALOG_DATABASE_MENU = DIALOG_DELETE_DATABASE + 1;
    
    /**
     * Menu item identifier
     */
    private static final int MENU_DATABASE_ACTION_ITEM_DELETE_DATABASE = 0;
    /**
     * Menu item identifier
     */
    private static final int MENU_DATABASE_ACTION_ITEM_SET_CURRENT_DATABASE = MENU_DATABASE_ACTION_ITEM_DELETE_DATABASE + 1;

    /**
     * Static, so the selection outlives activity recreation; dialogs and their callbacks act on
     * whatever ID is stored here when they run.
     */
    private static int _selectedID = 0;
	
    private Button _btnAdd;
    /**
     * Set by _connection once the service binds and cleared on disconnect; it is null whenever no
     * connection exists.
     */
    private SynchronizationService.SynchronizationBinder _binder = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.database_list_activity);
        createActivityCaption(getString(R.string.database_list_activity_header), 0, 0);
        
        _btnAdd = (Button)findViewById(R.id.btn_add_database);
        _btnAdd.setOnClickListener(this);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The item id is the database ID (see getItemId), not the row position.
				_selectedID = (int)id;
				makeDialog(DIALOG_DATABASE_MENU);
				return true;
			}

		});
        // init resets _selectedID to 0, so the value is read before init is called.
        int selectedID = _selectedID;
        init();
        if (savedInstanceState != null) {
        	// A recreated dialog still needs the selection made before the activity was recreated.
        	_selectedID = selectedID;
        }
        
        setListAdapter(new TwoRowItemListAdapter(this, this));

        Intent intent = new Intent(this, SynchronizationService.class);
		// With flags 0 the binding does not start the service; it connects only if the service is
		// already running.
		bindService(intent, _connection, 0);
    }
    
    @Override
    protected void onDestroy(){
    	unbindService(_connection);
    	super.onDestroy();
    }
    
    /**
     * The list of database registry items
     */
    private ArrayList<SimpleItem> _items;
    
    /**
     * Initialize the list of database registry items
     */
    private void init() {
    	
    	// A rebuild clears the selection, so dialogs created afterwards see ID 0 until another
    	// long press or item click.
    	_selectedID = 0;

    	_items = new ArrayList<SimpleItem>(); 
    	
    	// Rows follow registry order and carry the database ID as their item id; the subtitle
    	// marks the active database.
    	for (int i = 0; i < DatabaseController.getDatabaseCount(); i++) {
    		DatabaseController.DatabasePrefs dp = DatabaseController.getDatabaseAt(i);

    		final String title = dp.getDatabaseName();
    		final String subtitle = getString(dp.isActive() ? 
    				R.string.pref_current_database : R.string.pref_database_title);
    		
        	_items.add(new SimpleItem(dp.getDatabaseID(), subtitle, title));
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id){
        Dialog dialog = null;
        
        switch (id) {
		case DIALOG_SET_CURRENT_DATABASE:
        {
        	// set selected database as current database

        	ISimpleCallback yesCallback = new ISimpleCallback() {

				@Override
				public void callback() {
					// setActiveDatabase may refuse when switching is not permitted; in both cases
					// the list is rebuilt, so the active marker follows the stored state.
					boolean result = DatabaseController.setActiveDatabase(_selectedID);
					if (!result) {
						String msg = getString(R.string.pref_cannot_switch_database);
						Toaster.showShortToast(DatabaseListActivity.this, msg);
					}
						
					init();
					notifyListChanged();
				}
				
			};

			DatabaseController.DatabasePrefs dp = DatabaseController.getDatabaseByID(_selectedID);
			// The name is read when the dialog is created; an unknown ID shows an empty name.
			String dbName = dp != null ? dp.getDatabaseName() : "";
			String msg = getString(R.string.pref_set_active_database, dbName);

        	dialog = Dialogs.createConfirmDialog(this, msg, yesCallback, null); 
        	break;
        }
        case DIALOG_DELETE_DATABASE:
        {
        	// delete database and configuration parameters

        	ISimpleCallback yesCallback = new ISimpleCallback() {

				@Override
				public void callback() {
					// Deletion is checked again when the user confirms, since the registry may
					// have changed after the dialog was built.
					if (DatabaseController.canDeleteDatabase(_selectedID)) {
						if (!DatabaseController.deleteDatabase(_selectedID)) {
							String msg = getString(R.string.pref_cannot_delete_database);
							Toaster.showShortToast(DatabaseListActivity.this, msg);
							}
							else
							{
								GPSDatabaseWrapper data = OptimumApplication.app().gpsCoordsData();
								// After a successful deletion, markSentGPSCoords is called with
								// the deleted database's ID.
								data.markSentGPSCoords(_selectedID);
							}
					} else {
						String msg = getString(R.string.pref_cannot_delete_database);
						Toaster.showShortToast(DatabaseListActivity.this, msg);
					}
					
					init();
					
					notifyListChanged();
				}
				
			};

			DatabaseController.DatabasePrefs dp = DatabaseController.getDatabaseByID(_selectedID);
			String msg = getString(R.string.pref_delete_database, dp != null ? dp.getDatabaseName() : "");

        	dialog = Dialogs.createConfirmDialog(this, msg, yesCallback, null); 
        	break;
        }
		case DIALOG_DATABASE_MENU:
			dialog = buildDatabaseActionDialog();
			break;

		default:
        	break;
        }
        
        return dialog;
    }

    /**
     * Build Database action menu
     */
    private Dialog buildDatabaseActionDialog() {
    	Dialog dialog = null;
    	// Without a bound service no menu is built and only a warning is logged, so onCreateDialog
    	// returns null.
    	if(_binder == null){
    		Logger.warn("DatabaseListActivity", "Cannot connect to service to check synchronization state");
    	} else if(!_binder.isSyncStarted()) {
			final ArrayList<SelectDialogItem> items = getSelectDialogItems();

			dialog = Dialogs.selectDialog(this, items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {

					// Choices are matched by the action ID stored in each item rather than by
					// position, because the delete entry may be missing.
					switch (items.get(item).first.intValue()) {

					case MENU_DATABASE_ACTION_ITEM_DELETE_DATABASE:
						makeDialog(DIALOG_DELETE_DATABASE);
						break;

					case MENU_DATABASE_ACTION_ITEM_SET_CURRENT_DATABASE:
						makeDialog(DIALOG_SET_CURRENT_DATABASE);
						break;
					}
				}
			});
		} else {
			Logger.info("DatabaseListActivity", "Cannot modify database list. Sycnhronization in progress");
			Toaster.showLongToast(DatabaseListActivity.this, R.string.pref_database_synchronization_exception);
		}
		return dialog;
	}

    /**
     * Forms the list of SelectDialogItems to show
     */
	private ArrayList<SelectDialogItem> getSelectDialogItems() {
		ArrayList<SelectDialogItem> items = new ArrayList<SelectDialogItem>();

		// The delete entry appears only when canDeleteDatabase allows it, so for the active or
		// only database the menu holds just the set-active entry.
		if (DatabaseController.canDeleteDatabase(_selectedID)) {
			final String itemDelete = getString(R.string.pref_menu_delete_database);
			items.add(new SelectDialogItem(
					Integer.valueOf(MENU_DATABASE_ACTION_ITEM_DELETE_DATABASE), itemDelete));
		}

		final String itemSetCurrent = getString(R.string.pref_menu_set_active_database);
		items.add(new SelectDialogItem(
				Integer.valueOf(MENU_DATABASE_ACTION_ITEM_SET_CURRENT_DATABASE), itemSetCurrent));
		return items;
	}

	@Override
	public void onClick(View v) {
		// Permission is checked first so that the two failures get different messages: adding not
		// allowed, or the nine-database limit reached inside addNewDataBase.
		boolean enabled = DatabaseController.canAddNewDataBase();
		if (!enabled) {
			Toaster.showShortToast(this, getString(R.string.pref_cannot_add_new_database));
		} else {
			boolean result = DatabaseController.addNewDataBase();
			if (!result) {
				Toaster.showShortToast(this, getString(R.string.pref_database_count_limit));
			}

			init();
			notifyListChanged();
		}
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // A plain click opens the settings screen for that database, passing its ID and current
        // name as extras.
        _selectedID = (int)id;
        
        DatabaseController.DatabasePrefs dp = DatabaseController.getDatabaseByID(_selectedID);
        String s = dp != null ? dp.getDatabaseName() : "";

        Intent intent = new Intent(this, DatabaseSettingsActivity.class);

        intent.putExtra("SelectedDatabaseID", _selectedID);
        intent.putExtra("SelectedDatabaseName", s);

        startActivity(intent);
    }
    
	@Override
	public int getItemCount() {
		return _items.size();
	}

	@Override
	public Item getItem(int position) {
		return _items.get(position);
	}

	@Override
	public int getItemId(int position) {
		// The database ID is the adapter item id, which the click handlers receive as their id
		// argument.
		return _items.get(position).id();
	}	

    private ServiceConnection _connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			_binder = (SynchronizationService.SynchronizationBinder) service;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			_binder = null;
		}
	};
}
