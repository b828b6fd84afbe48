/*
 * Wraps the answer to a bailout request. A status-only constructor covers outcomes with no
 * payload, and a second constructor fixes the status at 1 and records the player together with
 * product and transaction identifiers. Getters expose the fields, and nothing in the class changes
 * them after construction.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestBailout;

import org.jetbrains.annotations.NotNull;

public class ResponseBailout extends Response {
    private Player responsePlayer;
    private String responseProductID;
    private String responseTransactionID;

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    public String getResponseProductID() {
        return responseProductID;
    }

    public String getResponseTransactionID() {
        return responseTransactionID;
    }

    private ResponseBailout() {}

    public ResponseBailout(@NotNull RequestBailout request, int requestStatus) {
        super(request, requestStatus);
    }

    public ResponseBailout(
            @NotNull RequestBailout request,
            @NotNull Player responsePlayer,
            @NotNull String responseProductID,
            @NotNull String responseTransactionID) {
        super(request, 1);
        // Only the player is reduced through getSimplified; the two identifier strings are kept
        // exactly as given.
        this.responsePlayer = responsePlayer.getSimplified();
        this.responseProductID = responseProductID;
        this.responseTransactionID = responseTransactionID;
    }

}
