/*
 * Pairs a player ID with one achievement ID. Both are fixed at construction and exposed only
 * through getters.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestClaimAchievement extends Request {
    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private String requestAchievementID;
    public String getRequestAchievementID() {
        return requestAchievementID;
    }

    /**
     * Leaves both IDs null and can be reached only from inside this class.
     */
    private RequestClaimAchievement() {}

    public RequestClaimAchievement(@NotNull String requestPlayerID, @NotNull String requestAchievementID) {
        this.requestPlayerID = requestPlayerID;
        this.requestAchievementID = requestAchievementID;
    }
}
