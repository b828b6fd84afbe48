/*
 * Answers a RequestMatchResume with the masked match, the table ID and the players, or with a
 * caller-chosen status and all three fields null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestMatchResume;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseMatchResume extends Response {

	private Match responseMatch;
	private String responseTableID;
	private List<Player> responsePlayers;

	public Match getResponseMatch() {
		return responseMatch;
	}

	public String getResponseTableID() {
		return responseTableID;
	}

	public List<Player> getResponsePlayers() {
		return responsePlayers;
	}

	private ResponseMatchResume() {
	}

	public ResponseMatchResume(@NotNull RequestMatchResume request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseMatchResume(@NotNull RequestMatchResume request,
			@NotNull Match match, @NotNull String tableID, @NotNull List<Player> players) {
		super(request, 1);
		// Only the match is passed through getMasked(); the table ID and the players list are
		// stored exactly as given, the list by reference.
		responseMatch = match.getMasked();
		responseTableID = tableID;
		responsePlayers = players;
	}

}
