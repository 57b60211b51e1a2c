/*
 * Posts a visit built from a BodyPostVisit given as params[0]. The object is turned into a Gson
 * JsonObject and sent, and Request handles the reply.
 */
package ru.pelraro.android.inspector.cloud.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import retrofit2.Call;

import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloudAPI;
import ru.pelraro.android.inspector.cloud.model.BodyPostVisit;

public class PostVisit extends Request {
    public PostVisit(IInspectorCloud iInspectorCloud) {
        this._iInspectorCloud = iInspectorCloud;
        _results = new ArrayList<>();
    }

    @Override
    public retrofit2.Call call(InspectorCloudAPI api, Object... params)
    {
        BodyPostVisit bodyObj = (BodyPostVisit) params[0];

        // Serializes the body with a default Gson and parses the text back into the JsonObject
        // tree that postVisit expects. Fields left null are not written.
        JsonObject body = (JsonObject) new JsonParser().parse(new Gson().toJson(bodyObj));
        retrofit2.Call call = api.postVisit(body);
        call.enqueue(this);
        return call;
    }
}
