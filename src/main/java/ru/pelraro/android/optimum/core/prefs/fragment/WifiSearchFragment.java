/*
 * Finds reachable hosts on the local subnet and lets the user pick one as a printer address saved
 * in shared preferences. The preference key comes from the arguments. The IP and port fields are
 * filled once from the saved value, and the search button runs a background scan that streams each
 * reachable address into the list. Tapping a result copies it into the IP field. The instance is
 * retained, so the scan task and its results survive view recreation, and savePref writes the
 * fields back as one address string.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Matcher;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.printing.printing.connection.WiFiConnection;

public class WifiSearchFragment extends Fragment{
	
    public static final String KEY_PREFERENCE = "preference_key";
	
    /**
     * Only the first three octets are used; the scan replaces the last one.
     */
    private static final String DEFAULT_HOTSPOT_IP = "192.168.43.1";
    private static final String DEFAULT_PORT = "9100";
    /**
     * Timeout in milliseconds for each reachability probe.
     */
    private static final int PING_INTERVAL = 10;

    private ListView _list;
    private EditText _textIp;
    private EditText _textPort;
    private Button _butSearch;
    private ProgressBar _progress;
    
    /**
     * Guards the one-time load of the saved address, so later calls of onActivityCreated on the
     * retained instance skip reloading it.
     */
    private boolean _isInited = false;
    private String _preferenceKey = null;
    private FindDevicesTask _task = null;
    ArrayAdapter<String> _adapter;
    /**
     * Kept beside the adapter so results survive view recreation and list positions map back to
     * addresses. Both are filled in step.
     */
    private ArrayList<String> _addresses = new ArrayList<String>();

    public static Fragment getInstance(Bundle args) {
        WifiSearchFragment fragment = new WifiSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_search, container, false);
        setRetainInstance(true);
        
    	_textIp = (EditText)view.findViewById(R.id.ip);
    	_textPort = (EditText)view.findViewById(R.id.port);
    	_butSearch = (Button)view.findViewById(R.id.search);
    	_progress = (ProgressBar) view.findViewById(R.id.progress);
    	_list = (ListView) view.findViewById(android.R.id.list);
        _preferenceKey = getArguments().getString(KEY_PREFERENCE);

        // When the view is rebuilt while a scan is still running, this restores the busy state
        // that onPostExecute later clears.
        if(_task != null && _task.getStatus() != AsyncTask.Status.FINISHED){
            _butSearch.setEnabled(false);
            _progress.setVisibility(View.VISIBLE);
        }
        _butSearch.setOnClickListener(_listener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	if(!_isInited){
            Context ctx = getActivity();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            String preferenceAddress = pref.getString(_preferenceKey, "");
            // Group 1 holds the IP and group 2 the port. A saved value that does not match leaves
            // both fields unchanged.
            Matcher matcher = WiFiConnection.PATTER_ADDRESS.matcher(preferenceAddress);
            if(matcher.find()){
                _textIp.setText(matcher.group(1));
                _textPort.setText(matcher.group(2));
            }

    		_isInited = true;
    	}
    	// A fresh adapter is built for each new ListView and seeded from _addresses, which holds
    	// any results found so far.
    	_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
    	_adapter.addAll(_addresses);
    	_list.setAdapter(_adapter);
    	_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				_textIp.setText(_addresses.get(position));
			}});
    	
    	super.onActivityCreated(savedInstanceState);
    }

    private View.OnClickListener _listener = new View.OnClickListener() {
    	
    	@Override
    	public void onClick(View v) {
    		// Disabling the clicked button blocks a second scan until onPostExecute enables it
    		// again.
    		v.setEnabled(false);
    		_progress.setVisibility(View.VISIBLE);
    		_adapter.clear();
    		_addresses.clear();

    		_task = new FindDevicesTask();
    		_task.execute();
    	}
    };

    private class FindDevicesTask extends AsyncTask<Void, String, Void> {
    	
        @Override
        protected Void doInBackground(Void... params) {
            try {
                byte[] line = InetAddress.getByName(DEFAULT_HOTSPOT_IP).getAddress();
                // Probes hosts 2 through 254 of the subnet, up to 253 addresses, and each probe
                // waits at most PING_INTERVAL milliseconds.
                for (int i = 2; i <= 254; i++) {
                    line[3] = (byte) i;
                    InetAddress address = InetAddress.getByAddress(line);
                    boolean reachable = address.isReachable(PING_INTERVAL);

                    if (reachable) {
                        // An InetAddress made from raw bytes has no host name, so it prints as a
                        // slash followed by the literal, and substring(1) drops the slash.
                        publishProgress(address.toString().substring(1));
                    }
                }
            } catch (Exception e) {
                // Any failure ends the whole scan. Addresses already published stay in the list,
                // and onPostExecute still runs because this method returns normally.
                Logger.info("WiFiPrinterActivity", "Error occured during IP iteration", e);
            }
            
			return null;
        }
        
        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread, so the adapter and _addresses change together, in the order
            // the hosts were found.
            _adapter.add(values[0]);
	    	_addresses.add(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            _progress.setVisibility(View.INVISIBLE);
            _butSearch.setEnabled(true);
            
			super.onPostExecute(result);
        }
    }
    
    public void savePref(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(_textIp.getText());
        stringBuilder.append(":");
        if(_textPort.getText().length()>0) {
            stringBuilder.append(_textPort.getText());
        } else {
            stringBuilder.append(DEFAULT_PORT);
        }

        Context ctx = getActivity();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        String newAddress = stringBuilder.toString();

        // A string that fails the address pattern clears the preference, since putString with null
        // removes the key, and the user is warned. apply writes asynchronously.
        if(WiFiConnection.PATTER_ADDRESS.matcher(newAddress).find()){
            editor.putString(_preferenceKey, newAddress);
        }else{
            editor.putString(_preferenceKey, null);
            Toaster.showLongToast(ctx, R.string.ip_invalid);
        }
        editor.apply();
    }
}
