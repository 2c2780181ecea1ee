/*
 * Accessor set for the pieces a meeting is built from: API and socket clients, per-area
 * controllers, permission and feature-flag providers, participant state, event emitters and a
 * CoroutineScope. Consumers obtain collaborators through these getters rather than constructing
 * them, so the implementation decides which instances they get.
 */
package app.controllers;

import app.android.PlatformUtilsProvider;
import app.api.ApiClient2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableSharedFlow;
import app.media.RoomParticipants;
import app.plugin.PluginsController;
import app.socket.SockratesSocketService;
import chat.ChatController;
import featureflag.FeatureFlagProvider;
import controllers.stage.BaseController;
import socket.RoomNodeSocket;
import socket.RoomNodeSocketService;
import socket.SocketIoMessageParser;
import events.EventEmitter;
import events.RoomEventListener;
import middleware.MediaHive;

public interface MeetingComponents {

    PlatformUtilsProvider getPlatformUtilsProvider();
    PluginsController getPluginsController();
    /**
     * Events travel on two separate paths: this MutableSharedFlow of CoreEvent, and the
     * EventEmitter of RoomEventListener returned by getInternalEmitter.
     */
    MutableSharedFlow<CoreEvent> getEventEmitter();
    ApiClient2 getApiClient();
    SockratesSocketService getSockratesSocketService();
    MeetingPermissions getMeetingPermissions();
    SocketIoMessageParser getSocketIoMessageParser();

    FeatureFlagProvider getFeatureFlagProvider();

    ParticipantController getParticipantController();

    RoomParticipants getRoomParticipants();

    BaseController getStageController();

    RoomNodeSocket getRoomNodeSocket();

    RoomSession getRoomSession();

    SelfController getSelfController();

    MeetingListener getMeetingListener();

    ChatController getChatController();

    MetaController getMetaController();

    EventController getEventController();

    LiveStreamController getLiveStreamController();

    RoomNodeSocketService getRoomNodeSocketService();

    /**
     * The scope handed to components for launching coroutines; how long it lives is set by the
     * implementation.
     */
    CoroutineScope getScope();

    /**
     * The media signalling of a room-node meeting.
     */
    ControllerInterface2 getMediaSoupController();

    EventEmitter<RoomEventListener> getInternalEmitter();

    /**
     * The media session of a hive meeting.
     */
    MediaHive getMediaController();

    /**
     * The engine's local capture, whose camera is switched in both kinds of meeting.
     */
    app.middleware.MediaUtils getVideoController();
}
