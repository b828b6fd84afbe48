package fun.logic.game.bigtwo.logic.store;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.game.bigtwo.logic.bot.Robot;
import fun.logic.game.bigtwo.logic.model.BlackList;
import fun.logic.game.bigtwo.logic.model.GreyList;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for player store
 */
public interface GamePlayerStore {

    /**
     * Returns true when the write succeeds.
     */
    boolean updatePlayer(@NotNull Player player);

    String getPlayerIDByReferralCode(@NotNull String referralCode);

    boolean hasReferred(@NotNull String playerID);

    Player getPlayer(@NotNull String playerID);

    Player getPlayerFromPlatformID(@NotNull String platformID, @NotNull LoginInfo.Type loginType);

    Player getPlayerFromGuestID(@NotNull String guestID);

    Player getBotPlayer(@NotNull Robot.Type botType);

    /**
     * Every field is required; a referral code is given at creation, and it can later be looked up
     * to find the player.
     */
    Player createPlayer(@NotNull String referralCode, @NotNull String username, @NotNull String platformID, @NotNull LoginInfo.Type loginType, @NotNull String avatar, @NotNull Player.Gender gender);

    List<Player> getPlayers(@NotNull List<String> playerIDs);

    /**
     * Grey-list entries are added one per report, so getGreyListCount can count how many reports a
     * player has.
     */
    boolean addGreyList(@NotNull GreyList greyList);

    boolean updateBlackList(@NotNull BlackList blackList);

    /**
     * Bots are player records too, saved through their own update call.
     */
    boolean updateBot(@NotNull Player botPlayer);

    /**
     * count how many reports there are on this player
     * @param greyListID the grey list id
     * @param playerID the player id
     * @return count
     */
    long getGreyListCount(@NotNull String greyListID, @NotNull String playerID);

    /**
     * get the black list entity
     * @param blackListID the black list id
     * @param playerID the player id
     * @return the black list entity
     */
    BlackList getBlackListPlayer(@NotNull String blackListID, @NotNull String playerID);

}
