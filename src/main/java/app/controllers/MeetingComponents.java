package app.controllers;

import app.android.PlatformUtilsProvider;
import app.api.ApiClient2;
import events.EventEmitter;
import app.events.EventListener;
import app.media.RoomParticipants;
import app.middleware.MiddlewareProvider;
import app.plugin.PluginsController;
import app.polls.PollsModule;
import app.socket.SockratesSocketService;
import chat.ChatController;
import controllers.stage.BaseController;
import featureflag.FeatureFlagProvider;
import socket.RoomNodeSocket;
import socket.SocketIoMessageParser;

/**
 * Getters only. Nothing here creates, replaces or disposes a component, so lifetime is left to
 * implementations.
 */
public interface MeetingComponents {

    PlatformUtilsProvider getPlatformUtilsProvider();
    PluginsController getPluginsController();
    EventEmitter<EventListener> getEventEmitter();
    ApiClient2 getApiClient();
    SockratesSocketService getSockratesSocketService();
    MeetingPermissions getMeetingPermissions();
    MeetingState getMeetingState();
    SocketIoMessageParser getSocketIoMessageParser();

    PollsModule getPollsModule();

    FeatureFlagProvider getFeatureFlagProvider();

    ParticipantController getParticipantController();

    MeetingCommands getMeetingCommands();

    RoomParticipants getRoomParticipants();

    MeetingChannel getMeetingChannel();

    /**
     * The stage controller is exposed only as BaseController, so callers see only that type's
     * members.
     */
    BaseController getStageController();

    RoomNodeSocket getRoomNodeSocket();

    RoomSession getRoomSession();

    SelfController getSelfController();

    MiddlewareProvider getMiddlewareProvider();

    MeetingListener getMeetingListener();

    ChatController getChatController();
}
