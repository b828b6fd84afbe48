/*
 * Echoes a RequestPlayPass the way ResponsePlayGo echoes a play, minus the hand: the table, match
 * and player IDs plus the progress sequence come from the request. With the status-only
 * constructor none are copied, so the IDs are null and the sequence is 0.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.request.RequestPlayPass;

import org.jetbrains.annotations.NotNull;

public class ResponsePlayPass extends Response {

	private String responseTableID;
	private String responseMatchID;
	private String responsePlayerID;
	private int responseGameProgressSequence;

	public String getResponsePlayerID() {
		return responsePlayerID;
	}

	public String getResponseTableID() {
		return responseTableID;
	}

	public String getResponseMatchID() {
		return responseMatchID;
	}

	public int getResponseGameProgressSequence() {
		return responseGameProgressSequence;
	}

	private ResponsePlayPass() {
	}

	public ResponsePlayPass(@NotNull RequestPlayPass request, int status) {
		super(request, status);
	}

	public ResponsePlayPass(@NotNull RequestPlayPass request) {
		super(request, 1);
		responseTableID = request.getRequestTableID();
		responseMatchID = request.getRequestMatchID();
		responsePlayerID = request.getRequestPlayerID();
		// The sequence is taken from the request unchanged, so it matches what the client sent.
		responseGameProgressSequence = request.getRequestGameProgressSequence();
	}

}
