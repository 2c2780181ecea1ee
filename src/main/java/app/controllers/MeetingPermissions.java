package app.controllers;

public interface MeetingPermissions {
    boolean isPermissionGranted(MeetingDevice device);

    /**
     * Microphone and camera are asked for separately, with one callback for each outcome.
     */
    Object requestPermissions(boolean microphone,boolean camera,kotlin.jvm.functions.Function0<kotlin.Unit> onGranted,kotlin.jvm.functions.Function0<kotlin.Unit> onDenied,kotlin.coroutines.Continuation<? super kotlin.Unit> $completion);
}
