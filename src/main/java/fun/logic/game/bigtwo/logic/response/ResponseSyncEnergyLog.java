/*
 * Replies to a RequestSyncEnergyLog with either a status alone or, under status 1, the player; the
 * status-only form leaves the player null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestSyncEnergyLog;

import org.jetbrains.annotations.NotNull;

public class ResponseSyncEnergyLog extends Response
{
    private Player responsePlayer;

    public Player getResponsePlayer()
    {
        return responsePlayer;
    }

    private ResponseSyncEnergyLog()
    {
        super();
    }

    public ResponseSyncEnergyLog(@NotNull RequestSyncEnergyLog request, int requestStatus)
    {
        super(request, requestStatus);
    }

    public ResponseSyncEnergyLog(@NotNull RequestSyncEnergyLog request, @NotNull Player responsePlayer)
    {
        super(request, 1);
        // Unlike most replies here, which use getSimplified(), this one stores the player's
        // getMasked() form.
        this.responsePlayer = responsePlayer.getMasked();
    }
}
