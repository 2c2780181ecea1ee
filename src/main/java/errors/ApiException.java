/*
 * Throwable carrying a string code, message and payload object. getMessage returns this class's
 * own message field instead of the one Throwable stores.
 */
package errors;

public final class ApiException extends Throwable {

    private String code;
    private String message;
    private Object payload;

    public final String getCode() {
        return code;
    }

    public final Object getPayload() {
        return payload;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
