/*
 * Operations on one room: messaging, room updates, auth-token retrieval, consumer registration and
 * setting the peer id. Only sendMessage, getAuthToken and updateRoom suspend, and getAuthToken
 * delivers a String.
 */
package app.controllers;

import socket.inbound.ConsumerModel;

public interface MeetingCommands {

    String getRoomId();

    Object sendMessage(String recipientId,String message,kotlin.coroutines.Continuation<? super kotlin.Unit> $completion);

    Object getAuthToken(String displayName, String recipientId,String clientSpecificId,String presetName,boolean webhook,kotlin.coroutines.Continuation<? super String> $completion);

    void addConsumer(ConsumerModel consumer);

    void setPeerId(String peerId);

    Object updateRoom(String senderId,String message,kotlin.coroutines.Continuation<? super kotlin.Unit> $completion);
}
