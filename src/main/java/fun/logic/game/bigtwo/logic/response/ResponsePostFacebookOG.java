/*
 * Answers a RequestPostFacebookOG with the player as returned by getSimplified(), or with a
 * caller-chosen status and a null player.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestPostFacebookOG;

import org.jetbrains.annotations.NotNull;

public class ResponsePostFacebookOG extends Response {

	private Player responsePlayer;

	public Player getResponsePlayer() {
		return responsePlayer;
	}

	private ResponsePostFacebookOG() {
	}

	public ResponsePostFacebookOG(@NotNull RequestPostFacebookOG request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponsePostFacebookOG(@NotNull RequestPostFacebookOG request, @NotNull Player player) {
		super(request, 1);
		// Only the simplified object is stored; the argument passed in is not kept.
		responsePlayer = player.getSimplified();
	}

}
