/*
 * Per-player achievement record holding an ID, accumulated progress and a star status. Status
 * codes 1, 2 and 3 mean a star is reached but not yet claimed; claim() multiplies the code by ten
 * to 10, 20 or 30 and resets progress. Progress accumulates only while no claim is pending and the
 * third star is unclaimed.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fun.logic.common.data.Model;

public class Achievement extends Model {
    public static final int A_1_KILL = 7;
    public static final int A_2_KILL = 6;
    public static final int A_4_DEUCE = 8;
    public static final int A_FOUR_OF_A_KIND = 4;
    public static final int A_FULL_HOUSE = 5;
    public static final int A_NO_DEUCE = 9;
    public static final int A_ROCKET_128 = 10;
    public static final int A_STRAIGHT_FLUSH = 3;
    public static final int A_WIN_COUNT = 2;

    public static final int A_CHIPS = 0;
    public static final int A_MATCHES = 1;

    // Status
    public static final int STATUS_NONE = 0;
    /**
     * Each unclaimed code is one tenth of its claimed counterpart, which claim() relies on when it
     * multiplies by ten.
     */
    public static final int STAR_1_UNCLAIM = 1;
    public static final int STAR_1 = 10;
    public static final int STAR_2_UNCLAIM = 2;
    public static final int STAR_2 = 20;
    public static final int STAR_3_UNCLAIM = 3;
    public static final int STAR_3 = 30;

    private String achievementID = null;
    private double achievementProgress = 0;
    private int achievementStatus = STATUS_NONE;

    private Achievement() {
    }

    public Achievement(String id) {
        achievementID = id;
    }

    public String getAchievementID() {
        return achievementID;
    }

    public double getAchievementProgress() {
        return achievementProgress;
    }

    public int getAchievementStatus() {
        return achievementStatus;
    }

    public void setAchievementStatus(int achievementStatus) {
        this.achievementStatus = achievementStatus;
    }

    /**
     * Ignored while any star awaits claiming and after STAR_3, so progress freezes where the star
     * was reached; STATUS_NONE, STAR_1 and STAR_2 still accumulate.
     */
    public void incrementProgress(double value) {
        if (achievementStatus != STAR_1_UNCLAIM
                && achievementStatus != STAR_2_UNCLAIM
                && achievementStatus != STAR_3_UNCLAIM
                && achievementStatus != STAR_3) {
            achievementProgress += value;
        }
    }

    /**
     * 如果該成就有可以領取的狀態將回傳 {@code true}, 否則為 {@code false}.
     *
     * @return 可領狀態.
     */
    @JsonIgnore
    public boolean isUnclaimed() {
        return achievementStatus == STAR_1_UNCLAIM
                || achievementStatus == STAR_2_UNCLAIM
                || achievementStatus == STAR_3_UNCLAIM;
    }

    /**
     * 當前狀態將會從可領改為領取狀態 (V)
     *
     * @return 當前狀態, 可從中取得領取獎勵, 如果為 -1 代表尚未可以領取.
     */
    @JsonIgnore
    public int claim() {
        // e.g. STAR_2_UNCLAIM returns 2 and leaves status 20 with progress 0; a second call then
        // returns -1.
        int claimedStatus;
        if (achievementStatus == STAR_1_UNCLAIM
                || achievementStatus == STAR_2_UNCLAIM
                || achievementStatus == STAR_3_UNCLAIM) {
            claimedStatus = achievementStatus;
            achievementStatus *= 10;
            achievementProgress = 0;
        } else {
            claimedStatus = -1;
        }
        return claimedStatus;
    }
}
