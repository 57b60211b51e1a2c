/*
 * Base class for the cloud requests. Each subclass builds and enqueues one Retrofit call with
 * itself as the Callback, and the handlers here send the outcome to the IInspectorCloud listener.
 * A connection failure resets the shared API and reports CONNECTION_ERROR. A status at or above
 * BAD_REQUEST's code reports the mapped error along with the error body text. A lower status with
 * a JSON body adds that body to the results and passes the list on.
 */
package ru.pelraro.android.inspector.cloud.requests;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelraro.android.inspector.cloud.ErrorCodes;
import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloudAPI;

public abstract class Request implements Callback {

    protected IInspectorCloud _iInspectorCloud;
    /**
     * Subclass constructors create this list empty. Each successful reply appends one JSON string,
     * so a second call on the same instance passes a list of two.
     */
    protected List<String> _results;


    public abstract retrofit2.Call call(InspectorCloudAPI api, Object... params);

    @Override
    public void onFailure(Call call, Throwable t) {
        // The reset runs before the listener hears of the failure.
        InspectorCloud.api().reset();
        _iInspectorCloud.onFailure(ErrorCodes.CONNECTION_ERROR, t.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        JsonObject obj;
        if (response != null) {
            if (response.code() >= ErrorCodes.BAD_REQUEST.code) {
                String errorBody = null;
                try {
                    // If reading the body fails, the exception is swallowed and errorBody stays
                    // null, so the failure is still reported, only without text.
                    errorBody = response.errorBody().string();
                } catch (IOException e) {
                }
                _iInspectorCloud.onFailure(ErrorCodes.byCode(response.code()), errorBody);
            } else {
                obj = (JsonObject) response.body();
                // A success with no body calls neither onResponse nor onFailure.
                if (obj != null) {
                    _results.add(obj.toString());
                    _iInspectorCloud.onResponse(_results);
                }
            }
        } else {
            _iInspectorCloud.onFailure(ErrorCodes.UNKNOWN, null);
        }
    }
}
