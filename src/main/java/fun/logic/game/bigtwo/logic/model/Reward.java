/*
 * Describes one reward as a type plus an integer value, with a string ID that alone decides
 * equality, and applies rewards to a Player. giveRewards walks a list in order and passes each
 * reward through giveReward. giveReward changes the player in place according to the type: it adds
 * gems or chips through the player's add methods, adds to logged energy, raises the energy cap, or
 * unlocks a lobby. Types not handled there leave the player unchanged. The message key, sender and
 * MSG members remain but are deprecated.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fun.logic.common.data.Model;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class Reward extends Model {
    /**
     * Each new reward gets a random UUID as its ID. Because equals and hashCode use only this ID,
     * two rewards with the same type and value are different unless their IDs match.
     */
    private String rewardID = UUID.randomUUID().toString();
    private Type rewardType = Type.NOTHING;
    @Deprecated
    private String rewardMessageKey = null;
    private int rewardValue = 0;
    @Deprecated
    private Sender rewardSender = null;

    private String rewardMailID = null;

    public String getRewardID() {
        return rewardID;
    }

    public void setRewardID(String rewardID) {
        this.rewardID = rewardID;
    }

    private Reward() {
    }

    public Reward(Type type) {
        rewardType = type;
    }

    public Reward(Type type, int value) {
        rewardType = type;
        rewardValue = value;
    }

    public Reward(Type type, int value, String message) {
        rewardType = type;
        rewardValue = value;
        rewardMessageKey = message;
    }

    /**
     * Only type and value are copied. The copy keeps its own fresh rewardID, so it is not equal to
     * the source, and its message key, sender and mail ID stay null.
     */
    public Reward(Reward reward) {
        this.rewardType = reward.rewardType;
        this.rewardValue = reward.rewardValue;
    }

    public Type getRewardType() {
        return rewardType;
    }

    public void setRewardType(Type rewardType) {
        this.rewardType = rewardType;
    }

    @Deprecated
    public String getRewardMessageKey() {
        return rewardMessageKey;
    }

    @Deprecated
    public void setRewardMessageKey(String rewardMessageKey) {
        this.rewardMessageKey = rewardMessageKey;
    }

    public int getRewardValue() {
        return rewardValue;
    }

    public void setRewardValue(int rewardValue) {
        this.rewardValue = rewardValue;
    }

    @Deprecated
    public Sender getRewardSender() {
        return rewardSender;
    }

    @Deprecated
    public void setRewardSender(Sender rewardSender) {
        this.rewardSender = rewardSender;
    }

    public String getRewardMailID() {
        return rewardMailID;
    }

    public void setRewardMailID(String rewardMailID) {
        this.rewardMailID = rewardMailID;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by rewardID alone; after setRewardID(null), this method and hashCode throw
        // NullPointerException.
        return obj != null && obj instanceof Reward && rewardID.equals(((Reward) obj).getRewardID());
    }

    @Override
    public int hashCode() {
        return rewardID.hashCode();
    }

    @JsonIgnore
    public static Player giveRewards(@NotNull List<Reward> rewardList, @NotNull Player player) {
        for (Reward reward : rewardList) {
            player = Reward.giveReward(reward, player);
        }
        return player;
    }

    @JsonIgnore
    public static Player giveReward(@NotNull Reward reward, @NotNull Player player) {
        switch (reward.getRewardType()) {
            case GEMS:
                player.addGems(reward.getRewardValue());
                break;
            case CHIP:
                player.addChip(reward.getRewardValue());
                break;
            case ENERGY:
                // The value is added to the raw logged energy with no cap applied here; for
                // example, 3 logged plus a value of 5 gives 8.
                player.getPlayerEnergy().setLogEnergy(player.getPlayerEnergy().getLogEnergy() + reward.getRewardValue());
                break;
            case ENERGY_CAP:
                player.setPlayerEnergyCap(player.getPlayerEnergyCap() + reward.getRewardValue());
                break;
            case UNLOCK_LOBBY:
                // Lobby IDs are kept as strings, so a value of 2 is stored as "2", and the
                // contains check skips a lobby already in the list.
                if (!player.getPlayerUnlockedLobby().contains(String.valueOf(reward.getRewardValue()))) {
                    player.getPlayerUnlockedLobby().add(String.valueOf(reward.getRewardValue()));
                }
            default:
        }
        return player;
    }

    /**
     * Only GEMS, CHIP, ENERGY, ENERGY_CAP and UNLOCK_LOBBY have an effect in giveReward; all other
     * types pass through it without change.
     */
    public enum Type {
        FIRST_MOVE,
        NOTHING,
        CHIP,
        GEMS,
        UNLOCK_LOBBY,
        ENERGY,
        ENERGY_CAP,
        ACHIEVEMENT,
        TROPHY,
        TROPHY_PERCENT,
        LEAGUE_GOLD,
        LEAGUE_SILVER,
        LEAGUE_BRONZE
    }

    @Deprecated
    public enum MSG {
        REWARDS_MESSAGE_DAILY_CHART_1,
        REWARDS_MESSAGE_DAILY_CHART_2,
        REWARDS_MESSAGE_DAILY_CHART_3,
        REWARDS_MESSAGE_DAILY_CHART_4,
        REWARDS_MESSAGE_DOUBLE_GEMS,
        REWARDS_MESSAGE_ENERGTY_CAP,
        REWARDS_MESSAGE_WEEKLY_CHART_1,
        REWARDS_MESSAGE_WEEKLY_CHART_2,
        REWARDS_MESSAGE_WEEKLY_CHART_3,
        REWARDS_MESSAGE_WEEKLY_CHART_4,
    }

    @Deprecated
    public static class Sender {
        public String senderName = null;
        public String senderThumbnail = null;

        private Sender() {
        }

        public Sender(String senderName, String senderThumbnail) {
            this.senderName = senderName;
            this.senderThumbnail = senderThumbnail;
        }

        public String getSenderName() {
            return senderName;
        }

        public String getSenderThumbnail() {
            return senderThumbnail;
        }
    }
}
