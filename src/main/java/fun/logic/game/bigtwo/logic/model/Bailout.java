/*
 * Persisted record of one bailout: a recovery amount for a player, tracked from OPEN_TICKET to
 * PAID through confirm(), which stores the IAP product, raw data and channel, or to CLOSE through
 * close(). The constructor generates a random UUID as the ID and stamps the creation date, and
 * each transition stamps its own date.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;

import java.util.Date;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class Bailout extends Model {
    public enum Status {
        OPEN_TICKET, PAID, CLOSE
    }

    public enum Channel {
        APPLE, GOOGLE, LOCAL
    }

    /**
     * Serialized by Jackson under the property name _id.
     */
    @JsonProperty("_id")
    private String bailoutID = null;
    private Channel bailoutChannel = null;
    private Status bailoutStatus = null;
    private Product bailoutProduct = null;
    private String bailoutData = null;
    private Date bailoutCreatedDate = null;
    private Date bailoutVerifiedDate = null;
    private Date bailoutClosedDate = null;
    private String bailoutPlayerID = null;
    private double bailoutRecoverAmount = 0;

    private Bailout() {
    }

    public Bailout(@NotNull String bailoutPlayerID, double bailoutRecoverAmount) {
        bailoutID = UUID.randomUUID().toString();
        this.bailoutPlayerID = bailoutPlayerID;
        this.bailoutRecoverAmount = bailoutRecoverAmount;
        bailoutStatus = Status.OPEN_TICKET;
        bailoutCreatedDate = new Date();
    }

    public String getBailoutID() {
        return bailoutID;
    }

    public Channel getBailoutChannel() {
        return bailoutChannel;
    }

    public Status getBailoutStatus() {
        return bailoutStatus;
    }

    public Product getBailoutProduct() {
        return bailoutProduct;
    }

    public String getBailoutData() {
        return bailoutData;
    }

    public Date getBailoutCreatedDate() {
        return bailoutCreatedDate;
    }

    public Date getBailoutVerifiedDate() {
        return bailoutVerifiedDate;
    }

    public Date getBailoutClosedDate() {
        return bailoutClosedDate;
    }

    public String getBailoutPlayerID() {
        return bailoutPlayerID;
    }

    public double getBailoutRecoverAmount() {
        return bailoutRecoverAmount;
    }

    /**
     * 將本次的Bailout轉狀態為PAID.
     *
     * @param bailoutProduct 此次歸還代表的IAP物件.
     * @param bailoutData    此次歸還代表的IAP原始資料.
     * @param bailoutChannel 此次歸還的通路.
     */
    public void confirm(@NotNull Product bailoutProduct, @NotNull String bailoutData, @NotNull Channel bailoutChannel) {
        // Sets PAID from whatever state the record is in; only the verified date is stamped, and
        // the closed date keeps its value.
        this.bailoutProduct = bailoutProduct;
        this.bailoutData = bailoutData;
        bailoutVerifiedDate = new Date();
        bailoutStatus = Status.PAID;
        this.bailoutChannel = bailoutChannel;
    }

    /**
     * 將本次的Bailout轉狀態為CLOSE, 通路設為LOCAL.
     *
     * @param bailoutProduct 此次歸還代表的IAP物件.
     */
    public void close(@NotNull Product bailoutProduct) {
        // Closing with a product forces the LOCAL channel and records the product but leaves
        // bailoutData and the verified date unchanged.
        bailoutClosedDate = new Date();
        bailoutStatus = Status.CLOSE;
        bailoutChannel = Channel.LOCAL;
        this.bailoutProduct = bailoutProduct;
    }

    /**
     * Changes only the date and status; channel and product keep any values set earlier by
     * confirm().
     */
    public void close() {
        bailoutClosedDate = new Date();
        bailoutStatus = Status.CLOSE;
    }
}
