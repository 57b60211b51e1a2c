/*
 * Sends a recognition request built from a BodyPostRecognize. The caller passes the body object as
 * params[0]; it is turned into a Gson JSON tree and posted. The reply is handled by Request.
 */
package ru.pelraro.android.inspector.cloud.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import retrofit2.Call;

import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloudAPI;
import ru.pelraro.android.inspector.cloud.model.BodyPostRecognize;

public class PostRecognize extends Request {
    public PostRecognize(IInspectorCloud iInspectorCloud) {
        this._iInspectorCloud = iInspectorCloud;
        _results = new ArrayList<>();
    }

    @Override
    public retrofit2.Call call(InspectorCloudAPI api, Object... params)
    {
        BodyPostRecognize bodyObj = (BodyPostRecognize) params[0];

        // Writes the body to JSON text with a default Gson, then parses that text back into the
        // JsonObject that postRecognize takes. Null fields, such as an unset webhook, are dropped
        // along the way.
        JsonObject body = (JsonObject) new JsonParser().parse(new Gson().toJson(bodyObj));
        retrofit2.Call call = api.postRecognize(body);
        call.enqueue(this);
        return call;
    }
}
