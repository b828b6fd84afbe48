/*
 * Echoes a RequestPlayGo. The data constructor copies the table, match and player IDs, the
 * progress sequence and the played hand straight from the request, and fixes the status at 1. The
 * status-only constructor copies none of these, leaving the IDs and hand null and the sequence 0.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.request.RequestPlayGo;

import org.jetbrains.annotations.NotNull;

public class ResponsePlayGo extends Response {

	private String responseTableID;
	private String responseMatchID;
	private String responsePlayerID;
	private int responseGameProgressSequence;
	private Hand responseHand;

	public String getResponsePlayerID() {
		return responsePlayerID;
	}

	public String getResponseTableID() {
		return responseTableID;
	}

	public String getResponseMatchID() {
		return responseMatchID;
	}

	public Hand getResponseHand() {
		return responseHand;
	}

	public int getResponseGameProgressSequence() {
		return responseGameProgressSequence;
	}

	private ResponsePlayGo() {
	}

	public ResponsePlayGo(@NotNull RequestPlayGo request, int status) {
		super(request, status);
	}

	public ResponsePlayGo(@NotNull RequestPlayGo request) {
		super(request, 1);
		responseTableID = request.getRequestTableID();
		responseMatchID = request.getRequestMatchID();
		responsePlayerID = request.getRequestPlayerID();
		responseGameProgressSequence = request.getRequestGameProgressSequence();
		// The Hand is the same reference the request returns, not a copy made here.
		responseHand = request.getRequestHand();
	}

}
