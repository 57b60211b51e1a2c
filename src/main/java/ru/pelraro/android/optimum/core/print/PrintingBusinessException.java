/*
 * A checked exception for printing that is refused, carrying a Reason whose text is looked up
 * once. The Reason messages are read when the enum is first loaded, so LogicService's context must
 * already be available at that point.
 */
package ru.pelraro.android.optimum.core.print;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.common.LogicService;

public class PrintingBusinessException extends Exception {

    public enum Reason {
        NOT_ACCEPTED(LogicService.getContext().getString(R.string.MSG_PRINTING_OF_NOT_ACCEPTED_DOCUMENTS_FORBIDDEN)),
        UNPRINTABLE_TYPE(LogicService.getContext().getString(R.string.MSG_UNABLE_TO_PRINT));

        private final String _message;

        private Reason(String message) {
            _message = message;
        }

        public String getMessage() {
            return _message;
        }
    }

    private static final long serialVersionUID = 3208685070216957652L;

    private Reason _reason;

    public PrintingBusinessException(Reason reason) {
        // A null reason falls back to UNPRINTABLE_TYPE, so getMessage always has a Reason to read.
        _reason = Reason.UNPRINTABLE_TYPE;
        if (reason != null) {
            _reason = reason;
        }
    }

    @Override
    public String getMessage() {
        return _reason.getMessage();
    }
}
