/*
 * Carries one player ID, which the public constructor stores unchecked; the private constructor
 * leaves it null.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

public class RequestOpponentInfo extends Request {

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private RequestOpponentInfo() {
        super();
    }

    public RequestOpponentInfo(String requestPlayerID) {
        this.requestPlayerID = requestPlayerID;
    }

}
