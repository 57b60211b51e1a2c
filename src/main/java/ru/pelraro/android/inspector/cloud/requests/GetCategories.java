/*
 * Starts the categories request and ignores params. The reply reaches the listener through the
 * callbacks inherited from Request.
 */
package ru.pelraro.android.inspector.cloud.requests;

import java.util.ArrayList;

import retrofit2.Call;

import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloudAPI;

public class GetCategories extends Request {

    public GetCategories(IInspectorCloud iInspectorCloud) {
        this._iInspectorCloud = iInspectorCloud;
        _results = new ArrayList<>();
    }

    @Override
    public retrofit2.Call call(InspectorCloudAPI api, Object... params)
    {
        retrofit2.Call call = api.getCategories();
        // This object is the callback, so the result goes to the shared handling in Request.
        call.enqueue(this);
        return call;
    }
}
