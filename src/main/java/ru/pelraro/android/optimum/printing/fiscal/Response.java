/*
 * Base for a parsed device reply: result, command id, data and any exception, all filled by the
 * subclass's parse.
 */
package ru.pelraro.android.optimum.printing.fiscal;

import java.util.List;

public abstract class Response {
    /**
     * Stays Error unless parse sets another result.
     */
    protected Result _result = Result.Error;
    protected byte[] _id = null;
    protected byte[] _data = null;
    protected Exception _exception = null;

    public enum Result {
        Ok,
        Error,
        Busy
    }

    ;

    public Response(List<Byte> response) {
        // parse runs from this constructor, before a subclass's own field initializers, so values
        // those initializers set would overwrite what parse stored.
        initialize(response);
    }

    protected void initialize(List<Byte> response) {
        parse(response);
    }

    public Result getResult() {
        return _result;
    }

    public byte[] getId() {
        return _id;
    }

    public byte[] getData() {
        return _data;
    }

    /**
     * True only when both ids are non-null, of the same length and equal byte by byte.
     */
    public boolean isCommand(byte[] commandId) {
        boolean result = false;

        if (_id != null && commandId != null && commandId.length == _id.length) {
            result = true;

            for (int i = 0; i < _id.length; i++) {
                if (_id[i] != commandId[i])
                    return false;
            }
        }
        return result;
    }

    public Exception getException() {
        return _exception;
    }

    protected abstract void parse(List<Byte> response);
}
