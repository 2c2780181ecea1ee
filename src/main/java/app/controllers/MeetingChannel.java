/*
 * Lifecycle of the connection behind a RoomChannel: getChannel exposes it, and connect, reconnect
 * and disconnect each run as suspending calls.
 */
package app.controllers;

public interface MeetingChannel {

    RoomChannel getChannel();

    Object connect(kotlin.coroutines.Continuation<? super kotlin.Unit> $completion);

    Object reconnect(kotlin.coroutines.Continuation<? super kotlin.Unit> $completion);

    Object disconnect(kotlin.coroutines.Continuation<? super kotlin.Unit> $completion);
}
