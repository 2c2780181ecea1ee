/*
 * Routes setResult and setError to whichever Responder each subclass returns from getResponder, so
 * replies are stored or sent the subclass's way.
 */
package rpc;

public abstract class ResponseBase extends ControllerContainer {
    @Override
    public void setResult(Object result) {
        getResponder().setResult(result);
    }

    @Override
    public void setError(String code, String message, Object data) {
        getResponder().setError(code, message, data);
    }

    abstract protected Responder getResponder();

}
