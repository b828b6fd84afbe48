/*
 * Answers a RequestMatchReplay with the match as returned by getMasked() and the players list; the
 * status-only constructor leaves both null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestMatchReplay;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseMatchReplay extends Response {

	private Match responseMatch;
	private List<Player> responsePlayers;

	public Match getResponseMatch() {
		return responseMatch;
	}

	public List<Player> getResponsePlayers() {
		return responsePlayers;
	}

	private ResponseMatchReplay() {
	}

	public ResponseMatchReplay(@NotNull RequestMatchReplay request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseMatchReplay(@NotNull RequestMatchReplay request,
			@NotNull Match match, @NotNull List<Player> players) {
		super(request, 1);
		responseMatch = match.getMasked();
		// Unlike in ResponseMatchStart, the players are stored as the given list without masking
		// or simplifying each one, and the list itself is not copied.
		responsePlayers = players;
	}

}
