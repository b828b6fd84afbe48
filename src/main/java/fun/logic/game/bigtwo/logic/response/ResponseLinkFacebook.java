/*
 * Replies to a RequestLinkFacebook with the player produced by getSimplified(), or, through the
 * status-only constructor, with a caller-chosen status and a null player.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestLinkFacebook;

import org.jetbrains.annotations.NotNull;

public class ResponseLinkFacebook extends Response {

	private Player responsePlayer;

	public Player getResponsePlayer() {
		return responsePlayer;
	}

	private ResponseLinkFacebook() {
	}

	public ResponseLinkFacebook(@NotNull RequestLinkFacebook request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseLinkFacebook(@NotNull RequestLinkFacebook request, @NotNull Player player) {
		super(request, 1);
		// Stores the object returned by getSimplified(), not the argument itself.
		responsePlayer = player.getSimplified();
	}

}
