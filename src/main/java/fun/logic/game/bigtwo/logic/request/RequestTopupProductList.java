/*
 * Requests the top-up product list for one player; the class is @Deprecated and stores only the
 * player ID.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class RequestTopupProductList extends Request {

    private String requestPlayerID;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private RequestTopupProductList() {
    }

    public RequestTopupProductList(@NotNull String playerID) {
        this.requestPlayerID = playerID;
    }
}
