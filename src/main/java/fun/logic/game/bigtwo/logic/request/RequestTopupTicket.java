/*
 * Pairs a Transaction.Channel with a player ID for a top-up ticket request.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.Transaction;

import org.jetbrains.annotations.NotNull;

public class RequestTopupTicket extends Request {

    private String requestPlayerID = null;

    private Transaction.Channel requestChannel = null;

    private RequestTopupTicket() {
    }

    /**
     * Takes the channel first and the player ID second; both fields stay null only when the
     * private constructor is used.
     */
    public RequestTopupTicket(@NotNull Transaction.Channel channel, @NotNull String playerID) {
        this.requestChannel = channel;
        this.requestPlayerID = playerID;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public Transaction.Channel getRequestChannel() {
        return requestChannel;
    }
}
