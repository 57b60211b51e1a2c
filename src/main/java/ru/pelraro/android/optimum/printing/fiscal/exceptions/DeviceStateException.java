/*
 * Maps a device status reply, given as a list of bytes, to a Reason and turns that Reason into a
 * localized error message. Reason.get picks the constant whose tag, encoded in windows-1251,
 * matches the bytes exactly. The exception then resolves that Reason's string resource on demand.
 */
package ru.pelraro.android.optimum.printing.fiscal.exceptions;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.List;

import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.R;

public class DeviceStateException extends ExceptionWithMessage {

    private static final long serialVersionUID = -5421775175064009331L;

    public enum Reason{
        /**
         * Ok uses -1 as its resource id, so getErrorMessage returns null for it.
         */
        Ok("0", -1),
        SessionNotClosed("1", R.string.bill_session_not_closed),
        BlockedInvalidPassword("2", R.string.bill_blocked_invalid_password),
        OpenedDocument("3", R.string.bill_opened_document),
        VanishingState("4", R.string.bill_vanishing_state),
        PrintingInProgress("5", R.string.bill_session_not),
        NoPaper("6", R.string.bill_no_paper),
        UnknownIssue("99", R.string.bill_unknown);

        private String tag;
        private int resId;


        Reason(String tag, int resId){
            this.tag = tag;
            this.resId = resId;
        }

        /**
         * Returns null when bytes is null or when no tag matches. For example, a one-byte list
         * holding 0x36 matches "6" and gives NoPaper, while "99" needs exactly two bytes.
         */
        public static Reason get(List<Byte> bytes){
            Reason result = null;

            if(bytes != null){

                for(Reason reason : Reason.values()){
                    try {
                        byte[] tagBytes = reason.tag.getBytes("windows-1251");
                        // The lengths must be equal first, so a prefix never matches. For example,
                        // the single byte for "9" does not match "99".
                        if(tagBytes.length == bytes.size()){
                            boolean coincidence = true;
                            for(int i=0;i<tagBytes.length;i++){
                                if(tagBytes[i] != bytes.get(i)){
                                    coincidence = false;
                                    break;
                                }
                            }
                            if(coincidence){
                                result = reason;
                                break;
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // If the charset is unavailable, that Reason is skipped and the loop goes
                        // on.
                        Logger.error("Yarus", "cp-1251 not supported");
                    }
                }

            }
            return result;
        }

    }

    protected final Reason _reason;

    public DeviceStateException(Reason reason){
        _reason = reason;
    }


    @Override
    public String getErrorMessage(Context ctx) {
        // Only a positive resource id is resolved. Anything else gives null.
        return _reason.resId > 0 ? ctx.getString(_reason.resId) : null;
    }
}
