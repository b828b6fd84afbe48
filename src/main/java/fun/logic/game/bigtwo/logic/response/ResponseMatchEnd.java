/*
 * Builds the end-of-match message, holding the match as returned by getMasked() and then minified,
 * plus the players, table ID, event status list and ready countdown. There are three construction
 * paths. The status-only path leaves every field at its null or zero default. The full form
 * converts each player through getSimplified(). The short form copies players unchanged and leaves
 * table ID, event status and countdown at their defaults.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseMatchEnd extends Response {

	private Match responseMatch = null;
	private int responseReadyCountDown = 0;
	private ArrayList<Player> responsePlayers = null;
	private ArrayList<EventPlayerStatus> responseEventStatus = null;
	private String responseTableID = null;

	private ResponseMatchEnd() {
	}

	public ResponseMatchEnd(int status) {
		super(status);
	}

	public ResponseMatchEnd(@NotNull Match responseMatch, @NotNull ArrayList<Player> responsePlayers,
			@NotNull ArrayList<EventPlayerStatus> responseEventStatus, @NotNull String responseTableID,
			int responseReadyCountDown) {
		super(1);
		this.responseMatch = responseMatch.getMasked();
		this.responseMatch.minify();
		this.responseReadyCountDown = responseReadyCountDown;
		this.responseTableID = responseTableID;
		this.responsePlayers = new ArrayList<>();
		// The event status list is kept by reference, so later changes to the caller's list show
		// through; the players, by contrast, go into a new list.
		this.responseEventStatus = responseEventStatus;
		for (Player player : responsePlayers) {
			this.responsePlayers.add(player.getSimplified());
		}
	}

	public ResponseMatchEnd(@NotNull Match responseMatch, @NotNull List<Player> responsePlayers) {
		super(1);
		this.responseMatch = responseMatch.getMasked();
		this.responseMatch.minify();
		this.responsePlayers = new ArrayList<>();
		// Players are added as given, without getSimplified(), unlike in the five-argument
		// constructor.
		this.responsePlayers.addAll(responsePlayers);
	}

	public Match getResponseMatch() {
		return responseMatch;
	}

	public int getResponseReadyCountDown() {
		return responseReadyCountDown;
	}

	public ArrayList<Player> getResponsePlayers() {
		return responsePlayers;
	}

	public ArrayList<EventPlayerStatus> getResponseEventStatus() {
		return responseEventStatus;
	}

	public String getResponseTableID() {
		return responseTableID;
	}

}
