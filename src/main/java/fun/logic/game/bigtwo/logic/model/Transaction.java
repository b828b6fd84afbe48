/*
 * Records one purchase attempt by a player through a payment channel and moves it through a status
 * lifecycle. The public constructor assigns a random ID, OPEN_TICKET status and a creation date.
 * open stores receipt and data, and confirm attaches the product and marks the transaction PAID
 * with a verified date. markSuspicious and close end it with a closed date. None of these methods
 * check the current status, so the order of calls is left to the caller.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;

import java.util.Date;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class Transaction extends Model {

    /**
     * Written and read as _id in JSON.
     */
    @JsonProperty("_id")
    private String transactionID = null;
    /**
     * All fields start null or false. Only the public constructor fills in the ID, channel,
     * player, status and creation date, so an instance built through the private constructor keeps
     * those null until they are set some other way.
     */
    private Channel transactionChannel = null;
    private Status transactionStatus = null;
    private Product transactionProduct = null;
    private String transactionData = null;
    private String transactionReceipt = null;
    private Date transactionCreatedDate = null;
    private Date transactionVerifiedDate = null;
    private Date transactionClosedDate = null;
    private String transactionPlayerID = null;
    private String transcation3rdPartyDump = null;
    private boolean transactionSandBox = false;

    private Transaction() {
    }

    public Transaction(@NotNull Channel transactionChannel, @NotNull String transactionPlayerID) {
        this.transactionID = UUID.randomUUID().toString();
        this.transactionChannel = transactionChannel;
        this.transactionPlayerID = transactionPlayerID;
        this.transactionStatus = Status.OPEN_TICKET;
        this.transactionCreatedDate = new Date();
    }

    public String getTransactionID() {
        return transactionID;
    }

    public Channel getTransactionChannel() {
        return transactionChannel;
    }

    public Status getTransactionStatus() {
        return transactionStatus;
    }

    public Product getTransactionProduct() {
        return transactionProduct;
    }

    public void setTransactionProduct(Product transactionProduct) {
        this.transactionProduct = transactionProduct;
    }

    public String getTransactionData() {
        return transactionData;
    }

    public String getTransactionReceipt() {
        return transactionReceipt;
    }

    public Date getTransactionCreatedDate() {
        return transactionCreatedDate;
    }

    public void setTransactionCreatedDate(Date transactionCreatedDate) {
        this.transactionCreatedDate = transactionCreatedDate;
    }

    public Date getTransactionVerifiedDate() {
        return transactionVerifiedDate;
    }

    public Date getTransactionClosedDate() {
        return transactionClosedDate;
    }

    public String getTransactionPlayerID() {
        return transactionPlayerID;
    }

    public String getTranscation3rdPartyDump() {
        return transcation3rdPartyDump;
    }

    public void setTranscation3rdPartyDump(String transcation3rdPartyDump) {
        this.transcation3rdPartyDump = transcation3rdPartyDump;
    }

    public boolean isTransactionSandBox() {
        return transactionSandBox;
    }

    public void setTransactionSandBox(boolean transactionSandBox) {
        this.transactionSandBox = transactionSandBox;
    }

    /**
     * Calling open resets the status to OPEN_TICKET even after PAID or CLOSE, and it leaves the
     * verified and closed dates unchanged.
     */
    public void open(@NotNull String transactionReceipt, @NotNull String transactionData) {
        this.transactionData = transactionData;
        this.transactionReceipt = transactionReceipt;
        this.transactionStatus = Status.OPEN_TICKET;
    }

    public void confirm(@NotNull Product transactionProduct, @NotNull String transactionReceipt, @NotNull String transactionData) {
        this.transactionProduct = transactionProduct;
        this.transactionData = transactionData;
        this.transactionReceipt = transactionReceipt;
        // The verified date is the time confirm runs, not a time read from the receipt.
        this.transactionVerifiedDate = new Date();
        this.transactionStatus = Status.PAID;
    }

    public void markSuspicious() {
        // Both ending methods set the closed date to now, and a later call to either overwrites
        // the earlier date and status.
        this.transactionClosedDate = new Date();
        this.transactionStatus = Status.SUSPICIOUS;
    }

    public void close() {
        this.transactionClosedDate = new Date();
        this.transactionStatus = Status.CLOSE;
    }

    /**
     * OPEN_TICKET comes from construction or open, PAID from confirm, CLOSE from close, and
     * SUSPICIOUS from markSuspicious.
     */
    public enum Status {
        OPEN_TICKET,
        PAID,
        CLOSE,
        SUSPICIOUS,
    }

    public enum Channel {
        APPLE,
        GOOGLE,
        IG,
    }

}
