/*
 * Answers a RequestMatchMissingProgress with a list of other Response objects, or with only a
 * status, in which case the list stays null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.request.RequestMatchMissingProgress;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ResponseMatchMissingProgress extends Response {

	private ArrayList<Response> responseMissingProgress = null;

	private ResponseMatchMissingProgress() {
	}

	public ResponseMatchMissingProgress(@NotNull RequestMatchMissingProgress request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseMatchMissingProgress(@NotNull RequestMatchMissingProgress request,
			@NotNull ArrayList<Response> response) {
		super(request, 1);
		// The list is stored by reference, not copied, so entries the caller adds later are
		// included.
		responseMissingProgress = response;
	}

	public ArrayList<Response> getResponseMissingProgress() {
		return responseMissingProgress;
	}

}
