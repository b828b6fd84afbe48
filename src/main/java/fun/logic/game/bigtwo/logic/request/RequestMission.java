/*
 * Carries one player ID. Its no-argument constructor is package-private, so other classes in this
 * package can create an empty instance.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

public class RequestMission extends Request {

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    RequestMission() {
        super();
    }

    public RequestMission(String requestPlayerID) {
        this.requestPlayerID = requestPlayerID;
    }

}
