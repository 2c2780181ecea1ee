/*
 * Callback that receives a message as an int type, a string of args and a byte payload.
 */
package app.socket;

public interface MessageHandler {
    void onMessage(int type, String args, byte[] payload);
}
