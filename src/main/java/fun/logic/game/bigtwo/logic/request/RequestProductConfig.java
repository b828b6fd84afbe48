/*
 * Asks for product configuration for one player and a platform number.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestProductConfig extends Request {

    private String requestPlayerID;

    /**
     * The default 1 is kept only by the private constructor; the public one always overwrites it
     * with its platform argument, whatever value is passed.
     */
    private int requestPlatform = 1;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private RequestProductConfig() {
    }

    public RequestProductConfig(@NotNull String playerID, int platform) {
        this.requestPlayerID = playerID;
        this.requestPlatform = platform;
    }

    public int getRequestPlatform() {
        return requestPlatform;
    }
}
