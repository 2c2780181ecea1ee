/*
 * Immutable pair of flags saying whether audio and video are enabled, compared and hashed by
 * value.
 */
package app.controllers;

public final class MeetingConfig {

    private final boolean enableAudio;
    private final boolean enableVideo;

    public MeetingConfig(boolean enableAudio, boolean enableVideo) {
        this.enableAudio = enableAudio;
        this.enableVideo = enableVideo;
    }

    public final boolean getEnableAudio() {
        return enableAudio;
    }

    public final boolean getEnableVideo() {
        return enableVideo;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MeetingConfig)) {
            return false;
        } else {
            MeetingConfig otherConfig = (MeetingConfig) other;
            // Audio is compared first, so a mismatch there returns false without checking video.
            if (this.enableAudio != otherConfig.enableAudio) {
                return false;
            } else {
                return this.enableVideo == otherConfig.enableVideo;
            }
        }
    }


    @Override
    public int hashCode() {
        // Audio on with video off gives 1231*31+1237 = 39398, while the swapped pair gives
        // 1237*31+1231 = 39578, so the two mixed settings hash differently.
        return Boolean.hashCode(this.enableAudio) * 31 + Boolean.hashCode(this.enableVideo);
    }

    @Override
    public String toString() {
        return "MeetingConfig(enableAudio=" + this.enableAudio + ", enableVideo=" + this.enableVideo + ')';
    }

}
