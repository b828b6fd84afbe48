/*
 * Tells a player it is their turn. It carries the table, match and player IDs, the progress
 * sequence, a countdown, a display copy of that countdown and whether passing is allowed. The
 * status-only constructor leaves the IDs null, both counts 0 and the pass flag false.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;

import org.jetbrains.annotations.NotNull;

public class ResponsePrompt extends Response {

	private String responseTableID;
	private String responseMatchID;
	private String responsePlayerID;
	private int responseGameProgressSequence;
	private int responseCountDown;
	private int responseCountDownDisplay;
	private boolean responseCanPass;

	public String getResponseTableID() {
		return responseTableID;
	}

	public String getResponseMatchID() {
		return responseMatchID;
	}

	public String getResponsePlayerID() {
		return responsePlayerID;
	}

	public int getResponseGameProgressSequence() {
		return responseGameProgressSequence;
	}

	public int getResponseCountDown() {
		return responseCountDown;
	}

	public int getResponseCountDownDisplay() {
		return responseCountDownDisplay;
	}

	public boolean isResponseCanPass() {
		return responseCanPass;
	}

	private ResponsePrompt() {
	}

	public ResponsePrompt(int requestStatus) {
		super(requestStatus);
	}

	/**
	 * Argument order differs from field order: canPass comes before countDown, and the sequence
	 * comes last.
	 */
	public ResponsePrompt(@NotNull String responseTableID, @NotNull String responseMatchID,
			@NotNull String responsePlayerID, boolean responseCanPass, int responseCountDown,
			int responseGameProgressSequence) {
		super(1);
		this.responseTableID = responseTableID;
		this.responseMatchID = responseMatchID;
		this.responsePlayerID = responsePlayerID;
		this.responseGameProgressSequence = responseGameProgressSequence;
		this.responseCountDown = responseCountDown;
		// Both countdown fields start from the same argument, for example 15 gives 15 and 15;
		// nothing in this class changes either afterwards.
		this.responseCountDownDisplay = responseCountDown;
		this.responseCanPass = responseCanPass;
	}

}
