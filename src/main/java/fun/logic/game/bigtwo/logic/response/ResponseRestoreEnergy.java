/*
 * Carries the reply to a RequestRestoreEnergy. It holds either a bare status or, with the status
 * fixed at 1, a player and the reward that was granted. Only the second form fills the fields;
 * otherwise both getters return null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestRestoreEnergy;

import org.jetbrains.annotations.NotNull;

public class ResponseRestoreEnergy extends Response
{
	private Player responsePlayer;
	private Reward responseReward;

	public Player getResponsePlayer()
	{
		return responsePlayer;
	}

	public Reward getResponseReward()
	{
		return responseReward;
	}

	private ResponseRestoreEnergy()
	{
		super();
	}

	public ResponseRestoreEnergy(@NotNull RequestRestoreEnergy request, int requestStatus)
	{
		super(request, requestStatus);
	}

	public ResponseRestoreEnergy(@NotNull RequestRestoreEnergy request, @NotNull Player player, @NotNull Reward reward)
	{
		super(request, 1);
		// Keeps the player's getSimplified() form rather than the object that was passed in.
		responsePlayer = player.getSimplified();
		responseReward = reward;
	}
}
