/*
 * Delivers a list of system messages under status 1, along with a flag that tells whether earlier
 * messages should be cleared; no request is involved.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.SystemMessage;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseSystemMessage extends Response
{
	private boolean                 responseClearPrevious  = false;
	private List<SystemMessage> responseSystemMessage = null;

	/**
	 * Package-private, so classes in this package can create an empty instance with a null list
	 * and the flag set to false.
	 */
	ResponseSystemMessage()
	{
		super();
	}

	public ResponseSystemMessage(@NotNull List<SystemMessage> responseSystemMessage, boolean clear)
	{
		super(1);
		this.responseSystemMessage = responseSystemMessage;
		responseClearPrevious      = clear;
	}

	public boolean isResponseClearPrevious()
	{
		return responseClearPrevious;
	}

	public List<SystemMessage> getResponseSystemMessage()
	{
		return responseSystemMessage;
	}
}
