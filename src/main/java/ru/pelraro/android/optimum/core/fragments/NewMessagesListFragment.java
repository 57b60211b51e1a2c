/*
 * Shows the list of new messages and opens a message when it is tapped. onActivityCreated starts
 * the loader into a NewMessagesListData object, and onLoadFinished copies the loaded list into the
 * MessagesListAdapter. A tap opens the message view for a result, and an OK result loads the list
 * again. The search methods and clearUnreadMessages hand their work to the adapter and to the data
 * object.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.NewMessagesListData;
import ru.pelraro.android.optimum.core.listitems.MessagesListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Message;

public class NewMessagesListFragment extends ProgressFragment {

    private static final int REQUEST_VIEW_MESSAGE = 2;

    private ListView _viewList;
    private MessagesListAdapter _adapter;
    private NewMessagesListData _data;

    private AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Message message = getItem(position);
            Bundle args = new Bundle();
            // The message id and its master FID go to the message view inside the bundle stored
            // under "KEY_BUNDLE".
            args.putInt("message_id", message.id());
            args.putInt("master_fid", message.masterFID());
            gotoMessage(args);
        }
    };

    public static NewMessagesListFragment getInstance(Bundle args) {
        NewMessagesListFragment fragment = new NewMessagesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.fragment_messages_list);
        setHasOptionsMenu(true);

        _viewList = (ListView) view.findViewById(android.R.id.list);

        setEmptyViewFor(_viewList);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps _data and _adapter when the activity is recreated. The null
        // check below therefore creates them and starts loading only the first time; after that
        // the existing adapter is simply reattached.
        setRetainInstance(true);

        registerForContextMenu(_viewList);

        initLoader(getArguments());
        if (_data == null) {
            _data = new NewMessagesListData();
            _adapter = new MessagesListAdapter(getActivity());
            startLoader(getArguments());
        }

        _viewList.setAdapter(_adapter);
        _viewList.setOnItemClickListener(_listener);
    }

    @Override
    protected void onLoadFinished() {
        _adapter.setData(_data.getList());
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the message view reloads, and it loads with getFilterBundle, not
        // the fragment's original arguments.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIEW_MESSAGE:
                    startLoader(getFilterBundle());
                    break;
            }
        }
    }

    public void clearUnreadMessages() {
        _data.clearUnreadMessages();
    }

    /**
     * Both searches only call the adapter's filters.
     */
    public void searchQuery(String query) {
        _adapter.filterByQuery(query);
    }

    public void searchById(int id) {
        _adapter.filterById(id);
    }

    private void gotoMessage(Bundle args) {
        Intent intent = new Intent("cdc.intent.action.MESSAGE_VIEW");
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("KEY_BUNDLE", args);
        startActivityForResult(intent, REQUEST_VIEW_MESSAGE);
    }

    private Message getItem(int position) {
        return _adapter.getItem(position);
    }
}
