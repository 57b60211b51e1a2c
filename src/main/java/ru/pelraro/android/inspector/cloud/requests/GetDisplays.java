/*
 * Starts the displays request with no arguments. The success or error handling comes from Request,
 * which passes the outcome to the stored listener.
 */
package ru.pelraro.android.inspector.cloud.requests;

import java.util.ArrayList;

import retrofit2.Call;

import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloudAPI;

public class GetDisplays extends Request {

    public GetDisplays(IInspectorCloud iInspectorCloud) {
        this._iInspectorCloud = iInspectorCloud;
        _results = new ArrayList<>();
    }

    @Override
    public retrofit2.Call call(InspectorCloudAPI api, Object... params)
    {
        retrofit2.Call call = api.getDisplays();
        // The call runs asynchronously, and Retrofit calls this object back when it ends.
        call.enqueue(this);
        return call;
    }
}
