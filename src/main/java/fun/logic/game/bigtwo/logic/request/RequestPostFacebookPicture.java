/*
 * Carries a player ID, screenshot bytes and a user message as one request; each is stored as
 * passed in and returned by its getter.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestPostFacebookPicture extends Request {
    private String requestPlayerID;
    /**
     * The array itself is kept and returned, not a copy, so writes to it by the caller or by a
     * reader change the request's content.
     */
    private byte[] requestScreenShot;
    private String requestUserMessage;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public byte[] getRequestScreenShot() {
        return requestScreenShot;
    }

    public String getRequestUserMessage() {
        return requestUserMessage;
    }

    private RequestPostFacebookPicture() {
    }

    public RequestPostFacebookPicture(@NotNull String playerID, @NotNull byte[] screenShot, @NotNull String userMessage) {
        this.requestPlayerID = playerID;
        this.requestScreenShot = screenShot;
        this.requestUserMessage = userMessage;
    }
}
