/*
 * Answers a RequestPlayerInfo with the simplified player plus three server date values supplied by
 * the caller; the status-only form leaves the player null and all three numbers 0.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestPlayerInfo;

import org.jetbrains.annotations.NotNull;

public class ResponsePlayerInfo extends Response {

	private Player responsePlayer;
	private int responseServerDay;
	private int responseServerWeek;
	private int responseServerYear;

	public Player getResponsePlayer() {
		return responsePlayer;
	}

	public int getResponseServerDay() {
		return responseServerDay;
	}

	public int getResponseServerWeek() {
		return responseServerWeek;
	}

	public int getResponseServerYear() {
		return responseServerYear;
	}

	private ResponsePlayerInfo() {
	}

	public ResponsePlayerInfo(@NotNull RequestPlayerInfo request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponsePlayerInfo(@NotNull RequestPlayerInfo request, @NotNull Player player,
							  int dayOfYear, int weekOfYear, int year) {
		super(request, 1);
		responsePlayer = player.getSimplified();
		// Day, week and year are stored exactly as passed, with no range check; all three come
		// from the caller rather than from a clock read here.
		responseServerDay = dayOfYear;
		responseServerWeek = weekOfYear;
		responseServerYear = year;
	}

}
