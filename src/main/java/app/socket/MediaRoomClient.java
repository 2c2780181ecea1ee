package app.socket;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Methods taking a Continuation are Kotlin suspend functions seen from Java. Their Object return
 * is either the result or the coroutine suspension marker.
 */
public interface MediaRoomClient {
    Object requestResponse(int type, byte[] data, String args, Continuation<? super byte[]> continuation) throws ResponseTimeoutException, CancellationException;
    Object awaitMessage(Continuation<? super Unit> continuation);
    void close(String reason);
    void setEventListener(EventListener listener);
    void setNotificationHandler(int type, MessageHandler handler);
    void registerHandler(int type, MessageHandler handler);
    Object send(int type, byte[] data, String args, Continuation<? super Unit> continuation);
    Object getStatus(Continuation<? super Unit> continuation);


    // Default-argument bridges: bit 4 of mask means args was omitted and defaults to null.
    public static final class DefaultBridge {
        public static Object requestResponse(MediaRoomClient delegate,
                int type, byte[] data, String args, Continuation continuation,
                int mask, Object unusedMarker)
                throws ResponseTimeoutException, CancellationException {
            // A non-null marker signals a super call, which these bridges cannot dispatch, so they
            // fail fast.
            if (unusedMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestResponse");
            }

            // Only the args bit is read, so type and data always pass through unchanged. For
            // example, mask 4 with args "x" sends null, while mask 0 sends "x".
            String effectiveArgs = (mask & 4) != 0 ? null : args;
            return delegate.requestResponse(type, data, effectiveArgs, continuation);
        }

        public static Object send(MediaRoomClient delegate,
                int type, byte[] data, String args, Continuation continuation,
                int mask, Object unusedMarker) {
            if (unusedMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: send");
            }

            String effectiveArgs = (mask & 4) != 0 ? null : args;
            return delegate.send(type, data, effectiveArgs, continuation);
        }
    }
}
