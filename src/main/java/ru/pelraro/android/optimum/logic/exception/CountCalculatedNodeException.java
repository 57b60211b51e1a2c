package ru.pelraro.android.optimum.logic.exception;

/**
 * Exception that is thrown if a node can not be calculated
 * for a concrete type of document and client.
 */
public class CountCalculatedNodeException extends BusinessLogicException {
    private static final long serialVersionUID = -4049339926630722142L;
    private String _type = null;
    private String _client = null;

    /**
     * Type and client are plain strings used only for reporting.
     */
    public CountCalculatedNodeException(String type, String client) {
        _type = type;
        _client = client;
    }

    public String getType() {
        return _type;
    }

    public String getClient() {
        return _client;
    }

}
