/*
 * Adapts a Flutter MethodCall and its MethodChannel.Result. Argument lookups and the method name
 * are read straight from the wrapped call. setResult and setError, inherited from ResponseBase,
 * reach the ForwardingResponder through getResponder, which passes them to the Result as success
 * or error.
 */
package rpc;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ForwardingRequest extends ResponseBase {
    final MethodCall delegate;
    public final ForwardingResponder responder;

    class ForwardingResponder implements Responder {
        final MethodChannel.Result target;

        ForwardingResponder(MethodChannel.Result target) {
            this.target = target;
        }

        @Override
        public void setResult(Object result) {
            target.success(result);
        }

        @Override
        public void setError(String code, String message, Object data) {
            target.error(code, message, data);
        }
    }

    public ForwardingRequest(MethodCall delegate, MethodChannel.Result answerProxy) {
        this.delegate = delegate;
        // The responder is built once here, so every reply from this request goes to the same
        // answerProxy.
        this.responder = new ForwardingResponder(answerProxy);
    }

    @Override
    public <T> T getArgument(String arg) {
        return delegate.argument(arg);
    }

    @Override
    public String getMethod() {
        return delegate.method;
    }

    @Override
    public boolean hasArgument(String name) {
        return delegate.hasArgument(name);
    }

    @Override
    public Responder getResponder() {
        return responder;
    }
}
