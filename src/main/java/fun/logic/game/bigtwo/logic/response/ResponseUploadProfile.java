/*
 * Replies to a RequestUploadProfile with the player's getSimplified() form under status 1, or with
 * a status only and a null player.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestUploadProfile;

import org.jetbrains.annotations.NotNull;

public class ResponseUploadProfile extends Response
{
	private Player responsePlayer;

	public Player getResponsePlayer()
	{
		return responsePlayer;
	}

	/**
	 * Private, so outside code must use one of the request-bound constructors.
	 */
	private ResponseUploadProfile()
	{
		super();
	}

	public ResponseUploadProfile(@NotNull RequestUploadProfile request, int requestStatus)
	{
		super(request, requestStatus);
	}

	public ResponseUploadProfile(@NotNull RequestUploadProfile request, @NotNull Player player)
	{
		super(request, 1);
		responsePlayer = player.getSimplified();
	}
}
