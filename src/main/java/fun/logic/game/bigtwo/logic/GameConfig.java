/*
 * Holds the game-wide settings identified as "game.json": level table, lobby list, match timers,
 * energy and bailout numbers, reward tables and feature flags, each read through a getter. The
 * nested Lobby type adds event scheduling to its plain settings. Its event methods read
 * lobbyEventTime, a map from a key to (start, end) Date pairs, against System.currentTimeMillis(),
 * and build event IDs as lobbyID plus that key with colons removed. AppRequestType fixes the texts
 * of app requests, and AchievementConfig pairs a target with rewards. Lobby.minify nulls the event
 * maps, so event lookups must happen before it.
 */
package fun.logic.game.bigtwo.logic;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fun.logic.common.data.Model;
import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.logic.model.Level;
import fun.logic.game.bigtwo.logic.model.Product;
import fun.logic.game.bigtwo.logic.model.Reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameConfig extends Model {
    private String _id = "game.json";

    /**
     * Collection fields initialised to null stay null until populated, so callers of their getters
     * must handle null.
     */
    private HashMap<String, Level> gameLevel = null;

    private ArrayList<Lobby> gameLobby = null;

    /**
     * Timer defaults are plain ints written as products: 25 * 1000 = 25000 for the total countdown
     * and 1000 * 60 * 5 = 300000 for the energy recover interval.
     */
    private int gameMatchStartCountdown = 3000;

    private int gameMatchTotalCountdown = 25 * 1000;

    private Product gameBailoutCost = null;

    private HashMap<String, Double> gameBailoutChips = null;

    private ArrayList<Integer> gameBankruptHelpInterval = null;

    private int gameBankruptHelpValue = 1000;

    private int gameEnergyLimit = 20;

    private int gameEnergyRestoreCost = 5;

    private int gameEnergyRestoreAmount = 20;

    private int gameEnergyRecoverInterval = 1000 * 60 * 5;

    /**
     * Keyed by the enum, so each request kind maps to at most one Reward.
     */
    private HashMap<AppRequestType, Reward> gameAppRequests = null;

    private int gameMatchEnergyCost = 2;

    private int gameEnergyRecoverValue = 2;

    private ArrayList<Reward> gameDailyLoginRewards = null;

    private HashMap<String, HashMap<String, Reward>> gameWeeklyChipRewards = null;

    private HashMap<String, HashMap<String, Reward>> gameDailyMaxFactorRewards = null;

    private HashMap<String, HashMap<String, AchievementConfig>> gameAchievementRewards = null;

    private boolean gameMergeTable = true;

    private boolean gameMaintenance = false;

    /**
     * Unlike the other map fields, gameCardValue and gameComboRocket start as empty HashMaps
     * rather than null.
     */
    private HashMap<String, Integer> gameCardValue = new HashMap<>();

    private HashMap<String, Integer> gameComboRocket = new HashMap<>();

    private int gameRankCacheTiming = 60 * 1000;

    public String get_id() {
        return _id;
    }

    public HashMap<String, Level> getGameLevel() {
        return gameLevel;
    }

    public ArrayList<Lobby> getGameLobby() {
        return gameLobby;
    }

    public int getGameMatchStartCountdown() {
        return gameMatchStartCountdown;
    }

    public int getGameMatchTotalCountdown() {
        return gameMatchTotalCountdown;
    }

    public Product getGameBailoutCost() {
        return gameBailoutCost;
    }

    public HashMap<String, Double> getGameBailoutChips() {
        return gameBailoutChips;
    }

    public ArrayList<Integer> getGameBankruptHelpInterval() {
        return gameBankruptHelpInterval;
    }

    public int getGameBankruptHelpValue() {
        return gameBankruptHelpValue;
    }

    public int getGameEnergyLimit() {
        return gameEnergyLimit;
    }

    public int getGameEnergyRestoreCost() {
        return gameEnergyRestoreCost;
    }

    public int getGameEnergyRestoreAmount() {
        return gameEnergyRestoreAmount;
    }

    public int getGameEnergyRecoverInterval() {
        return gameEnergyRecoverInterval;
    }

    public HashMap<AppRequestType, Reward> getGameAppRequests() {
        return gameAppRequests;
    }

    public int getGameMatchEnergyCost() {
        return gameMatchEnergyCost;
    }

    public int getGameEnergyRecoverValue() {
        return gameEnergyRecoverValue;
    }

    public ArrayList<Reward> getGameDailyLoginRewards() {
        return gameDailyLoginRewards;
    }

    /**
     * The only setter in this class; every other field can only be read from code.
     */
    public void setGameDailyLoginRewards(ArrayList<Reward> gameDailyLoginRewards) {
        this.gameDailyLoginRewards = gameDailyLoginRewards;
    }

    public HashMap<String, HashMap<String, Reward>> getGameWeeklyChipRewards() {
        return gameWeeklyChipRewards;
    }

    public HashMap<String, HashMap<String, Reward>> getGameDailyMaxFactorRewards() {
        return gameDailyMaxFactorRewards;
    }

    public HashMap<String, HashMap<String, AchievementConfig>> getGameAchievementRewards() {
        return gameAchievementRewards;
    }

    public boolean isGameMergeTable() {
        return gameMergeTable;
    }

    public boolean isGameMaintenance() {
        return gameMaintenance;
    }

    public HashMap<String, Integer> getGameCardValue() {
        return gameCardValue;
    }

    public HashMap<String, Integer> getGameComboRocket() {
        return gameComboRocket;
    }

    public int getGameRankCacheTiming() {
        return gameRankCacheTiming;
    }

    /**
     * Settings for one lobby. When lobbyEventType is not TYPE_NONE it also carries event windows
     * and rewards, from which the methods at the end derive the running, latest and previous
     * event.
     */
    public static class Lobby extends Model {
        //region Constants

        public static final int STATUS_ACTIVE = 1;

        public static final int STATUS_INACTIVE = 0;

        /**
         * TYPE_NONE marks an ordinary lobby: isLobbyEvent is false and the three event-ID methods
         * return "" at once without reading lobbyEventTime.
         */
        public static final int TYPE_NONE = 0;

        /**
         * 天花排名賽
         */
        public static final int TYPE_DAILY_FACTOR = 1;

        /**
         * 週碼獎池賽
         */
        public static final int TYPE_WEEKLY_CHIP = 2;

        /**
         * 打本魔王賽
         */
        public static final int TYPE_BIG2_KING = 3;

        //endregion

        private String lobbyID = null;

        private int lobbyEventType = TYPE_NONE;

        private double lobbyLevelMin = 0.0d;

        private double lobbyChipMin = 0.0d;

        private double lobbyChipMinEnter = 0.0d;

        private double lobbyGemsMin = 0.0d;

        private double lobbyBet = 0.0d;

        private double lobbyMatchCount = 10.0d;

        /**
         * Kept only behind a deprecated getter; starts as an empty list.
         */
        @Deprecated
        private ArrayList<Integer> lobbyInsuranceCost = new ArrayList<>();

        private ArrayList<String> lobbyMultiplierDesc = null;

        private ArrayList<Integer> lobbyMultiplierValue = null;

        private ArrayList<Integer> lobbyMultiplierCost = null;

        private ArrayList<String> lobbyChangeCardDesc = null;

        private ArrayList<Integer> lobbyChangeCardValue = null;

        private ArrayList<Integer> lobbyChangeCardCost = null;

        private int lobbyPromptCountdown = 15 * 1000;

        private int lobbyFirstPromptCountdown = 15 * 1000;

        private int lobbyMaxPlayer = 4;

        private String lobbyDescription = null;

        private int lobbyBailoutCost = 0;

        private int lobbyTicketCost = 0;

        private int lobbyBaseChips = 0;

        /**
         * Each value lists (start, end) windows for one key, and the key's colons are stripped
         * when building event IDs. The event-ID methods need this non-null for event lobbies; the
         * other event methods need it non-null for every lobby.
         */
        private HashMap<String, ArrayList<Pair<Date, Date>>> lobbyEventTime = null;

        /**
         * Starts as an empty map, unlike lobbyEventTime, but minify sets it to null.
         */
        private HashMap<String, HashMap<String, ArrayList<Reward>>> lobbyEventRewards = new HashMap<>();

        private int lobbyPriority = 0;

        private boolean lobbyTest = false;

        private int lobbyEventStatus = STATUS_ACTIVE;

        private int lobbyUnlockNowGems = 0;

        private int lobbyMaxHuman = 3;

        private Reward lobbyUnlockReward = null;

        private double lobbyTax = 0.10D;

        private double lobbySurvivorTax = 0.10D;

        private boolean lobbyMultiplyTrophy = true;

        private double lobbyTrophyMin = 0.0d;

        private double lobbyTrophyMinEnter = 0.0d;

        private int lobbyWinTrophy = 2;

        private int lobbyLoseTrophy = 0;

        private int lobbySurvivorTrophy = 0;

        private int lobbyWinExp = 2;

        private int lobbyLoseExp = 0;

        private int lobbySurvivorExp = 0;

        public String getLobbyID() {
            return lobbyID;
        }

        public int getLobbyEventType() {
            return lobbyEventType;
        }

        public double getLobbyLevelMin() {
            return lobbyLevelMin;
        }

        public double getLobbyChipMin() {
            return lobbyChipMin;
        }

        public double getLobbyChipMinEnter() {
            return lobbyChipMinEnter;
        }

        public double getLobbyGemsMin() {
            return lobbyGemsMin;
        }

        public double getLobbyBet() {
            return lobbyBet;
        }

        public double getLobbyMatchCount() {
            return lobbyMatchCount;
        }

        @Deprecated
        public ArrayList<Integer> getLobbyInsuranceCost() {
            return lobbyInsuranceCost;
        }

        public ArrayList<String> getLobbyMultiplierDesc() {
            return lobbyMultiplierDesc;
        }

        public ArrayList<Integer> getLobbyMultiplierValue() {
            return lobbyMultiplierValue;
        }

        public ArrayList<Integer> getLobbyMultiplierCost() {
            return lobbyMultiplierCost;
        }

        public ArrayList<String> getLobbyChangeCardDesc() {
            return lobbyChangeCardDesc;
        }

        public ArrayList<Integer> getLobbyChangeCardValue() {
            return lobbyChangeCardValue;
        }

        public ArrayList<Integer> getLobbyChangeCardCost() {
            return lobbyChangeCardCost;
        }

        public int getLobbyPromptCountdown() {
            return lobbyPromptCountdown;
        }

        public int getLobbyFirstPromptCountdown() {
            return lobbyFirstPromptCountdown;
        }

        public int getLobbyMaxPlayer() {
            return lobbyMaxPlayer;
        }

        public String getLobbyDescription() {
            return lobbyDescription;
        }

        public int getLobbyBailoutCost() {
            return lobbyBailoutCost;
        }

        public int getLobbyTicketCost() {
            return lobbyTicketCost;
        }

        public int getLobbyBaseChips() {
            return lobbyBaseChips;
        }

        public HashMap<String, ArrayList<Pair<Date, Date>>> getLobbyEventTime() {
            return lobbyEventTime;
        }

        public HashMap<String, HashMap<String, ArrayList<Reward>>> getLobbyEventRewards() {
            return lobbyEventRewards;
        }

        public boolean isLobbyTest() {
            return lobbyTest;
        }

        public int getLobbyEventStatus() {
            return lobbyEventStatus;
        }

        public int getLobbyUnlockNowGems() {
            return lobbyUnlockNowGems;
        }

        public int getLobbyMaxHuman() {
            return lobbyMaxHuman;
        }

        public Reward getLobbyUnlockReward() {
            return lobbyUnlockReward;
        }

        public double getLobbyTax() {
            return lobbyTax;
        }

        public double getLobbySurvivorTax() {
            return lobbySurvivorTax;
        }

        public boolean isLobbyMultiplyTrophy() {
            return lobbyMultiplyTrophy;
        }

        public double getLobbyTrophyMin() {
            return lobbyTrophyMin;
        }

        public double getLobbyTrophyMinEnter() {
            return lobbyTrophyMinEnter;
        }

        public int getLobbyWinTrophy() {
            return lobbyWinTrophy;
        }

        public int getLobbyLoseTrophy() {
            return lobbyLoseTrophy;
        }

        public int getLobbySurvivorTrophy() {
            return lobbySurvivorTrophy;
        }

        public int getLobbyWinExp() {
            return lobbyWinExp;
        }

        public int getLobbyLoseExp() {
            return lobbyLoseExp;
        }

        public int getLobbySurvivorExp() {
            return lobbySurvivorExp;
        }

        @JsonIgnore
        public int getEventPriority() {
            return isEventOnGoing() ? lobbyPriority : 100;
        }

        /**
         * Returns the running event's ID, or else the ID of the window with the latest start that
         * has already started, by start time. Assumes lobbyEventTime is non-null for event
         * lobbies and that windows are listed in start order.
         */
        @JsonIgnore
        public String getLatestEventID() {
            if (TYPE_NONE == lobbyEventType) {
                return "";
            }

            long timestamp = System.currentTimeMillis();
            // getEventID treats both window bounds as exclusive, so at the exact start millisecond
            // this is still "" and the scan below runs.
            String currentEventID = getEventID(timestamp);
            if ("".equals(currentEventID)) {
                // The fallback scan looks at windows starting at or before now, and the greatest
                // start wins. Because of >=, a tie goes to the later-visited window, and HashMap
                // visiting order is unspecified.
                long latestStart = Long.MIN_VALUE;
                boolean hasUpcoming = false;
                for (Map.Entry<String, ArrayList<Pair<Date, Date>>> entry : lobbyEventTime.entrySet()) {
                    for (Pair<Date, Date> date : entry.getValue()) {
                        if (date.first.getTime() <= timestamp) {
                            if (date.first.getTime() >= latestStart) {
                                latestStart = date.first.getTime();
                                // Example: lobbyID "L1" with key "20:00" gives "L12000".
                                currentEventID = lobbyID + entry.getKey().replaceAll(":", "");
                            }
                        } else {
                            // An event that has not started yet: the last started one is the latest
                            hasUpcoming = true;
                        }
                    }
                }
                // When every window has started, the result is cleared to empty rather than the
                // last started ID.
                if (!hasUpcoming) {
                    currentEventID = "";
                }
            }

            // Example: with window A ended and window B not yet started, A's ID is returned; had
            // both ended, the result would be "".
            return currentEventID;
        }

        @JsonIgnore
        public String getPreviousEventID() {
            if (TYPE_NONE == lobbyEventType) {
                return "";
            }

            long timestamp = System.currentTimeMillis();
            String previousEventID = "";
            String lastestEventId = "";

            boolean foundCurrentID = false;

            // The comparator just calls String.compareTo, so the TreeMap walks keys in
            // lexicographic order, e.g. "08:00" before "20:00", instead of HashMap order. putAll
            // needs lobbyEventTime non-null.
            Map<String, ArrayList<Pair<Date, Date>>> eventTime = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            eventTime.putAll(lobbyEventTime);

            // Until a window containing now (start inclusive, end exclusive) is met, each window
            // that has ended shifts the pair: lastestEventId takes the old previousEventID, and
            // previousEventID takes this window's ID. previousEventID ends as the last ended
            // window before the running one, and lastestEventId as the one before that.
            for (Map.Entry<String, ArrayList<Pair<Date, Date>>> entry : eventTime.entrySet()) {
                for (Pair<Date, Date> date : entry.getValue()) {
                    if (!foundCurrentID) {
                        if (timestamp > date.second.getTime()) {
                            lastestEventId = previousEventID;
                            previousEventID = lobbyID + entry.getKey().replaceAll(":", "");
                        }

                        // Once this is set, no later window in key order is looked at, even one
                        // that has ended.
                        if (timestamp >= date.first.getTime() && timestamp < date.second.getTime()) {
                            foundCurrentID = true;
                        }
                    }
                }
            }

            // Example: keys A and B ended and C not started give previous = B and lastest = A.
            // With nothing running getLatestEventID returns B, so A is returned. If C is running
            // instead, the latest ID is C and B is returned.
            String latestID = getLatestEventID();
            if (latestID.equals(previousEventID)) {
                return lastestEventId;
            } else {
                return previousEventID;
            }
        }

        /**
         * Returns lobbyID plus the key without colons for the first window, in HashMap order, that
         * strictly contains timestamp. Both bounds are exclusive, unlike isEventOnGoing, which
         * includes the start. Returns "" for TYPE_NONE or when no window matches.
         */
        @JsonIgnore
        public String getEventID(long timestamp) {
            if (TYPE_NONE == lobbyEventType) {
                return "";
            } else {
                for (Map.Entry<String, ArrayList<Pair<Date, Date>>> entry : lobbyEventTime.entrySet()) {
                    for (Pair<Date, Date> date : entry.getValue()) {
                        if (timestamp > date.first.getTime() && timestamp < date.second.getTime()) {
                            return lobbyID + entry.getKey().replaceAll(":", "");
                        }
                    }
                }
                return "";
            }
        }

        @JsonIgnore
        public boolean isLobbyEvent() {
            return TYPE_NONE != lobbyEventType;
        }

        /**
         * True when no window ends after now, including when the map holds no windows. The clock
         * is read again on every check.
         */
        @JsonIgnore
        public boolean isEventEnded() {
            boolean ended = true;
            for (ArrayList<Pair<Date, Date>> time : lobbyEventTime.values()) {
                for (Pair<Date, Date> date : time) {
                    if (System.currentTimeMillis() < date.second.getTime()) {
                        ended = false;
                    }
                }
            }
            return ended;
        }

        /**
         * Returns milliseconds until the running window ends. Failing that, it returns
         * milliseconds until the start of the first unstarted window visited in HashMap order,
         * which need not be the soonest, and otherwise 0. Example: at 10:00 inside 09:00–11:00 the
         * result is 3,600,000.
         */
        @JsonIgnore
        public long getCountDownTime() {
            Pair<Date, Date> currentEventTime = null;
            Pair<Date, Date> nextEventTime = null;

            for (ArrayList<Pair<Date, Date>> time : lobbyEventTime.values()) {
                for (Pair<Date, Date> date : time) {
                    if (null == currentEventTime
                            && System.currentTimeMillis() >= date.first.getTime()
                            && System.currentTimeMillis() < date.second.getTime()) {
                        currentEventTime = date;
                    }

                    // No next window is picked once a running one is seen. A next window picked
                    // earlier stays set, but the return prefers currentEventTime.
                    if (null == currentEventTime
                            && null == nextEventTime
                            && System.currentTimeMillis() < date.first.getTime()) {
                        nextEventTime = date;
                    }
                }
            }

            return null != currentEventTime
                    ? currentEventTime.second.getTime() - System.currentTimeMillis()
                    : null != nextEventTime
                    ? nextEventTime.first.getTime() - System.currentTimeMillis()
                    : 0;
        }

        /**
         * True if any window has start <= now < end. The loop never breaks, so every window is
         * visited. getEventPriority and isEventJustEnded rely on this result.
         */
        @JsonIgnore
        public boolean isEventOnGoing() {
            boolean isOnGoing = false;

            for (ArrayList<Pair<Date, Date>> time : lobbyEventTime.values()) {
                for (Pair<Date, Date> date : time) {
                    if (System.currentTimeMillis() >= date.first.getTime()
                            && System.currentTimeMillis() < date.second.getTime()) {
                        isOnGoing = true;
                    }
                }
            }

            return isOnGoing;
        }

        /**
         * Walks the windows in reverse to track an end time, then reports whether that end lies
         * within the two hours (7200000 ms) before now.
         */
        @JsonIgnore
        public boolean isEventJustEnded() {
            if (isEventOnGoing()) {
                return false;
            }

            // Reverses each window list and also the order of the lists from HashMap.values(), so
            // the walk starts at the last window of the last list.
            ArrayList<ArrayList<Pair<Date, Date>>> eventTimes = new ArrayList<>();

            for (ArrayList<Pair<Date, Date>> eventTime : lobbyEventTime.values()) {
                ArrayList<Pair<Date, Date>> times = new ArrayList<>(eventTime);
                Collections.reverse(times);
                eventTimes.add(times);
            }

            Collections.reverse(eventTimes);

            Date lastEndTime = null;
            for (ArrayList<Pair<Date, Date>> time : eventTimes) {
                for (Pair<Date, Date> date : time) {
                    // The first window visited sets lastEndTime even if it has not started. Later
                    // windows replace it only if they have started and end later.
                    if (null == lastEndTime) {
                        lastEndTime = date.second;
                    } else {
                        if (System.currentTimeMillis() >= date.first.getTime()
                                && lastEndTime.getTime() < date.second.getTime()) {
                            lastEndTime = date.second;
                        }
                    }
                }
            }

            // Example: an end 90 minutes ago is 5,400,000 ms, under 7,200,000, so the result is
            // true. An end 3 hours ago gives false, and a lastEndTime still in the future fails
            // the first test.
            return null != lastEndTime && System.currentTimeMillis() >= lastEndTime.getTime()
                    && System.currentTimeMillis() - lastEndTime.getTime() < 2 * 60 * 60 * 1000;
        }

        /**
         * Nulls both event maps. After this, isEventEnded, getCountDownTime, isEventOnGoing,
         * getEventPriority and isEventJustEnded all dereference the null map. The three event-ID
         * methods still work only for TYPE_NONE lobbies, where they return early.
         */
        public void minify() {
            lobbyEventTime = null;
            lobbyEventRewards = null;
        }
    }

    /**
     * Each constant fixes a title, a message and an accept message, with %s marking a slot for a
     * caller-supplied value, plus a rewardImmediately flag. Only StealEnergy sets that flag, and
     * it is the only one with an empty accept message.
     */
    public enum AppRequestType {
        InviteGem("Invite", "%s invite you to play BigTwo", "You received %s gems for inviting!", false),
        InviteChip("Invite", "%s invite you to play BigTwo", "You received %s chips for inviting!", false),
        StealEnergy("Steal", "Stole 5 energy from you!", "", true);

        private String title = null;

        private String message = null;

        private String acceptMessage = null;

        private boolean rewardImmediately = false;

        AppRequestType(String title, String message, String acceptMessage, boolean rewardImmediately) {
            this.title = title;
            this.message = message;
            this.acceptMessage = acceptMessage;
            this.rewardImmediately = rewardImmediately;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getAcceptMessage() {
            return acceptMessage;
        }

        public boolean isRewardImmediately() {
            return rewardImmediately;
        }
    }

    /**
     * Pairs a numeric target, 0 by default, with a reward list that is null until populated.
     */
    public static class AchievementConfig extends Model {
        private double aTarget = 0D;

        private List<Reward> aRewards = null;

        public double getATarget() {
            return aTarget;
        }

        public List<Reward> getARewards() {
            return aRewards;
        }
    }
}
