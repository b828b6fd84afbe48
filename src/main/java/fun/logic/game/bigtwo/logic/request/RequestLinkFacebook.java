/*
 * Carries a token string and a player ID. The constructor takes the token first and the player ID
 * second, so swapping the two arguments still compiles but puts each value in the wrong field.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

public class RequestLinkFacebook extends Request {

    private String requestFacebookToken;
    public String getRequestFacebookToken() {
        return requestFacebookToken;
    }

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private RequestLinkFacebook() {
        super();
    }

    public RequestLinkFacebook(String requestFacebookToken, String requestPlayerID) {
        this.requestFacebookToken = requestFacebookToken;
        this.requestPlayerID = requestPlayerID;
    }
}
