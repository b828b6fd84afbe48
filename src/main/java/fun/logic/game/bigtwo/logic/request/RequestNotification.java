/*
 * Carries a player ID and is marked @Deprecated, so code that uses it gets a compiler deprecation
 * warning.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

@Deprecated
public class RequestNotification extends Request {

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private RequestNotification() {
        super();
    }

    public RequestNotification(String requestPlayerID) {
        this.requestPlayerID = requestPlayerID;
    }
}
