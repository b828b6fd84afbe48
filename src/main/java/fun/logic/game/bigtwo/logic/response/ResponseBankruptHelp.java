/*
 * Returns the outcome of a bankrupt-help request. It holds a reduced player when the status is 1
 * and nothing but the status otherwise.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestBankruptHelp;

import org.jetbrains.annotations.NotNull;

public class ResponseBankruptHelp extends Response {
    private Player responsePlayer;

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    private ResponseBankruptHelp() {}

    public ResponseBankruptHelp(@NotNull RequestBankruptHelp request, int requestStatus) {
        super(request, requestStatus);
    }

    /**
     * The player must be non-null per its annotation, and the field takes getSimplified's result
     * rather than the argument.
     */
    public ResponseBankruptHelp(
            @NotNull RequestBankruptHelp request,
            @NotNull Player responsePlayer) {
        super(request, 1);
        this.responsePlayer = responsePlayer.getSimplified();
    }
}
