/*
 * Replies to a RequestTopupTicket with a transaction ID under status 1, or with only a status, in
 * which case the ID getter returns null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.request.RequestTopupTicket;

import org.jetbrains.annotations.NotNull;

public class ResponseTopupTicket extends Response
{
	private String responseTransactionID;

	public String getResponseTransactionID()
	{
		return responseTransactionID;
	}

	private ResponseTopupTicket()
	{
		super();
	}

	public ResponseTopupTicket(@NotNull RequestTopupTicket request, int requestStatus)
	{
		super(request, requestStatus);
	}

	public ResponseTopupTicket(@NotNull RequestTopupTicket request, @NotNull String responseTransactionID)
	{
		super(request, 1);
		// The ID is stored unchanged, and no format check is made.
		this.responseTransactionID = responseTransactionID;
	}
}
