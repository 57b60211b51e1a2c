/*
 * Uploads a local file as one multipart form part. The file is wrapped in a
 * BodyPostUploadProgress, which is given the caller's ProgressCallback, so that body can report
 * progress while the request is sent. The server's reply then goes through Request's shared
 * handling like any other call.
 */
package ru.pelraro.android.inspector.cloud.requests;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.Call;

import ru.pelraro.android.inspector.cloud.IInspectorCloud;
import ru.pelraro.android.inspector.cloud.InspectorCloudAPI;
import ru.pelraro.android.inspector.cloud.model.BodyPostUploadProgress;
import ru.pelraro.android.inspector.cloud.model.ProgressCallback;

public class PostUploadImage extends Request {
    public PostUploadImage(IInspectorCloud iInspectorCloud) {
        this._iInspectorCloud = iInspectorCloud;
        _results = new ArrayList<>();
    }

    @Override
    public retrofit2.Call call(InspectorCloudAPI api, Object... params)
    {
        // params[0] must be the file path as a String and params[1] a ProgressCallback. Any other
        // types or order make the casts throw before the upload starts.
        File fileTmp = new File((String)params[0]);
        ProgressCallback _progressCallback = (ProgressCallback)params[1];
        BodyPostUploadProgress image = new BodyPostUploadProgress(fileTmp, _progressCallback);
        // The part is sent under the form field "datafile", with the file's own name, taken from
        // the path, as its filename.
        MultipartBody.Part fileMultyPart = MultipartBody.Part.createFormData("datafile", fileTmp.getName(), image);

        retrofit2.Call call = api.postUploadImage(fileMultyPart);
        call.enqueue(this);
        return call;
    }
}
