package app.controllers;

public interface MeetingPermissions {
    boolean hasPermission(MeetingDevice device);

    /**
     * Audio and video grants are passed separately, with one callback for each outcome.
     */
    Object updateMediaPermissions(boolean isAudioGranted,boolean isVideoGranted,jd.a_2<wc.j0_2> onMediaGranted,jd.a_2<wc.j0_2> onMediaDenied,ad.d_2<? super wc.j0_2> $completion);
}
