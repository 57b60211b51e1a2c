/*
 * An email form shown as a list of PropertyItems, with its state held in a SendEmailData. The data
 * is created and loaded once; the instance is retained, so after recreation the same data refills
 * the adapter. Clicking an item runs its action, and results come back through onActivityResult: a
 * chosen file becomes an attachment and other request codes store a returned bundle. The send
 * action checks in turn that the form is filled, not empty and online, shows an error dialog for
 * the first failure, and otherwise sends and closes the activity.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import ru.pelraro.android.optimum.core.FileExplorerActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.SendEmailData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.util.Toaster;

public class SendEmailFragment extends ProgressFragment {

    private ListView _listView;
    private PropertyItemAdapter _adapter;

    private SendEmailData _data;

    /**
     * Request code for the file explorer; other codes are treated as item results in
     * onActivityResult.
     */
    private final int REQUEST_PATH = 2001;

    public static Fragment getInstance(Bundle args) {
        final SendEmailFragment f = new SendEmailFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The same layout serves other screens; here the photo and comment buttons are hidden, so
        // only the file button is left.
        setContentView(inflater, R.layout.fragment_list_with_attachments);
        setHasOptionsMenu(true);

        Button btnAddFile = (Button) v.findViewById(R.id.button_file);
        btnAddFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fileExploreIntent = new Intent(
                        getActivity(),
                        FileExplorerActivity.class
                );
                // The activity, not the fragment, starts the explorer, so its result reaches the
                // activity's onActivityResult first.
                getActivity().startActivityForResult(
                        fileExploreIntent,
                        REQUEST_PATH
                );
            }
        });

        Button btn = (Button) v.findViewById(R.id.button_photo);
        btn.setVisibility(View.GONE);

        btn = (Button) v.findViewById(R.id.button_comment);
        btn.setVisibility(View.GONE);

        this._listView = (ListView) v.findViewById(android.R.id.list);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_send_email, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            // The item stays disabled while send() runs so it cannot be triggered twice. On
            // success the activity finishes; on failure the item is enabled again.
            item.setEnabled(false);

            if (send()) {
                Toaster.showShortToast(
                        getContext().getApplicationContext(),
                        R.string.send_email_sending
                );
                getActivity().finish();
            }

            item.setEnabled(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // With the retained instance, _data is null only the first time; later the existing
        // adapter is refilled only if loading has finished.
        if (_data == null) { //If not already there
            _data = new SendEmailData();
            _adapter = new PropertyItemAdapter(this);
            startLoader(getArguments());
        } else {
            if (_data.isInitialized()) {
                _adapter.setData(_data.getItems());
            }
        }

        // A new ListView is made each time the view is created, so the adapter and click listener
        // are set again each time.
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PropertyItem pi = _adapter.getItem(position);
                if (pi != null) {
                    pi.action(SendEmailFragment.this);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // -1 is the request code of the error dialogs in send(), so their results are ignored.
        if (requestCode == -1) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PATH) {
                final String filePath = intent.getStringExtra("SELECTED_PATH");

                // 0 means the file was attached and the list is rebuilt; any other value goes into
                // the attachment-size error message.
                int res = _data.addAttachment(filePath);
                if (res == 0) {
                    updateData();
                } else {
                    Toaster.showLongToast(getContext(),
                                getString(R.string.send_email_error_attach_size, res));
                }
            } else {
                // Other codes carry their data under "KEY_BUNDLE", the key ScannerCameraFragment
                // also uses, and the request code tells _data which value to set.
                Bundle b = intent.getBundleExtra("KEY_BUNDLE");
                _data.setValue(requestCode, b);
                updateData();
            }
        } else {
            // Results that are not OK, such as a cancelled file choice, are passed to the base
            // class.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void updateData() {
        // The item list is rebuilt from the data before the adapter is refilled, so new
        // attachments or values appear.
        _data.buildItemList();
        _adapter.setData(_data.getItems());
    }

    @Override
    protected void onLoadFinished() {
        _adapter.setData(_data.getItems());
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    public boolean isEmpty() {
        return _data.isEmpty();
    }

    public boolean send() {
        boolean result;
        // Checks run in order: filled, then not empty, then online. Each failure shows a
        // one-button dialog with request code -1 and returns false; only the last branch returns
        // the result of _data.send.
        if (_data.canSend()) {
            if (isEmpty()) {
                final Bundle params = new Bundle();
                params.putInt("title_resid", R.string.send_email_error_title);
                params.putInt("message_resid", R.string.send_email_error_empty);

                DialogsFragment.oneButtonDialog(this,
                        -1,
                        params);
                result = false;
            } else if (!isOnline()) {
                final Bundle params = new Bundle();
                params.putInt("title_resid", R.string.send_email_error_title);
                params.putInt("message_resid", R.string.send_email_error_offline);

                DialogsFragment.oneButtonDialog(this,
                        -1,
                        params);
                result = false;
            } else {
                result = _data.send(getContext().getApplicationContext());
            }
        } else {
            final Bundle params = new Bundle();
            params.putInt("title_resid", R.string.send_email_error_title);
            params.putInt("message_resid", R.string.send_email_error_not_filled);

            DialogsFragment.oneButtonDialog(this,
                    -1,
                    params);
            result = false;
        }
        return result;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A null NetworkInfo means no active network; a connection still being set up already
        // counts as online.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }
}
