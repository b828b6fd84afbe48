/*
 * Tracks one player's chips, streak, match preference and readiness within a named event. Each
 * record is keyed by "eventName:playerID", and Jackson writes that key as "_id". The setters do
 * not touch eventDateUpdated, so callers refresh it through updateDate.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;

import java.util.Date;

public class EventPlayerStatus extends Model {
    /**
     * These are the values for eventStatus; setEventStatus accepts any int without checking it
     * against them.
     */
    public static final int STATUS_NOT_READY = 0;
    public static final int STATUS_READY = 1;
    public static final int STATUS_PLAYING = 2;

    @JsonProperty("_id")
    private String eventID = null;
    private String eventName = null;
    private String eventPlayerID = null;
    private double eventChip = 0;
    private double eventRecoveryChip = 0;
    private double eventBailoutCount = 0;
    private double eventGemsSpent = 0;
    private int eventWiningStreak = 0;
    private MatchPreference eventMatchPreference = null;
    private Date eventDateUpdated = new Date();
    private int eventStatus = STATUS_READY; // '0' is not ready

    /**
     * Leaves every field at its default, including a null ID, name and player.
     */
    private EventPlayerStatus() {
    }

    public EventPlayerStatus(String eventName, String eventPlayerID) {
        eventID = getID(eventName, eventPlayerID);
        this.eventName = eventName;
        this.eventPlayerID = eventPlayerID;
    }

    public String getEventID() {
        return eventID;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventPlayerID() {
        return eventPlayerID;
    }

    public double getEventChip() {
        return eventChip;
    }

    public void setEventChip(double eventChip) {
        this.eventChip = eventChip;
    }

    public double getEventRecoveryChip() {
        return eventRecoveryChip;
    }

    public void setEventRecoveryChip(double eventRecoveryChip) {
        this.eventRecoveryChip = eventRecoveryChip;
    }

    public double getEventBailoutCount() {
        return eventBailoutCount;
    }

    public void setEventBailoutCount(double eventBailoutCount) {
        this.eventBailoutCount = eventBailoutCount;
    }

    public double getEventGemsSpent() {
        return eventGemsSpent;
    }

    public void setEventGemsSpent(double eventGemsSpent) {
        this.eventGemsSpent = eventGemsSpent;
    }

    public int getEventWiningStreak() {
        return eventWiningStreak;
    }

    public void setEventWiningStreak(int eventWiningStreak) {
        this.eventWiningStreak = eventWiningStreak;
    }

    public MatchPreference getEventMatchPreference() {
        return eventMatchPreference;
    }

    public void setEventMatchPreference(MatchPreference eventMatchPreference) {
        this.eventMatchPreference = eventMatchPreference;
    }

    public Date getEventDateUpdated() {
        return eventDateUpdated;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int status) {
        eventStatus = status;
    }

    /**
     * This must match the ID the constructor builds; a null eventName becomes the text "null"
     * through string concatenation.
     */
    public static String getID(String eventName, String playerID) {
        return eventName + ":" + playerID;
    }

    public void updateDate() {
        eventDateUpdated = new Date();
    }
}
