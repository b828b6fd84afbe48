/*
 * Carries the result of an app-request-sent request back to the caller. It holds either a status
 * alone, or status 1 with a list of rewards and a reduced form of the player. The payload fields
 * stay null when the status-only constructor is used.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestAppRequestSent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseAppRequestSent extends Response {

    private List<Reward> responseRewards;
    private Player responsePlayer;

    public List<Reward> getResponseRewards() {
        return responseRewards;
    }

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    private ResponseAppRequestSent() {}

    /**
     * Status-only form: rewards and player remain null, so readers must check for null before
     * using them.
     */
    public ResponseAppRequestSent(@NotNull RequestAppRequestSent request, int requestStatus) {
        super(request, requestStatus);
    }

    public ResponseAppRequestSent(
            @NotNull RequestAppRequestSent request,
            @NotNull List<Reward> responseRewards,
            @NotNull Player responsePlayer) {
        super(request, 1);
        this.responseRewards = responseRewards;
        // Keeps whatever getSimplified returns for the player, while the rewards list is stored as
        // given.
        this.responsePlayer = responsePlayer.getSimplified();
    }
}
