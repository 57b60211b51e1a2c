/*
 * Lists the photos attached to a document, takes new ones through the camera screen, deletes them
 * from a context menu and opens one in an image viewer on tap. On first creation, the data holder
 * and adapter are made and the ProgressFragment loader is started with the fragment arguments.
 * onLoadFinished hands the list to the adapter and rebuilds the options menu. A read-only document
 * hides both the camera item and the delete context menu. Adding a photo or deleting one changes
 * the data and then restarts the loader, which refreshes the list.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.io.File;

import ru.pelraro.android.optimum.core.OptimumCameraActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DocumentAttachmentData;
import ru.pelraro.android.optimum.core.listitems.DocumentAttachmentAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.DocumentAttachment;

/*
 * Fragment for document attachments management. Displays list of attachments and start camera screen.
 */
public class DocumentAttachmentsFragment extends ProgressFragment {
    /**
     * Request code for the camera screen; onActivityResult reacts only to this code.
     */
    private final static int ATTACHMENT_ACTION_CAMERA = 0;

    private ListView _viewList;
    private DocumentAttachmentData _data;
    private DocumentAttachmentAdapter _adapter;

    /**
     * The arguments are passed to initLoader and startLoader every time the list is loaded.
     */
    public static ProgressFragment getInstance(Bundle args) {
        DocumentAttachmentsFragment fragment = new DocumentAttachmentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The list is looked up in the root view from super, into which setContentView has placed
        // the attachments layout.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.fragment_attachments_list);

        setHasOptionsMenu(true);

        _viewList = (ListView) v.findViewById(android.R.id.list);

        setEmptyViewFor(_viewList);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With the instance retained, _data and _adapter survive configuration changes, so the
        // null check below creates them and starts a load only on first creation; after
        // recreation, the existing adapter is just attached again.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        registerForContextMenu(_viewList);

        // The loader is initialized on every activity creation, even when no new load is started
        // below.
        initLoader(getArguments());

        if (_data == null) {
            _data = new DocumentAttachmentData(getActivity());
            _adapter = new DocumentAttachmentAdapter(getActivity());
            startLoader(getArguments());
        }

        _viewList.setAdapter(_adapter);
        _viewList.setOnItemClickListener(_listener);
    }

    @Override
    public void onLoadFinished() {
        // Invalidating the menu makes onCreateOptionsMenu check the camera item's visibility
        // against _data again.
        _adapter.setData(_data.getList());

        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Read-only documents get no context menu, so their attachments cannot be deleted.
        if (!_data.isReadOnly()) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.context_attachments_list, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        DocumentAttachment attachment = _adapter.getItem(info.position);
        // A long-pressed row with no attachment behind it is left to other handlers by returning
        // false.
        if (attachment == null)
            return false;

        if (item.getItemId() == R.id.delete_attachment) {
            _data.delete(attachment);

            // The list refreshes only when this reload finishes and onLoadFinished runs.
            startLoader(getArguments());

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.document_attachments, menu);

        // When _data is still null the camera item is hidden, and it stays hidden for read-only
        // documents.
        menu.findItem(R.id.start_camera).setVisible(_data != null && !_data.isReadOnly());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.start_camera) {
            startCamera();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pins the activity to its current display rotation while the camera runs: rotation 0 gives
     * portrait, 1 landscape, 2 reverse portrait, and anything else, such as 3, reverse landscape.
     */
    private void lockScreenOrientation() {
        getActivity().getRequestedOrientation();

        int rotation = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRotation();

        int orientation;
        switch (rotation) {
        case 0:
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case 1:
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        case 2:
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;

        default:
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
        }

        getActivity().setRequestedOrientation(orientation);
    }

    private void unlockScreenOrientation() {
        // Lets the system choose the orientation again; it is called for every camera result.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void startCamera() {
        // The lock is taken before the camera launches, so the rotation at launch is kept until
        // onActivityResult unlocks it.
        lockScreenOrientation();

        Intent intent = new Intent(getActivity(), OptimumCameraActivity.class);
        // The camera screen receives the document's attachment name format under this key.
        intent.putExtra("attachment_name_formatter", _data.getFormat());
        startActivityForResult(intent, ATTACHMENT_ACTION_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ATTACHMENT_ACTION_CAMERA:
                // Unlocked first, whatever the result code and even when no data comes back.
                unlockScreenOrientation();

                // A reload follows only when the result carries extras: an OK result adds the
                // returned file name, and any other result shows the returned error message when
                // there is one.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            String fileName = bundle.getString("Filename");
                            if (fileName != null) {
                                _data.add(fileName);
                            }
                        } else {
                            String msg = bundle.getString("ErrorMsg");
                            if (msg != null) {
                                Toaster.showLongToast(getActivity(), msg);
                            }
                        }
                        startLoader(getArguments());
                    }
                }

                break;
        }
    }

    /**
     * Opens the tapped attachment in an external image viewer.
     */
    AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            DocumentAttachment da = _adapter.getItem(position);

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // The stored file name is local to the storage root, so the full name is opened by any
            // app handling images; another app may open only a content URI of the program's file
            // provider, with read permission: a file URI makes startActivity throw from Android 7 on.
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(da.getFullFileName())), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    };
}
