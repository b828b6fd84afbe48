/*
 * Holds one redemption code record: its ID, tag, available and used counts, a status, the rewards
 * it grants, expiry and creation dates, and the IDs of players listed against it.
 * createRedemptionCode builds a new one with a random ID. The setters then let callers change
 * counts, status, tag and expiry, and nothing here checks those values against each other.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;
import fun.logic.common.util.math.RandomUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RedemptionCode extends Model {
    /**
     * The status numbers are not in lifecycle order: depleted is 2 and expired is 3, so
     * comparisons should go through the constants rather than numeric order.
     */
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_EXPIRED = 3;
    public static final int STATUS_DEPLETED = 2;
    /**
     * Written and read as _id in JSON.
     */
    @JsonProperty("_id")
    private String redeemID = null;
    private String redeemTag = null;
    private int redeemAvailable = 0;
    private int redeemUsed = 0;
    private int redeemStatus = STATUS_ACTIVE;
    private List<Reward> redeemRewards = new ArrayList<>();
    /**
     * Both dates default to the moment the object is constructed; createRedemptionCode replaces
     * the expiry but keeps this creation time.
     */
    private Date redeemExpireDate = new Date();
    private Date redeemCreateDate = new Date();
    private List<String> redeemPlayers = new ArrayList<>();

    public String getRedeemID() {
        return redeemID;
    }

    public String getRedeemTag() {
        return redeemTag;
    }

    public void setRedeemTag(String redeemTag) {
        this.redeemTag = redeemTag;
    }

    public int getRedeemAvailable() {
        return redeemAvailable;
    }

    public void setRedeemAvailable(int redeemAvailable) {
        this.redeemAvailable = redeemAvailable;
    }

    public int getRedeemUsed() {
        return redeemUsed;
    }

    public void setRedeemUsed(int redeemUsed) {
        this.redeemUsed = redeemUsed;
    }

    public int getRedeemStatus() {
        return redeemStatus;
    }

    public void setRedeemStatus(int redeemStatus) {
        this.redeemStatus = redeemStatus;
    }

    public List<Reward> getRedeemRewards() {
        return redeemRewards;
    }

    public Date getRedeemExpireDate() {
        return redeemExpireDate;
    }

    public void setRedeemExpireDate(Date redeemExpireDate) {
        this.redeemExpireDate = redeemExpireDate;
    }

    public Date getRedeemCreateDate() {
        return redeemCreateDate;
    }

    public List<String> getRedeemPlayers() {
        return redeemPlayers;
    }

    @JsonIgnore
    public static RedemptionCode createRedemptionCode(int total, String tag, int status, @NotNull List<Reward> rewards, @NotNull Date expireDate) {
        // redeemUsed stays 0 and redeemPlayers stays empty, and total becomes the available count.
        // The rewards list is stored by reference, so later edits to the caller's list also show
        // up in the code.
        RedemptionCode redemptionCode = new RedemptionCode();
        redemptionCode.redeemID = RandomUtils.randomString(8).toUpperCase();
        redemptionCode.redeemAvailable = total;
        redemptionCode.redeemRewards = rewards;
        redemptionCode.redeemExpireDate = expireDate;
        redemptionCode.redeemStatus = status;
        redemptionCode.redeemTag = tag;
        return redemptionCode;
    }
}
