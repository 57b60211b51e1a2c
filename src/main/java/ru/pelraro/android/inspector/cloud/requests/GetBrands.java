/*
 * Starts the brands request with no arguments. Request's shared callbacks turn the reply into a
 * result list or an error for the listener.
 */
package ru.pelraro.android.inspector.cloud.requests;

import java.util.ArrayList;

import retrofit2.Call;

import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloudAPI;

public class GetBrands extends Request {

    public GetBrands(IInspectorCloud iInspectorCloud) {
        this._iInspectorCloud = iInspectorCloud;
        _results = new ArrayList<>();
    }

    @Override
    public retrofit2.Call call(InspectorCloudAPI api, Object... params)
    {
        retrofit2.Call call = api.getBrands();
        // enqueue runs the call asynchronously, and Retrofit later calls this object's onResponse
        // or onFailure.
        call.enqueue(this);
        return call;
    }
}
