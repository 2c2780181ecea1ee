/*
 * Read access to the current meeting's config, room, identity, preset and join status. Only the
 * room name, auth token and peer id can be changed through it.
 */
package app.controllers;

import app.media.ViewType;
import app.model.MeetingPreset;

public interface MeetingState {

    MeetingConfig getConfig();

    String getRoomName();

    void setRoomName(String data);

    String getAuthToken();

    void setAuthToken(String data);

    MeetingPreset getPreset();

    ViewType getViewType();

    String getPeerId();

    String getParticipantId();

    void setPeerIdValue(String peerId);

    String getUserName();

    String getPresetName();

    String getRoomId();

    boolean isJoined();
}
