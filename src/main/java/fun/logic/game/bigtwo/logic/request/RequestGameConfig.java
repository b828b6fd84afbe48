/*
 * Carries one login ID. The private constructor leaves it null, and the public one stores the
 * given string unchecked.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

public class RequestGameConfig extends Request {

    private String requestLoginID;
    public String getRequestLoginID() {
        return requestLoginID;
    }

    private RequestGameConfig() {
        super();
    }

    public RequestGameConfig(String requestLoginID) {
        this.requestLoginID = requestLoginID;
    }
}
