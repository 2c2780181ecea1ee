/*
 * Contract for starting a meeting from either of two meeting-info types, reporting the outcome
 * through a success callback and an error callback that receives a MeetingError. Both methods take
 * a Continuation and return Object, the Kotlin suspending form. DefaultArgsHelper holds static
 * bridges that let a caller omit either callback. Each bridge clears the callbacks its mask
 * selects and forwards to the matching init on the given instance.
 */
package app.controllers;

import dyte.core.MeetingError;
import app.media.MeetingInfo;
import app.media.DyteMeetingInfo;

public interface MeetingActions {

    Object init(
            DyteMeetingInfo meetingInfo,
            kotlin.jvm.functions.Function0<kotlin.Unit> onInitSuccess,
            kotlin.jvm.functions.Function1<? super MeetingError, kotlin.Unit> onInitError,
            kotlin.coroutines.Continuation<? super kotlin.Unit> $completion);

    Object init(MeetingInfo meetingInfo,
                kotlin.jvm.functions.Function0<kotlin.Unit> onInitSuccess,
                kotlin.jvm.functions.Function1<? super MeetingError, kotlin.Unit> onInitError,
                kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);


    // Default-argument bridges: mask bit 2 drops the success callback, bit 4 the error callback.
    final class DefaultArgsHelper {

        public static Object init(
                MeetingActions meetingActions,
                DyteMeetingInfo meetingInfo,
                kotlin.jvm.functions.Function0<kotlin.Unit> successCallback,
                kotlin.jvm.functions.Function1<? super MeetingError, kotlin.Unit> errorCallback,
                kotlin.coroutines.Continuation<? super kotlin.Unit> $completion,
                int $mask,
                Object $handler) {
            // Any non-null handler is refused with UnsupportedOperationException, so callers must
            // pass null.
            if ($handler != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: init");
            }

            // Only bits 2 and 4 are tested. Mask 6 nulls both callbacks, mask 4 keeps success and
            // drops error, and bits such as 1 or 8 change nothing.
            kotlin.jvm.functions.Function0<kotlin.Unit> onInitSuccess = (($mask & 2) != 0) ? null : successCallback;

            kotlin.jvm.functions.Function1<? super MeetingError, kotlin.Unit> onInitError = (($mask & 4) != 0) ? null : errorCallback;
            // The meeting info and Continuation pass through unchanged, and the bridge returns
            // whatever the implementation returns.
            return meetingActions.init(meetingInfo,onInitSuccess,onInitError,$completion);
        }

        /**
         * This follows the same mask rules as the DyteMeetingInfo bridge. Which bridge runs
         * depends on the static type of meetingInfo.
         */
        public static Object init(MeetingActions meetingActions, MeetingInfo meetingInfo, kotlin.jvm.functions.Function0<kotlin.Unit> successCallback, kotlin.jvm.functions.Function1<? super MeetingError, kotlin.Unit> errorCallback, kotlin.coroutines.Continuation<? super kotlin.Unit> $completion, int $mask, Object $handler) {
            // This is the same guard as the other bridge: a non-null handler throws before either
            // callback is looked at.
            if ($handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: init");
            }

            kotlin.jvm.functions.Function0<kotlin.Unit> onInitSuccess = (($mask & 2) != 0) ? null : successCallback;

            kotlin.jvm.functions.Function1<? super MeetingError, kotlin.Unit> onInitError = (($mask & 4) != 0) ? null : errorCallback;
            return meetingActions.init(meetingInfo,onInitSuccess,onInitError,$completion);
        }
    }

}
