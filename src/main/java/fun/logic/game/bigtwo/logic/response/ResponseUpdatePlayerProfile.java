/*
 * Replies to a RequestUpdatePlayerProfile with the player's getSimplified() form under status 1,
 * or with a status only and a null player.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestUpdatePlayerProfile;

import org.jetbrains.annotations.NotNull;

public class ResponseUpdatePlayerProfile extends Response
{
	private Player responsePlayer;

	public Player getResponsePlayer()
	{
		return responsePlayer;
	}

	/**
	 * Private, so outside code must choose one of the request-bound constructors.
	 */
	private ResponseUpdatePlayerProfile()
	{
		super();
	}

	public ResponseUpdatePlayerProfile(@NotNull RequestUpdatePlayerProfile request, int requestStatus)
	{
		super(request, requestStatus);
	}

	public ResponseUpdatePlayerProfile(@NotNull RequestUpdatePlayerProfile request, @NotNull Player player)
	{
		super(request, 1);
		responsePlayer = player.getSimplified();
	}
}
