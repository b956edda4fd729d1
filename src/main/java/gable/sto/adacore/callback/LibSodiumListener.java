/*
 * Handshake callback: onHandshakeSuccess takes no argument, and onHandshakeFail receives the
 * Exception.
 */
package gable.sto.adacore.callback;

public interface LibSodiumListener {
    void onHandshakeSuccess();
    void onHandshakeFail(Exception e);
}
