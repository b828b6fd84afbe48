/*
 * Carries a player ID and the raw bytes of a profile thumbnail.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestUploadProfile extends Request {

    private String requestPlayerID;

    /**
     * The caller's array is kept, not copied, so changing it after construction changes what
     * getRequestThumbnailContent returns.
     */
    private byte[] requestThumbnailContent;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public byte[] getRequestThumbnailContent() {
        return requestThumbnailContent;
    }

    private RequestUploadProfile() {
    }

    public RequestUploadProfile(@NotNull String requestPlayerID, @NotNull byte[] requestThumbnailContent) {
        this.requestPlayerID = requestPlayerID;
        this.requestThumbnailContent = requestThumbnailContent;
    }
}
