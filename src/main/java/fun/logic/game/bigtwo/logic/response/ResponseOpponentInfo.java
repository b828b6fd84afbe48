/*
 * Answers a RequestOpponentInfo with the player as returned by getSimplified(), or with a
 * caller-chosen status and a null player.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestOpponentInfo;

import org.jetbrains.annotations.NotNull;

public class ResponseOpponentInfo extends Response {

	private Player responsePlayer;

	public Player getResponsePlayer() {
		return responsePlayer;
	}

	private ResponseOpponentInfo() {
	}

	public ResponseOpponentInfo(@NotNull RequestOpponentInfo request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseOpponentInfo(@NotNull RequestOpponentInfo request, @NotNull Player player) {
		super(request, 1);
		// The argument itself is not kept; only the object getSimplified() returns is.
		responsePlayer = player.getSimplified();
	}

}
