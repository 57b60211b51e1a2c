/*
 * Exception for a failed Lua load or call, whose message puts a label chosen from the status code
 * in front of the Lua error text. Example: code 2 with text t gives "Runtime error: t"; any code
 * outside 1 to 4 gives "Unknown reason: ".
 */
package ru.pelraro.android.optimum.core.lua;

/**
 * Thrown when a lua script fails to execute
 *
 */
public class LuaExecutionException extends Exception {

    private static final long serialVersionUID = -5103919618854889283L;

    public LuaExecutionException(int errCode, String errorMessage) {
        super(errorCodeToDescription(errCode) + errorMessage);
    }

    private static String errorCodeToDescription(int errCode) {
        String description = "";

        switch (errCode) {
        case 4:
            description = "Out of memory: ";
            break;
        case 2:
            description = "Runtime error: ";
            break;
        case 3:
            description = "Syntax error: ";
            break;
        case 1:
            description = "Yield error: ";
            break;

        default:
            description = "Unknown reason: ";
            break;
        }

        return description;
    }
}
