/*
 * Single-method callback that receives a ClientState value through onEvent.
 */
package app.socket;

import app.net.ClientState;

public interface EventListener {
    void onEvent(ClientState state);
}
