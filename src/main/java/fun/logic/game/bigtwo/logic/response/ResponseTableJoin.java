/*
 * Answers table join and ready requests. Each payload constructor records the table ID, a ready
 * flag and the acting player in its getMasked() form, and sets the status to 1. The
 * RequestTableReady constructor that takes a map also builds a roster of players keyed by player
 * ID; every other constructor leaves that roster null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestTableJoin;
import fun.logic.game.bigtwo.logic.request.RequestTableReady;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ResponseTableJoin extends Response
{
    private Player responsePlayer;
    private String responseTableID;
    private boolean responseReady;
    /**
     * Maps each player ID to that player's masked form and ready flag; it is null unless the
     * five-argument constructor built it.
     */
    private HashMap<String, Pair<Player, Boolean>> responsePlayers;

    public Player getResponsePlayer()
    {
        return responsePlayer;
    }

    public String getResponseTableID()
    {
        return responseTableID;
    }

    public boolean isResponseReady()
    {
        return responseReady;
    }

    public HashMap<String, Pair<Player, Boolean>> getResponsePlayers()
    {
        return responsePlayers;
    }

    private ResponseTableJoin()
    {
        super();
    }

    /**
     * Status-only reply: the table ID and player stay null and ready stays false.
     */
    public ResponseTableJoin(@NotNull RequestTableJoin request, int requestStatus)
    {
        super(request, requestStatus);
    }

    public ResponseTableJoin(@NotNull RequestTableJoin request, @NotNull String responseTableID, @NotNull Player player,
                             boolean ready)
    {
        super(request, 1);
        responsePlayer = player.getMasked();
        this.responseTableID = responseTableID;
        responseReady = ready;
    }

    public ResponseTableJoin(@NotNull RequestTableReady request, @NotNull String responseTableID, @NotNull Player player,
                             boolean ready)
    {
        super(request, 1);
        responsePlayer = player.getMasked();
        this.responseTableID = responseTableID;
        responseReady = ready;
    }

    public ResponseTableJoin(@NotNull RequestTableReady request, @NotNull String responseTableID, @NotNull Player player,
                             boolean ready,
                             @NotNull Map<Player, Boolean> mergedTablePlayers)
    {
        super(request, 1);
        responsePlayer = player.getMasked();
        this.responseTableID = responseTableID;
        responseReady = ready;

        // Each Player key becomes its getPlayerID() string. If two players share an ID, whichever
        // entry comes later in the source map's iteration order overwrites the earlier one.
        this.responsePlayers = new HashMap<>();
        for(Map.Entry<Player, Boolean> entry : mergedTablePlayers.entrySet())
        {
            responsePlayers.put(entry.getKey().getPlayerID(), new Pair<>(entry.getKey().getMasked(), entry.getValue()));
        }
    }
}
