/*
 * Replies to a RequestUnlockLobby with the player, in getSimplified() form, and the list of
 * rewards under status 1. Otherwise it carries only a status, and both fields are null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestUnlockLobby;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseUnlockLobby extends Response
{
    private Player responsePlayer;
    private List<Reward> responseRewards;

    /**
     * Package-private no-argument constructor, reachable from this package, giving an instance
     * with both fields null.
     */
    ResponseUnlockLobby()
    {
        super();
    }

    public Player getResponsePlayer()
    {
        return responsePlayer;
    }

    public List<Reward> getResponseRewards()
    {
        return responseRewards;
    }

    public ResponseUnlockLobby(@NotNull RequestUnlockLobby request, int requestStatus)
    {
        super(request, requestStatus);
    }

    public ResponseUnlockLobby(@NotNull RequestUnlockLobby request, @NotNull Player player, @NotNull List<Reward> rewardList)
    {
        super(request, 1);
        responsePlayer = player.getSimplified();
        responseRewards = rewardList;
    }
}
