/*
 * Announces a match start with the masked match, the table ID, a bot flag and a list of players,
 * each passed through getMasked(). The status-only constructor leaves the objects null and the bot
 * flag false.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseMatchStart extends Response {

	private Match responseMatch = null;
	private List<Player> responsePlayers = null;
	private String responseTableID = null;
	private boolean responseUseBot = false;

	private ResponseMatchStart() {
	}

	public ResponseMatchStart(int status) {
		super(status);
	}

	public ResponseMatchStart(@NotNull Match responseMatch, @NotNull String tableid, @NotNull List<Player> players,
			boolean bot) {
		super(1);
		this.responseMatch = responseMatch.getMasked();
		// A fresh list is filled from players, so the reply holds masked entries and is unaffected
		// by later changes to the caller's list.
		this.responsePlayers = new ArrayList<>();
		this.responseTableID = tableid;
		this.responseUseBot = bot;
		for (Player player : players) {
			responsePlayers.add(player.getMasked());
		}

	}

	public Match getResponseMatch() {
		return responseMatch;
	}

	public List<Player> getResponsePlayers() {
		return responsePlayers;
	}

	public String getResponseTableID() {
		return responseTableID;
	}

	public boolean isResponseUseBot() {
		return responseUseBot;
	}

}
