/*
 * Serves a request from a plain map: the method name is its "method" entry, and arguments are
 * looked up by key in the same map. Results and errors are stored in a ResponseData rather than
 * sent at once. Afterwards, sendResponse pushes them to a MethodChannel.Result. appendResult or
 * appendError instead add a result or error map to a list, unless the request is a notification.
 */
package rpc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public class MapRequest extends ResponseBase {
    public class ResponseData implements Responder {
        Object result;
        String code;
        String message;
        Object data;

        @Override
        public void setResult(Object result) {
            this.result = result;
        }

        @Override
        public void setError(String code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    final Map<String, Object> args;
    final boolean notification;
    /**
     * One holder per request, and later setResult or setError calls overwrite earlier values.
     * Setting an error does not clear a stored result.
     */
    final ResponseData responder = new ResponseData();

    public MapRequest(Map<String, Object> args, boolean notification) {
        this.args = args;
        this.notification = notification;
    }

    @Override
    public <T> T getArgument(String arg) {
        // Unchecked cast, so a type mismatch surfaces as a ClassCastException where the caller
        // uses the value; a missing key returns null.
        return (T) args.get(arg);
    }

    @Override
    public boolean isNotification() {
        return notification;
    }

    @Override
    public String getMethod() {
        // Cast to String, so a non-string "method" entry throws a ClassCastException.
        return (String) args.get("method");
    }

    @Override
    public boolean hasArgument(String name) {
        return args.containsKey(name);
    }

    @Override
    public Responder getResponder() {
        return responder;
    }

    public Map<String, Object> buildErrorMap() {
        Map<String, Object> response = new HashMap<>();
        Map<String, Object> error = new HashMap<>();
        // Produces {"error": {"code", "message", "data"}}, with null values for fields setError
        // never filled.
        error.put("code", responder.code);
        error.put("message", responder.message);
        error.put("data", responder.data);
        response.put("error", error);
        return response;
    }

    public Map<String, Object> buildResultMap() {
        Map<String, Object> response = new HashMap<>();
        response.put("result", responder.result);
        return response;
    }

    public void sendResponse(MethodChannel.Result sink) {
        // The error branch is chosen only when the code is non-null. A setError call with a null
        // code therefore sends the stored result, which may be null.
        if (responder.code == null)
            sink.success(responder.result);
        else
            sink.error(responder.code, responder.message, responder.data);
    }

    public void appendError(List<Map<String, Object>> responses) {
        // Notifications add nothing, so the list holds replies only for requests that expect one.
        if (!isNotification())
            responses.add(buildErrorMap());
    }

    public void appendResult(List<Map<String, Object>> responses) {

        if (!isNotification())
            responses.add(buildResultMap());
    }

}
