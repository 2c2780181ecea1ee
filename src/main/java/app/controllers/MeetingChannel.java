package app.controllers;

public interface MeetingChannel {

    /**
     * getChannel returns directly, while the three connection calls take a $completion.
     */
    RoomChannel getChannel();

    Object connect(ad.d_2<? super wc.j0_2> $completion);

    Object reconnect(ad.d_2<? super wc.j0_2> $completion);

    Object disconnect(ad.d_2<? super wc.j0_2> $completion);
}
