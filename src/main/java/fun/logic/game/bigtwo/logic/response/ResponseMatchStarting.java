/*
 * Carries a countdown and a table ID for a match about to begin; the status-only form leaves the
 * countdown at 0 and the table ID null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;

import org.jetbrains.annotations.NotNull;

public class ResponseMatchStarting extends Response {

	private int responseCountDown = 0;
	private String responseTableID = null;

	private ResponseMatchStarting() {
	}

	public ResponseMatchStarting(int status) {
		super(status);
	}

	public ResponseMatchStarting(@NotNull String responseTableID, int responseCountDown) {
		super(1);
		this.responseTableID = responseTableID;
		// The countdown is stored unchanged with no range check, so zero or negative values pass
		// through.
		this.responseCountDown = responseCountDown;
	}

	public int getResponseCountDown() {
		return responseCountDown;
	}

	public String getResponseTableID() {
		return responseTableID;
	}

}
