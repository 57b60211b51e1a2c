/*
 * Fetches a further page of results from a URL that the caller passes in. The reply is handled by
 * Request like any other call.
 */
package ru.pelraro.android.inspector.cloud.requests;

import java.util.ArrayList;

import retrofit2.Call;

import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloudAPI;

public class GetNextPage extends Request {
    public GetNextPage(IInspectorCloud iInspectorCloud) {
        this._iInspectorCloud = iInspectorCloud;
        _results = new ArrayList<>();
    }

    @Override
    public retrofit2.Call call(InspectorCloudAPI api, Object... params)
    {
        // params[0] must be a String holding the next-page URL. A missing argument or a non-String
        // throws here, before any call is made.
        String url = (String)params[0];
        retrofit2.Call call = api.getNextPage(url);
        call.enqueue(this);
        return call;
    }
}
