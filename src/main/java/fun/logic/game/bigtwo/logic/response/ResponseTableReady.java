/*
 * Confirms a ready request by copying the requesting player's ID and the table ID from the
 * RequestTableReady under status 1. Otherwise it carries only a status, with both IDs null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.request.RequestTableReady;

import org.jetbrains.annotations.NotNull;

public class ResponseTableReady extends Response
{
    private String responsePlayerID;
    private String responseTableID;

    public String getResponsePlayerID()
    {
        return responsePlayerID;
    }

    public String getResponseTableID()
    {
        return responseTableID;
    }

    private ResponseTableReady()
    {
        super();
    }

    public ResponseTableReady(@NotNull RequestTableReady request, int requestStatus)
    {
        super(request, requestStatus);
    }

    public ResponseTableReady(@NotNull RequestTableReady request)
    {
        super(request, 1);
        // The IDs are read once here, so later reassignments of the request's fields do not reach
        // this reply.
        responsePlayerID     = request.getRequestPlayerID();
        responseTableID      = request.getRequestTableID();
    }
}
