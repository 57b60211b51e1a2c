/*
 * Lists the addresses of one database, chosen by an intent extra, through an
 * AddressListDataController shown with a two-row adapter. A tap selects an address and opens the
 * edit dialog; the add button clears the selection and opens the same dialog; a long press selects
 * an address and asks to confirm its deletion. The dialogs act on the controller's current
 * selection, so each gesture sets the selection before calling makeDialog.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.common.CommonListActivity;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.data.AddressListDataController;
import ru.pelraro.android.optimum.ui.listitems.TwoRowItemListAdapter;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class AddressListActivity
    extends CommonListActivity
    implements View.OnClickListener
{
    private Button _btnAdd;
    
    private AddressListDataController dc;

    /**
     * Intent extra naming the database whose addresses are listed.
     */
    public static final String KEY_SELECTED_DATABASE_ID = "SelectedDatabaseID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.address_list_activity);
        createActivityCaption(getString(R.string.address_list_activity_header), 0, 0);
        _btnAdd = (Button) findViewById(R.id.btn_add_address);
        _btnAdd.setOnClickListener(this);
        
        // Returning true consumes the long press, so the ordinary item click does not also fire.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adptr, View view, int pos, long id) {
                dc.selectAddress(pos);
                makeDialog(DIALOG_DELETE_ADDRESS);
                return true;
            }
        });

        Intent intent = getIntent();
        // No intent means database 1, while an intent without the extra gives 0.
        int selectedDatabaseID = intent == null ? 1 : intent.getIntExtra(KEY_SELECTED_DATABASE_ID,
                                                                         0);
        dc = new AddressListDataController(this, selectedDatabaseID);
        setListAdapter(new TwoRowItemListAdapter(this, dc));
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DELETE_ADDRESS: {
                ISimpleCallback yesCallback = new ISimpleCallback() {
                    
                    @Override
                    public void callback() {
                        // Deletes the address selected by the long press that opened this dialog.
                        dc.deleteSelectedAddress();
                    }
                };
                // The selected address text is put into the confirmation message.
                String msg = getString(R.string.pref_delete_address, dc.getSelectedAsString());
                dialog = Dialogs.createConfirmDialog(this, msg, yesCallback, null);
                break;
            }
            case DIALOG_EDIT_ADDRESS: {
                // The editing context is built from the current selection, which is empty after
                // the add button.
                dialog = Dialogs.addressDialog(this, dc.getAddressEditingContext());
                break;
            }
            default:
                break;
        }

        return dialog;
    }

    private static final int DIALOG_DELETE_ADDRESS = 0;
    private static final int DIALOG_EDIT_ADDRESS = 1;
    
    @Override
    public void onClick(View v) {
        dc.clearSelection();
        makeDialog(DIALOG_EDIT_ADDRESS);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        dc.selectAddress(position);
        makeDialog(DIALOG_EDIT_ADDRESS);
    }
}
