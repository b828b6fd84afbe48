/*
 * Bundles a titled list of rewards with the player who received them, and is built without any
 * originating request. The status-only constructor leaves all three fields null, and the
 * three-argument one sets the status to 1.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseRewards extends Response
{
	private String        responseTitle   = null;
	private List<Reward>  responseRewards = null;
	private Player        responsePlayer  = null;

	private ResponseRewards()
	{
		super();
	}

	public ResponseRewards(int status)
	{
		super(status);
	}

	public ResponseRewards(@NotNull String title, @NotNull Player player, @NotNull List<Reward> rewards)
	{
		super(1);
		// The list is stored by reference, so later edits to it show through getResponseRewards;
		// the player is stored in its getSimplified() form.
		responseRewards  = rewards;
		responsePlayer   = player.getSimplified();
		responseTitle    = title;
	}

	public String getResponseTitle()
	{
		return responseTitle;
	}

	public List<Reward> getResponseRewards()
	{
		return responseRewards;
	}

	public Player getResponsePlayer()
	{
		return responsePlayer;
	}
}
