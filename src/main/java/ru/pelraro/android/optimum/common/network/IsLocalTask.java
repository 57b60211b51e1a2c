/*
 * Resolves a host name in the background and reports whether its address is site-local.
 * doInBackground packs that flag and any caught exception into a Pair. onPostExecute stores the
 * Pair and hands both values to the listener if one is set. Until a result is stored, isCompleted
 * is false, isLocal returns false and getException returns null.
 */
package ru.pelraro.android.optimum.common.network;

import android.os.AsyncTask;
import android.util.Pair;

import java.net.InetAddress;

public class IsLocalTask extends AsyncTask<String, Object, Pair<Boolean, Exception>>
{
    /**
     * Result of address check (is site-local, exception)
     */
    private Pair<Boolean, Exception> _result = null;

    public interface IListener
    {
        public void onComlete(Boolean isLocal, Exception e);
    }

    private IListener _listener = null;

    public void setListener(IListener listener)
    {
        _listener = listener;
    }

    @Override
    protected Pair<Boolean, Exception> doInBackground(String... parms)
    {
        boolean localAddress = false;
        Exception e = null;
        try
        {
            // Only the first argument is used. If resolution throws, localAddress stays false and
            // the exception is carried in the result.
            InetAddress address = InetAddress.getByName(parms[0]);
            localAddress = address.isSiteLocalAddress();
        } catch (Exception ex)
        {
            e = ex;
        }

        _result = new Pair<Boolean, Exception>(localAddress, e);
        return _result;
    }

    @Override
    protected void onPostExecute(Pair<Boolean, Exception> result)
    {
        _result = result;
        if (_listener != null)
        {
            _listener.onComlete(_result.first, _result.second);
        }
    }

    public boolean isCompleted()
    {
        return (_result != null);
    }

    public boolean isLocal()
    {
        return isCompleted() ? _result.first : false;
    }

    public Exception getException()
    {
        return isCompleted() ? _result.second : null;
    }
}
