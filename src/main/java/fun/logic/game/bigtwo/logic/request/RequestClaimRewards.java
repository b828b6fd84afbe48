/*
 * Pairs a player ID with a list of reward IDs. The list is kept by reference, not copied, so
 * changes the caller makes to it stay visible through getRequestRewardIDs.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RequestClaimRewards extends Request {
    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private List<String> requestRewardIDs;
    public List<String> getRequestRewardIDs() {
        return requestRewardIDs;
    }

    /**
     * Leaves both fields null.
     */
    private RequestClaimRewards() {}

    public RequestClaimRewards(@NotNull String requestPlayerID, @NotNull List<String> requestRewardIDs) {
        this.requestPlayerID = requestPlayerID;
        this.requestRewardIDs = requestRewardIDs;
    }
}
