/*
 * Immutable value holding three participant booleans, with value equality and a map form. equals,
 * hashCode and toString cover all three fields. to and toMap emit a map keyed by field name.
 */
package chat2;

import java.util.HashMap;
import java.util.Map;

public final class ParticipantFlags {

    private final boolean recorder;
    private final boolean hiddenParticipant;
    private final boolean webinarHiddenParticipant;

    public ParticipantFlags(boolean recorder, boolean hiddenParticipant, boolean webinarHiddenParticipant) {
        this.recorder = recorder;
        this.hiddenParticipant = hiddenParticipant;
        this.webinarHiddenParticipant = webinarHiddenParticipant;
    }

    public final boolean isHiddenParticipant() {
        return hiddenParticipant;
    }

    public final boolean isRecorder() {
        return recorder;
    }

    public final boolean isWebinarHiddenParticipant() {
        return webinarHiddenParticipant;
    }

    // webinarHiddenParticipant is not part of the map
    public final Map<String, Object> to() {
        // A new HashMap is built on each call, so changes a caller makes to it do not affect this
        // object or later calls.
        Map<String, Object> data = new HashMap<>();
        data.put("recorder", recorder);
        data.put("hiddenParticipant", hiddenParticipant);
        return data;
    }

    /**
     * Delegates to to(), so both methods return the same two entries.
     */
    public final Map<String, Object> toMap() {
        return to();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test also returns false for null.
        if (!(o instanceof ParticipantFlags)) return false;
        ParticipantFlags that = (ParticipantFlags) o;
        if (recorder != that.recorder) return false;
        if (hiddenParticipant != that.hiddenParticipant) return false;
        if (webinarHiddenParticipant != that.webinarHiddenParticipant) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three booleans with multiplier 31, matching the fields that equals
        // compares. With all false, each Boolean.hashCode is 1237, giving 1237*31+1237 = 39584,
        // then 39584*31+1237 = 1228341.
        int result = Boolean.hashCode(recorder);
        result = 31 * result + Boolean.hashCode(hiddenParticipant);
        result = 31 * result + Boolean.hashCode(webinarHiddenParticipant);
        return result;
    }

    @Override
    public String toString() {
        return "ParticipantFlags(recorder=" + recorder + ", hiddenParticipant=" + hiddenParticipant + ", webinarHiddenParticipant=" + webinarHiddenParticipant + ")";
    }
}
