/*
 * Callback for request results: success fields, or an error code with a reason.
 */
package ru.pelraro.android.inspector.cloud;

import java.util.List;

public interface IInspectorCloud {
    void onResponse(List<String> successFields);
    void onFailure(ErrorCodes code, String reason);
}
