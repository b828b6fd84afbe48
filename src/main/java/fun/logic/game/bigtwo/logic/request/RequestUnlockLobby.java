/*
 * Asks to unlock one lobby for one player, holding only those two IDs.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestUnlockLobby extends Request {

    private String requestPlayerID = null;

    private String requestLobbyID = null;

    /**
     * Package-private, so other classes in this package can create it with both IDs left null.
     */
    RequestUnlockLobby() {
    }

    public RequestUnlockLobby(@NotNull String playerID, @NotNull String lobbyID) {
        this.requestPlayerID = playerID;
        this.requestLobbyID = lobbyID;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestLobbyID() {
        return requestLobbyID;
    }
}
