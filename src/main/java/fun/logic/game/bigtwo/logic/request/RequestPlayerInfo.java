/*
 * Holds one login ID for a player-info request; the public constructor stores it as given, with no
 * null check.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

public class RequestPlayerInfo extends Request {

    private String requestLoginID;

    public String getRequestLoginID() {
        return requestLoginID;
    }

    private RequestPlayerInfo() {
    }

    public RequestPlayerInfo(String loginID) {
        this.requestLoginID = loginID;
    }
}
