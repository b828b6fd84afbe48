/*
 * Reports a player leaving a table. It echoes the player ID and table ID straight from the
 * RequestTableLeave and adds whether the leave was automated.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.request.RequestTableLeave;

import org.jetbrains.annotations.NotNull;

public class ResponseTableLeave extends Response
{
    private String responsePlayerID;
    private String responseTableID;
    private boolean responseAutomated;

    public String getResponsePlayerID()
    {
        return responsePlayerID;
    }

    public String getResponseTableID()
    {
        return responseTableID;
    }

    public boolean isResponseAutomated()
    {
        return responseAutomated;
    }

    private ResponseTableLeave()
    {
        super();
    }

    public ResponseTableLeave(@NotNull RequestTableLeave request, int requestStatus)
    {
        super(request, requestStatus);
    }

    /**
     * The status is fixed at 1 here; the status-only constructor leaves both IDs null and the
     * automated flag false.
     */
    public ResponseTableLeave(@NotNull RequestTableLeave request, boolean responseAutomated)
    {
        super(request, 1);
        responsePlayerID     = request.getRequestPlayerID();
        responseTableID      = request.getRequestTableID();
        this.responseAutomated   = responseAutomated;
    }
}
