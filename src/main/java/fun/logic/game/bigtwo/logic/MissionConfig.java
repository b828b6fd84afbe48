/*
 * Holds the mission list identified as "mission.json" and finds a mission by its ID with a linear
 * scan. Each Mission carries string-keyed title and description maps, a target value, a completion
 * reward, a failure penalty and an interval, all exposed only through getters. The MISSION_
 * constants are fixed indicator strings declared alongside.
 */
package fun.logic.game.bigtwo.logic;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fun.logic.common.data.Model;
import fun.logic.game.bigtwo.logic.model.Reward;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MissionConfig extends Model {
    //region Mission Indicator

    /**
     * 一般桌的把數 (把數)
     */
    public static final String MISSION_WON_MATCH_L3 = "wonMatchesLobby3Daily";

    /**
     * 大牌桌的把數 (把數)
     */
    public static final String MISSION_WON_MATCH_L3_RX64 = "wonMatchesLobby3RocketDaily";

    /**
     * 翻倍桌的把數 (把數)
     */
    public static final String MISSION_WON_MATCH_L3_X4 = "wonMatchesLobby3MultiplyDaily";

    /**
     * 最小參與 (把數)
     */
    public static final String MISSION_MIN_MATCH_ACTIVE = "minActive";

    //endregion

    private String _id = "mission.json";

    /**
     * Null until populated; getMissionByID iterates it directly, so it must be non-null before any
     * lookup.
     */
    private List<Mission> missionList = null;

    /**
     * Package-private, so code outside this package cannot construct one directly.
     */
    MissionConfig() {
        // Constructor for deserialization
    }

    public String get_id() {
        return _id;
    }

    public List<Mission> getMissionList() {
        return missionList;
    }

    //region Methods

    @JsonIgnore
    public Mission getMissionByID(@NotNull String missionID) {
        // Returns the first mission whose ID equals missionID, or null when none does. With
        // duplicate IDs the earliest in the list wins, and a mission whose ID is null makes the
        // equals call throw.
        Mission mission = null;

        for (Mission m : missionList) {
            if (m.getMissionID().equals(missionID)) {
                mission = m;
                break;
            }
        }

        return mission;
    }

    //endregion

    public static class Mission extends Model {

        /**
         * Fields default to null or 0 and have no setters; missionID is the value getMissionByID
         * matches against.
         */
        private String missionID = null;

        private Map<String, String> missionTitle = null;

        private Map<String, String> missionDescription = null;

        private double missionTargetValue = 0D;

        private Reward missionCompleteReward = null;

        private Reward missionFailPunish = null;

        private int missionInterval = 0;

        /**
         * Package-private like the outer constructor, so Missions are only built inside this
         * package.
         */
        Mission() {
            // Constructor for deserialization
        }

        public String getMissionID() {
            return missionID;
        }

        public Map<String, String> getMissionTitle() {
            return missionTitle;
        }

        public Map<String, String> getMissionDescription() {
            return missionDescription;
        }

        public double getMissionTargetValue() {
            return missionTargetValue;
        }

        public Reward getMissionCompleteReward() {
            return missionCompleteReward;
        }

        public Reward getMissionFailPunish() {
            return missionFailPunish;
        }

        public int getMissionInterval() {
            return missionInterval;
        }

    }
}
