/*
 * A checked exception whose message is the reason string passed to the constructor.
 */
package ru.pelraro.android.optimum.logic.restriction;

public class ParserException extends Exception {
    public ParserException(String reason) {
        _reason = reason;
    }

    @Override
    public String getMessage() {
        return _reason;
    }

    private static final long serialVersionUID = 8512497230800938295L;
    private String _reason;
}
