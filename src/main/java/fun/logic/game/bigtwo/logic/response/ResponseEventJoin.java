/*
 * Answers a request to join an event. On success it carries the event lobby configuration, the
 * player's status in that event and the reduced player; otherwise it carries only the status.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestEventJoin;

import org.jetbrains.annotations.NotNull;

public class ResponseEventJoin extends Response{

    private GameConfig.Lobby responseEvent;
    private EventPlayerStatus responsePlayerStatus;
    private Player responsePlayer;

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    public EventPlayerStatus getResponsePlayerStatus() {
        return responsePlayerStatus;
    }

    public GameConfig.Lobby getResponseEvent() {
        return responseEvent;
    }

    private ResponseEventJoin() {}

    public ResponseEventJoin(@NotNull RequestEventJoin request, int requestStatus) {
        super(request, requestStatus);
    }

    /**
     * event has no NotNull annotation and is stored as given, so a successful response may still
     * hold a null event. The status is also stored as given, and only the player goes through
     * getSimplified.
     */
    public ResponseEventJoin(
            @NotNull RequestEventJoin request, 
            @NotNull Player player,
            @NotNull EventPlayerStatus playerStatus,
            GameConfig.Lobby event) {
        super(request, 1);
        this.responseEvent = event;
        this.responsePlayerStatus = playerStatus;
        this.responsePlayer = player.getSimplified();
    }

}
