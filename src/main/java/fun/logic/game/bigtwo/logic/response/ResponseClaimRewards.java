/*
 * Reports the outcome of a claim-rewards request. It carries either just a status, or status 1
 * with the reduced player and the rewards list.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestClaimRewards;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseClaimRewards extends Response {
    private Player responsePlayer;
    private List<Reward> responseRewards;

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    public List<Reward> getResponseRewards() {
        return responseRewards;
    }

    private ResponseClaimRewards() {}

    public ResponseClaimRewards(@NotNull RequestClaimRewards request, int requestStatus) {
        super(request, requestStatus);
    }

    /**
     * The rewards list is stored as given and not copied, so changes the caller makes to it
     * afterwards show through getResponseRewards.
     */
    public ResponseClaimRewards(
            @NotNull RequestClaimRewards request,
            @NotNull Player player,
            @NotNull List<Reward> responseRewards) {
        super(request, 1);
        responsePlayer = player.getSimplified();
        this.responseRewards = responseRewards;
    }
}
