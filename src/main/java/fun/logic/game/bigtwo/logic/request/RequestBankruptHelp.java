/*
 * Carries a player ID and, optionally, a schedule time that is handed to the Request base class.
 */
package fun.logic.game.bigtwo.logic.request;

import org.jetbrains.annotations.NotNull;

public class RequestBankruptHelp extends fun.logic.common.messaging.Request {
    private String requestPlayerID = null;

    private RequestBankruptHelp() { }
    /**
     * The base class no-argument constructor runs implicitly here, so no schedule time is passed.
     */
    public RequestBankruptHelp(@NotNull String requestPlayerID) {
        this.requestPlayerID = requestPlayerID;
    }
    /**
     * Java requires the super call to come first, so scheduleTime reaches the base class before
     * the ID is stored.
     */
    public RequestBankruptHelp(@NotNull String requestPlayerID, long scheduleTime) {
        super(scheduleTime);
        this.requestPlayerID = requestPlayerID;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }
}
