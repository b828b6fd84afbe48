package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;
import fun.logic.game.bigtwo.logic.MissionConfig;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Store the player progress. Each player could have many progress.
 */
@SuppressWarnings("unused")
public class MissionProgress extends Model {
    /**
     * Serialized as "_id", so the "playerID:missionID" key doubles as the stored document id and
     * one player holds at most one progress per mission.
     */
    @JsonProperty("_id")
    private String progressID = null;
    private String progressPlayerID = null;
    private String progressMissionID = null;
    private double progressValue = 0;
    private double progressTargetValue = 0;
    private Date progressDueDate = null;
    private boolean progressGivenRewards = false;

    /**
     * No-argument constructor left for deserialization; it leaves every field at its default,
     * including a null mission id.
     */
    @SuppressWarnings("unused")
    MissionProgress() {
    }

    /**
     * Create new progress for the player
     *
     * @param playerID the player that will be assoctiate with the progress
     * @param mission  The mission which will create under progress
     */
    public MissionProgress(@NotNull String playerID, @NotNull MissionConfig.Mission mission) {
        progressID = getProgressID(playerID, mission.getMissionID());
        progressPlayerID = playerID;
        progressMissionID = mission.getMissionID();
        progressTargetValue = mission.getMissionTargetValue();
        // The due date is counted from the moment of creation, not from any fixed boundary, so two
        // players taking the same mission at different times get different deadlines.
        progressDueDate = new Date(System.currentTimeMillis() + mission.getMissionInterval());
    }

    public String getProgressID() {
        return progressID;
    }

    public String getProgressPlayerID() {
        return progressPlayerID;
    }

    public String getProgressMissionID() {
        return progressMissionID;
    }

    public double getProgressValue() {
        return progressValue;
    }

    public double getProgressTargetValue() {
        return progressTargetValue;
    }

    public Date getProgressDueDate() {
        return progressDueDate;
    }

    public boolean isProgressGivenRewards() {
        return progressGivenRewards;
    }

    public void setProgressGivenRewards(boolean progressGivenRewards) {
        this.progressGivenRewards = progressGivenRewards;
    }

    /**
     * Increment the progress base on the progress value, capped at the target value
     * @param value Value which the increment
     */
    public void incrementProgress(double value){
        // Capped at the target, so progressValue never exceeds progressTargetValue; a negative
        // value is not floored and can push progress below zero.
        progressValue = Math.min(progressTargetValue, progressValue + value);
    }

    /**
     * Reset the progress, this method will not work if the mission id does not match
     * @param mission the mission which would like to reset
     */
    public void resetProgress(@NotNull MissionConfig.Mission mission) {
        // A mission with a different id leaves this progress untouched, without any error.
        if (progressMissionID.equals(mission.getMissionID())) {

            progressGivenRewards = false;
            // Target and interval are re-read from the given mission, so config changes take
            // effect on the next reset.
            progressTargetValue = mission.getMissionTargetValue();
            progressDueDate = new Date(System.currentTimeMillis() + mission.getMissionInterval());
            progressValue = 0;
        }
    }

    /**
     * @param playerID  Player ID
     * @param missionID Mission ID
     * @return progress id that combine by player id and mission id
     */
    @JsonIgnore
    public static String getProgressID(@NotNull String playerID, @NotNull String missionID) {
        // The ":" joins the two ids without escaping, so an id that itself holds ":" can give the
        // same key as another pair.
        return playerID + ":" + missionID;
    }
}
