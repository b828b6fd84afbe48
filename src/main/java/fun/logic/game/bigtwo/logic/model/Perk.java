package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fun.logic.common.data.Model;
import fun.logic.common.util.collection.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Class for giving Player Perk
 */
public class Perk extends Model {

    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_TIME = 2;

    private String perkID = null;
    private Map<String, String> perkURL = null;
    private Map<String, String> perkBottomURL = null;
    private String perkInfoURL = null;
    private Pair<Date, Date> perkPromoTime = null;
    private int perkStatus = STATUS_ACTIVE;

    private Perk() {
    }

    public String getPerkID() {
        return perkID;
    }

    public Map<String, String> getPerkURL() {
        return perkURL;
    }

    public Map<String, String> getPerkBottomURL() {
        return perkBottomURL;
    }

    public String getPerkInfoURL() {
        return perkInfoURL;
    }

    public Pair<Date, Date> getPerkPromoTime() {
        return perkPromoTime;
    }

    public int getPerkStatus() {
        return perkStatus;
    }

    /**
     * Give first topup perks, base on the product bought
     *
     * @param product Product which the item will buy for the player
     * @return System mail carrying the first topup perks
     */
    @JsonIgnore
    public static Mail getFirstTopupPerks(@NotNull Product product) {
        List<Reward> rewards = new ArrayList<>();
        // Every first topup grants 5 energy cap, whatever the product type.
        Reward reward = new Reward(Reward.Type.ENERGY_CAP, 5);
        reward.setRewardMessageKey(Reward.MSG.REWARDS_MESSAGE_ENERGTY_CAP.toString());
        rewards.add(reward);
        if (product.getProductType() == Product.Type.Gems) {
            // The gem reward equals the product value, cast down to int, so a purchase of 100 gems
            // grants another 100 gems, matching the double gems message key.
            Reward rewardGems = new Reward(Reward.Type.GEMS, (int) product.getProductValue());
            rewardGems.setRewardMessageKey(Reward.MSG.REWARDS_MESSAGE_DOUBLE_GEMS.toString());
            rewards.add(rewardGems);
        }

        // Anonymous HashMap subclasses carry the localized title and body keyed by locale; each
        // holds a reference to no instance here because the method is static.
        return Mail.createSystemMail(new HashMap<String, String>() {{
            put("en_US", "First Topup Perks!");
            put("zh_CN", "首充优惠!");
            put("zh_TW", "首充優惠!");
            put("zh_HK", "首充優惠!");
        }}, new HashMap<String, String>() {{
            put("en_US", "Thank you for buying gems with us,\nhere is some perks for your first topup.");
            put("zh_CN", "感谢您的充值,在此送上您首充所获得的优惠.");
            put("zh_TW", "感謝您的充值,在此送上您首充所獲得的優惠.");
            put("zh_HK", "感謝您的充值,在此送上您首充所獲得的優惠.");
        }}, rewards);
    }

    /**
     * Get the Referral Topup Perks, base on someone who you refer inside Big2 has topup
     *
     * @param product Product which the item will buy for the player
     * @param percent The percentage which the perks would get
     * @return Perks to the referrer, or null if the product gives no rewards
     */
    public static Mail getPerkRefereeTopup(@NotNull Product product, float percent) {
        List<Reward> rewards = new ArrayList<>();
        if (product.getProductType() == Product.Type.Gems) {
            // Floors the share, so a 99 gem product at 0.1 gives 9 gems; a share under one unit
            // gives a reward of 0 rather than none.
            int gems = (int) Math.floor(product.getProductValue() * percent);
            rewards.add(new Reward(Reward.Type.GEMS, gems));
        } else if (product.getProductType() == Product.Type.Chips) {
            int chip = (int) Math.floor(product.getProductValue() * percent);
            rewards.add(new Reward(Reward.Type.CHIP, chip));
        }
        // Products of type Other yield no reward, and then null is returned instead of a mail, so
        // callers must check for null.
        return rewards.size() > 0 ?
                Mail.createSystemMail(new HashMap<String, String>() {{
                    put("en_US", "Referral Rewards!");
                    put("zh_CN", "推荐奖励!");
                    put("zh_TW", "推薦獎勵!");
                    put("zh_HK", "推薦獎勵!");
                }}, new HashMap<String, String>() {{
                    put("en_US", "Someone you refer has topup,\nhere is some rewards for you.");
                    put("zh_CN", "您推荐的玩家充值了,\n在此送上您推荐朋友所获得的奖励.");
                    put("zh_TW", "您推薦的玩家充值了,\n在此送上您推薦朋友所獲得的獎勵.");
                    put("zh_HK", "您推薦的玩家充值了,\n在此送上您推薦朋友所獲得的獎勵.");
                }}, rewards) : null;
    }

    /**
     * Perks for successfully refer new player play Big2 Trio
     *
     * @param newPlayerName Player name for the player which referred
     * @param rewards       Rewards which the player would get
     * @return Perks to the referrer
     */
    public static Mail getPerkNewReferral(@NotNull String newPlayerName, @NotNull List<Reward> rewards) {
        return Mail.createSystemMail(new HashMap<String, String>() {{
            put("en_US", "Referral Rewards!");
            put("zh_CN", "推荐奖励!");
            put("zh_TW", "推薦獎勵!");
            put("zh_HK", "推薦獎勵!");
        }}, new HashMap<String, String>() {{
            // The player name is inserted as given into every locale's message.
            put("en_US", "Thank you for inviting " + newPlayerName + ",\nhere is some rewards for you.");
            put("zh_CN", "感谢您把Big2 Trio推荐给" + newPlayerName + ",\n在此送上您推荐朋友所获得的奖励.");
            put("zh_TW", "感謝您把Big2 Trio推薦給" + newPlayerName + ",\n在此送上您推薦朋友所獲得的獎勵.");
            put("zh_HK", "感謝您把Big2 Trio推薦給" + newPlayerName + ",\n在此送上您推薦朋友所獲得的獎勵.");
        }}, rewards);
    }

    /**
     * Perks for user invite 10 friends
     *
     * @return Perks for successfully iniviting 10 friend
     */
    public static Mail getPerk10Friends() {
        // Same 5 energy cap reward and message key as the first topup perk.
        Reward reward = new Reward(Reward.Type.ENERGY_CAP, 5);
        reward.setRewardMessageKey(Reward.MSG.REWARDS_MESSAGE_ENERGTY_CAP.toString());
        return Mail.createSystemMail(new HashMap<String, String>() {{
            put("en_US", "10 Friends!");
            put("zh_CN", "十名好友!");
            put("zh_TW", "十名好友!");
            put("zh_HK", "十名好友!");
        }}, new HashMap<String, String>() {{
            put("en_US", "Thank you for inviting friend to play Big2 Trio,\nhere is the rewards for successfully invite 10 friends.");
            put("zh_CN", "感谢你邀请好友一起玩Big2 Trio,\n在此送上您成功邀请10名好友所获得的奖励.");
            put("zh_TW", "感謝你邀請好友一起玩Big2 Trio,\n在此送上您成功邀請10名好友所獲得的獎勵.");
            put("zh_HK", "感謝你邀請好友一起玩Big2 Trio,\n在此送上您成功邀請10名好友所獲得的獎勵.");
        }}, Collections.singletonList(reward));

    }
}
