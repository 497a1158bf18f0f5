package tv.belsario.utils;

/**
 * An error reported through ICommandCallback.onFailure: a code such as GENERIC_ERROR,
 * COMMAND_FAILED or EXCEEDED_TIMEOUT, and a message.
 */
public class BelsarioError extends Exception {
    public static final String GENERIC_ERROR = "GENERIC_ERROR";
    public static final String EXCEEDED_TIMEOUT = "EXCEEDED_TIMEOUT";
    public static final String ABSTRACT_METHOD_NOT_IMPLEMENTED = "ABSTRACT_METHOD_NOT_IMPLEMENTED";

    private final String error;

    public BelsarioError(String error, String message) {
        super(message);
        this.error = error;
    }

    public static BelsarioError newError(String error, String message) {
        return new BelsarioError(error, message);
    }

    /** An error with the generic code and the given message. */
    public static BelsarioError newError(String message) {
        return new BelsarioError(GENERIC_ERROR, message);
    }

    /** The error code. */
    public String getError() {
        return error;
    }

    @Override
    public String getLocalizedMessage() {
        return error + ": " + getMessage();
    }

    @Override
    public String toString() {
        return "BelsarioError{" + getLocalizedMessage() + "}";
    }
}
