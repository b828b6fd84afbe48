/*
 * Holds a titled message with a thumbnail, a creation date and an expiry date one week after
 * creation, and identifies it by a random UUID string.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;

import java.util.Date;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class Notification extends Model {
    /**
     * The initializer runs before either constructor body, so each instance gets its own new
     * random ID.
     */
    private String notificationID = UUID.randomUUID().toString();
    private String notificationTitle = null;
    private String notificationThumbnail = null;
    private String notificationMessage = null;
    private Date notificationCreatedDate = null;
    private Date notificationExpiredDate = null;

    public String getNotificationID() {
        return notificationID;
    }

    /**
     * Leaves every field except the ID null; being private, it cannot be called from other
     * classes.
     */
    private Notification() {

    }

    /**
     * The expiry is the creation time plus 604,800,000 ms (60*60*24*7 = 604,800 seconds, times
     * 1000L), and the L makes the product a long.
     */
    public Notification(@NotNull String notificationTitle, @NotNull String notificationThumbnail,
                        @NotNull String notificationMessage, @NotNull Date notificationCreatedDate) {
        this.notificationTitle = notificationTitle;
        this.notificationThumbnail = notificationThumbnail;
        this.notificationMessage = notificationMessage;
        this.notificationCreatedDate = notificationCreatedDate;
        // Expires one week after creation
        this.notificationExpiredDate = new Date(notificationCreatedDate.getTime() + 60 * 60 * 24 * 7 * 1000L);
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationThumbnail() {
        return notificationThumbnail;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public Date getNotificationCreatedDate() {
        return notificationCreatedDate;
    }

    public Date getNotificationExpiredDate() {
        return notificationExpiredDate;
    }
}
