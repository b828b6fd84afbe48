/*
 * Callback receiving an integer result code from a connection attempt.
 */
package fun.logic.game.bigtwo.client.messaging;

public interface ConnectionListener {
    void onConnect(int resultCode);
}
