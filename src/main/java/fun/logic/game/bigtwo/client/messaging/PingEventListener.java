/*
 * Receives ping round-trip times, loss and send counts, and timeouts.
 */
package fun.logic.game.bigtwo.client.messaging;

public interface  PingEventListener {
    public void onPingResult(int pingTime, int lost, int sent);

    public void onPingTimeout();
}
