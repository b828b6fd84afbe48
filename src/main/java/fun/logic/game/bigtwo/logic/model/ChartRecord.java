/*
 * Holds one player's leaderboard statistics under an ID of the form "league:player", or the bare
 * player ID when there is no league. getLeagueID turns a lobby number into that league key, and
 * merge adds another record's values into this one. Jackson writes chartID under the "_id"
 * property.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;

public class ChartRecord extends Model {
    public enum Range {
        AllTime, Weekly, Monthly, Daily, Event
    }

    public enum Type {
        Chip, Played, Win, Survivor, WinRate, MaxFactor, BestMatch, Rocket
    }

    @JsonProperty("_id")
    private String chartID = null;
    private String chartLeagueID = null;
    private String chartPlayerID = null;
    private double chartChip = 0;
    private double chartPlayed = 0;
    private double chartWin = 0;
    private double chartWinRate = 0;
    private double chartSurvivor = 0;
    private double chartMaxFactor = 0;
    private double chartRocket = 0;
    private double chartBankrupt = 0;
    private double chartBestMatch = 0;
    private int chartMaxWinStreak = 0;
    private double chartTrophy = 0;
    private boolean chartRewardGiven = false;

    public ChartRecord() {
    }

    /**
     * chartID comes from getChartID, so a null league gives an ID equal to the player ID.
     */
    public ChartRecord(String playerID, String leagueId) {
        chartPlayerID = playerID;
        chartLeagueID = leagueId;
        chartID = getChartID(leagueId, playerID);
    }

    public String getChartID() {
        return chartID;
    }

    public String getChartLeagueID() {
        return chartLeagueID;
    }

    public void setChartLeagueID(String chartLeagueID) {
        this.chartLeagueID = chartLeagueID;
    }

    public double getChartChip() {
        return chartChip;
    }

    public void setChartChip(double chartChip) {
        this.chartChip = chartChip;
    }

    public double getChartPlayed() {
        return chartPlayed;
    }

    public void setChartPlayed(double chartPlayed) {
        this.chartPlayed = chartPlayed;
    }

    public double getChartWin() {
        return chartWin;
    }

    public void setChartWin(double chartWin) {
        this.chartWin = chartWin;
    }

    public double getChartWinRate() {
        return chartWinRate;
    }

    public void setChartWinRate(double chartWinRate) {
        this.chartWinRate = chartWinRate;
    }

    public double getChartSurvivor() {
        return chartSurvivor;
    }

    public void setChartSurvivor(double chartSurvivor) {
        this.chartSurvivor = chartSurvivor;
    }

    public double getChartMaxFactor() {
        return chartMaxFactor;
    }

    public void setChartMaxFactor(double chartMaxFactor) {
        this.chartMaxFactor = chartMaxFactor;
    }

    public double getChartRocket() {
        return chartRocket;
    }

    public void setChartRocket(double chartRocket) {
        this.chartRocket = chartRocket;
    }

    public double getChartBankrupt() {
        return chartBankrupt;
    }

    public void setChartBankrupt(double chartBankrupt) {
        this.chartBankrupt = chartBankrupt;
    }

    public double getChartBestMatch() {
        return chartBestMatch;
    }

    public void setChartBestMatch(double chartBestMatch) {
        this.chartBestMatch = chartBestMatch;
    }

    public int getChartMaxWinStreak() {
        return chartMaxWinStreak;
    }

    public void setChartMaxWinStreak(int chartMaxWinStreak) {
        this.chartMaxWinStreak = chartMaxWinStreak;
    }

    public double getChartTrophy() {
        return chartTrophy;
    }

    public void setChartTrophy(double chartTrophy) {
        this.chartTrophy = chartTrophy;
    }

    public boolean isChartRewardGiven() {
        return chartRewardGiven;
    }

    public void setChartRewardGiven(boolean chartRewardGiven) {
        this.chartRewardGiven = chartRewardGiven;
    }

    public static String getChartID(String leagueID, String playerID) {
        return leagueID != null ? leagueID + ":" + playerID : playerID;
    }

    /**
     * Lobbies pair up: "1" or "2" gives "1-2", "3" or "4" gives "3-4", and "5" or "6" gives "5-6";
     * anything else gives null, which makes getChartID return the bare player ID. A null lobbyID
     * throws NullPointerException in the switch.
     */
    public static String getLeagueID(String lobbyID) {
        String leagueID;
        switch (lobbyID) {
            case "1":
            case "2":
                leagueID = "1-2";
                break;
            case "3":
            case "4":
                leagueID = "3-4";
                break;
            case "5":
            case "6":
                leagueID = "5-6";
                break;
            default:
                leagueID = null;
        }
        return leagueID;
    }

    public String getChartPlayerID() {
        // Falls back to parsing chartID, as for records built with the no-argument constructor:
        // "1-2:abc" yields "abc", and an ID without a colon is returned whole.
        if (chartPlayerID == null) {
            return  chartID.contains(":") ? chartID.substring(chartID.indexOf(":") + 1, chartID.length()) : chartID;
        }
        return chartPlayerID;
    }

    public void merge(ChartRecord record) {
        // Chips are floored at zero, so 100 plus an incoming -150 gives 0; the other counters,
        // chartWinRate included, are plain sums.
        chartChip = Math.max(0, chartChip + record.chartChip);
        chartPlayed += record.chartPlayed;
        chartWin += record.chartWin;
        chartWinRate += record.chartWinRate;
        chartSurvivor += record.chartSurvivor;
        chartMaxFactor += record.chartMaxFactor;
        chartRocket += record.chartRocket;
        chartBankrupt += record.chartBankrupt;
        chartBestMatch += record.chartBestMatch;
        // A positive incoming streak extends this one (3 plus 2 gives 5), while zero or a negative
        // value resets it to 0. The IDs and chartRewardGiven are left unchanged.
        if (record.chartMaxWinStreak > 0) {
            chartMaxWinStreak += record.chartMaxWinStreak;
        }else {
            chartMaxWinStreak = 0;
        }
        chartTrophy += record.chartTrophy;
    }
}
