/*
 * Answers a request to leave an event, returning only a status or, with status 1, the player
 * reduced through getSimplified.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestEventLeave;

import org.jetbrains.annotations.NotNull;

public class ResponseEventLeave extends Response{

    private Player responsePlayer;

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    /**
     * Builds an instance with responsePlayer null, the same payload state the status-only
     * constructor leaves.
     */
    private ResponseEventLeave() {}

    public ResponseEventLeave(@NotNull RequestEventLeave request, int requestStatus) {
        super(request, requestStatus);
    }

    public ResponseEventLeave(
            @NotNull RequestEventLeave request, 
            @NotNull Player player) {
        super(request, 1);
        this.responsePlayer = player.getSimplified();
    }

}
