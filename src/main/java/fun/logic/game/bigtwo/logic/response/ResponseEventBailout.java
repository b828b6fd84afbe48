/*
 * Answers an event bailout with the player's event status, the player and the event lobby
 * configuration. Either only a status is set, or the status is 1 and all three payload fields are
 * filled from non-null arguments.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestEventBailout;

import org.jetbrains.annotations.NotNull;

public class ResponseEventBailout extends Response {
    private EventPlayerStatus responsePlayerStatus;
    private Player responsePlayer;
    private GameConfig.Lobby responseEvent;

    public EventPlayerStatus getResponsePlayerStatus() {
        return responsePlayerStatus;
    }

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    public GameConfig.Lobby getResponseEvent() {
        return responseEvent;
    }

    private ResponseEventBailout() {}

    public ResponseEventBailout(@NotNull RequestEventBailout request, int requestStatus) {
        super(request, requestStatus);
    }

    public ResponseEventBailout(
            @NotNull RequestEventBailout request, 
            @NotNull EventPlayerStatus responsePlayerStatus,
            @NotNull Player player,
            @NotNull GameConfig.Lobby event) {
        super(request, 1);
        this.responsePlayerStatus = responsePlayerStatus;
        // The player is stored as passed, without the getSimplified step that other responses in
        // this package apply.
        this.responsePlayer = player;
        this.responseEvent = event;
    }

}
