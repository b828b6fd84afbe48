/*
 * Answers a friend-list request with the friends in masked form and, when supplied, the requesting
 * player in reduced form.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestFriendList;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseFriendList extends Response {
    private int responsePlayerRank;
    private Player responsePlayer;
    private List<Player> responsePlayers;

    public int getResponsePlayerRank() {
        return responsePlayerRank;
    }

    public List<Player> getResponsePlayers() {
        return responsePlayers;
    }

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    private ResponseFriendList() {}

    public ResponseFriendList(@NotNull RequestFriendList request, int requestStatus) {
        super(request, requestStatus);
    }

    public ResponseFriendList(
            @NotNull RequestFriendList request, 
            @NotNull List<Player> responsePlayers, 
            Player responsePlayer) {
        super(request, 1);
        // The player argument may be null; then responsePlayer stays null while the friends list
        // is still built.
        if (responsePlayer != null) {
            this.responsePlayer = responsePlayer.getSimplified();
        }
        // A new list receives one masked entry per friend in input order. Two friends in give two
        // masked entries out, and an empty input gives an empty list.
        this.responsePlayers = new ArrayList<>();
        for (Player player : responsePlayers) {
            this.responsePlayers.add(player.getMasked());
        }
    }
}
