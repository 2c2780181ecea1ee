/*
 * Holds three enums of request types whose integer codes are computed once, inside each constant's
 * constructor, through the helpers on the shared INSTANCE. Media codes get bit 24 set by
 * withFlagBit. Preset codes get prefix 5 packed into the upper 16 bits by packIds. Room codes also
 * go through packIds, but with a zero prefix, so they keep their raw number. Callers read the
 * result through getCode, and the private constructor leaves INSTANCE as the only instance.
 */
package app.socket;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class MediaConstants {

    public static final MediaConstants INSTANCE = new MediaConstants();


    private MediaConstants() {
    }

    public final int withFlagBit(int code) {
        // ORs in bit 24 and leaves lower bits as they are, so code 3 becomes 0x1000003 (16777219).
        return code | 0x1000000;
    }

    // Places prefix in the upper 16 bits and adds code.
    public final int packIds(int prefix, int code) {
        // Example: prefix 5 and code 1 give 5 << 16 = 327680, plus 1 = 327681. The code must stay
        // below 65536, or the addition carries into the prefix bits.
        return (prefix << 16) + code;
    }

    public static enum MediaRequestType {
        UNKNOWN(0),
        CREATE_WEBRTC_TRANSPORT(1),
        PRODUCE(2),
        CONSUME(3),
        TOGGLE_PRODUCER(4),
        TOGGLE_CONSUMER(5),
        CLOSE_PRODUCER(6),
        CLOSE_CONSUMER(7),
        JOIN_ROOM(16),
        LEAVE_ROOM(17),
        SELECTED_PEER(18),
        GLOBAL_PIN_PEER(19),
        SELF_JOIN_COMPLETE(20),
        PEER_JOINED_BROADCAST(25),
        PEER_LEAVE_BROADCAST(26),
        PEER_PRODUCER_CREATE_BROADCAST(27),
        PEER_PRODUCER_TOGGLE_BROADCAST(28),
        PEER_PRODUCER_CLOSE_BROADCAST(29),
        GLOBAL_PEER_PIN_BROADCAST(30),
        RECORDING_STARTED_BROADCAST(31),
        RECORDING_STOPPED_BROADCAST(32),
        MEDIA_ROOM_TERMINATION_BROADCAST(36),
        SELECTED_PEER_DIFF(40),
        RENEGOTIATE_SESSION_DESCRIPTION(50),
        KICK_PEER(90),
        KICK_ALL(91),
        HOST_CONTROL_PEER(93),
        HOST_CONTROL_ALL_PEERS(94);

        /**
         * Kotlin EnumEntries list built once from values(), in declaration order.
         */
        private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());

        private final int code;

        private MediaRequestType(int code) {
            // INSTANCE belongs to the outer class, whose static initializer runs when it is first
            // used here. So JOIN_ROOM(16) gets 0x1000010 (16777232), distinct from
            // RoomRequestType.JOIN_ROOM.
            this.code = MediaConstants.INSTANCE.withFlagBit(code);
        }

        public final int getCode() {
            return code;
        }
    }

    public static enum PresetRequestType {
        GET_USER_PRESET(0),
        UPDATE_USER_PRESET(1);

        private final int prefix;
        private final int code;

        private PresetRequestType(int code) {
            // The prefix is set before packIds reads it.
            this.prefix = 5;
            // Gives GET_USER_PRESET 327680 and UPDATE_USER_PRESET 327681.
            this.code = MediaConstants.INSTANCE.packIds(prefix, code);
        }

        private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());

        public final int getCode() {
            return code;
        }
    }

    public static enum RoomRequestType {
        GET_PEER_INFO(0),
        UPDATE_PEER_INFO(1),
        GET_ROOM_PEERS_INFO(2),
        JOIN_ROOM(3),
        LEAVE_ROOM(4),
        GET_ROOM_INFO(5),
        UPDATE_ROOM_INFO(6),
        CLOSE_ROOM(7),
        STARTED(8),
        STOPPED(9),
        ERRORED(10),
        GET_STAGE_PEERS(11),
        GET_STAGE_REQUESTS(12),
        REQUEST_STAGE_ACCESS(13),
        CANCEL_STAGE_REQUEST(14),
        GRANT_STAGE_REQUEST(15),
        DENY_STAGE_REQUEST(16),
        ROOM_PEER_COUNT(17),
        JOIN_STAGE(18),
        LEAVE_STAGE(19),
        GET_ALL_ADDED_PARTICIPANTS(28),
        BROADCAST_MESSAGE(29),
        KICK(30),
        KICK_ALL(31),
        GET_WAITING_ROOM_REQUESTS(33),
        ACCEPT_WAITING_ROOM_REQUESTS(34),
        WAITING_ROOM_REQUEST_ACCEPTED(35),
        DENY_WAITING_ROOM_REQUESTS(36),
        WAITING_ROOM_REQUEST_REJECTED(37),
        PEER_STAGE_STATUS_UPDATE(38),
        BROADCAST_TO_PEERS(39),
        RECORDING_STARTED(40),
        RECORDING_STOPPED(41),
        RECORDING_PAUSED(42),
        GET_ROOM_STAGE_STATE(43);

        private static final EnumEntries lookup;

        static {
            // Runs after all constants are built, since enum constants are initialized first in
            // the static order.
            lookup = EnumEntriesKt.enumEntries(values());
        }

        // Never assigned, so the prefix is always 0.
        private int prefix;
        private final int code;

        private RoomRequestType(int code) {
            // With a prefix of 0, packIds returns the raw number, so KICK(30) has code 30.
            this.code = MediaConstants.INSTANCE.packIds(prefix, code);
        }

        public final int getCode() {
            return code;
        }
    }

}
