/*
 * Answers a RequestRedemption with the simplified player and the list of rewards, or with only a
 * status, leaving both null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestRedemption;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseRedemption extends Response {

	private Player responsePlayer;
	private List<Reward> responseRewards;

	public Player getResponsePlayer() {
		return responsePlayer;
	}

	public List<Reward> getResponseRewards() {
		return responseRewards;
	}

	private ResponseRedemption() {
	}

	public ResponseRedemption(@NotNull RequestRedemption request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseRedemption(@NotNull RequestRedemption request,
							  @NotNull Player player,
							  @NotNull List<Reward> responseRewards){
		super(request, 1);
		responsePlayer = player.getSimplified();
		// The player goes through getSimplified(), but the rewards list is stored by reference
		// without copying.
		this.responseRewards = responseRewards;
	}

}
