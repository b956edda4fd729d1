/*
 * Handshake callback: onHandshake takes no argument, and onError receives the Exception.
 */
package gable.sto.adacore.callback;

public interface HandshakeListener {
    void onHandshake();
    void onError(Exception e);
}
