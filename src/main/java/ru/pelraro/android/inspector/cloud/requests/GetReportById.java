/*
 * Fetches one report by its numeric id. The JSON reply goes to the listener through Request's
 * shared callbacks.
 */
package ru.pelraro.android.inspector.cloud.requests;

import java.util.ArrayList;

import retrofit2.Call;

import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloudAPI;

public class GetReportById  extends Request {
    public GetReportById(IInspectorCloud iInspectorCloud) {
        this._iInspectorCloud = iInspectorCloud;
        _results = new ArrayList<>();
    }

    @Override
    public retrofit2.Call call(InspectorCloudAPI api, Object... params)
    {
        // params[0] must be an Integer. An int argument autoboxes and works, but a Long or a
        // String makes this cast throw ClassCastException.
        Integer reportId = (Integer)params[0];
        retrofit2.Call call = api.getReportById(reportId);
        call.enqueue(this);
        return call;
    }
}
