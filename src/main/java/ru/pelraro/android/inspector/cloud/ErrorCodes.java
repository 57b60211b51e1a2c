/*
 * Names numeric error codes, two negative local ones and several HTTP statuses; byCode scans
 * values() in order and returns UNKNOWN for any unlisted code, such as 401.
 */
package ru.pelraro.android.inspector.cloud;

public enum ErrorCodes {
    // Cloud errors
    UNKNOWN(-2),
    CONNECTION_ERROR(-1),
    
    // HTTP codes
    BAD_REQUEST(400),
    FORBIDDEN(403),
    NOT_FOUND(404),
    JSON_PARSE_ERROR(405),
    INTERNAL_SERVER_ERROR(500);

    public int code;

    ErrorCodes(int code){
        this.code = code;
    }

    public static ErrorCodes byCode(int code){
        for(ErrorCodes e : ErrorCodes.values()){
            if(code == e.code) return e;
        }

        return UNKNOWN;
    }
}
