/*
 * Reports the outcome of claiming an achievement. On success it echoes the achievement ID from the
 * request and adds the reduced player and the list of granted rewards. The status-only constructor
 * leaves all three fields null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestClaimAchievement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseClaimAchievement extends Response {
    private String responseAchievementID;
    private Player responsePlayer;
    private List<Reward> responseRewards;

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    public List<Reward> getResponseRewards() {
        return responseRewards;
    }

    public String getResponseAchievementID() {
        return responseAchievementID;
    }

    private ResponseClaimAchievement() {}

    public ResponseClaimAchievement(@NotNull RequestClaimAchievement request, int requestStatus) {
        super(request, requestStatus);
    }

    public ResponseClaimAchievement(
            @NotNull RequestClaimAchievement request,
            @NotNull Player player,
            @NotNull List<Reward> responseRewards) {
        super(request, 1);
        // The ID is read from the request rather than passed separately, so it matches the claim
        // being answered.
        responseAchievementID = request.getRequestAchievementID();
        responsePlayer = player.getSimplified();
        this.responseRewards = responseRewards;
    }
}
