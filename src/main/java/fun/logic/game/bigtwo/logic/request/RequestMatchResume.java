/*
 * Carries one login ID, set by the public constructor. The private constructor leaves it null and
 * can be used only inside this class.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestMatchResume extends Request {

    private String requestLoginID;
    public String getRequestLoginID() {
        return requestLoginID;
    }

    private RequestMatchResume() {
        super();
    }

    public RequestMatchResume(@NotNull String requestLoginID) {
        this.requestLoginID = requestLoginID;
    }
}
