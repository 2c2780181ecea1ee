package rpc;

/**
 * The answer path of a request: one result or one error.
 */
public interface Responder {
    void setResult(Object result);

    void setError(String code, String message, Object data);
}
