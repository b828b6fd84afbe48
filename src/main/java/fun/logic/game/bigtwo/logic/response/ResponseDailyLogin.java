/*
 * Answers a daily-login request with the reward granted, the reduced player and a reset flag. The
 * fields start as null and false, so a status-only response reports no reward, no player and no
 * reset.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestDailyLogin;

import org.jetbrains.annotations.NotNull;

public class ResponseDailyLogin extends Response {
    private Reward responseReward = null;
    private Player responsePlayer = null;
    private boolean responseReset = false;

    private ResponseDailyLogin() {
    }

    public ResponseDailyLogin(@NotNull RequestDailyLogin request, int status) {
        super(request, status);
    }
    
    /**
     * reset is stored as given; this class does not derive it from the player or the reward.
     */
    public ResponseDailyLogin(
            @NotNull RequestDailyLogin request, 
            @NotNull Player player,
            @NotNull Reward reward,
            boolean reset) {
        super(request, 1);
        this.responseReward = reward;
        this.responsePlayer = player.getSimplified();
        this.responseReset = reset;
    }

    public Reward getResponseReward() {
        return responseReward;
    }

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    public boolean isResponseReset() {
        return responseReset;
    }
}
