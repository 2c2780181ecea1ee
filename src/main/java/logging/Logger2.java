/*
 * Receives log messages at four levels: info, warning, error and debug.
 */
package logging;

public interface Logger2 {

    void onInfo(String message);

    void onWarning(String message);

    void onError(String message);

    void onDebug(String message);
}
