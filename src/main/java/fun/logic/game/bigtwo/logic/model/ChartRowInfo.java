/*
 * One leaderboard row that pairs a Player with a rank and a value.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;

import org.jetbrains.annotations.NotNull;

public class ChartRowInfo extends Model {
    private Player chartPlayer = null;
    private double chartRank = 0;
    private double chartValue = 0;

    ChartRowInfo() {
    }

    public ChartRowInfo(@NotNull Player chartPlayer, double chartRank, double chartValue) {
        this.chartPlayer = chartPlayer;
        this.chartRank = chartRank;
        this.chartValue = chartValue;
    }

    public Player getChartPlayer() {
        return chartPlayer;
    }

    public double getChartRank() {
        return chartRank;
    }

    public double getChartValue() {
        return chartValue;
    }

    @Override
    public boolean equals(Object obj) {
        // Rows match on player ID alone and ignore rank and value; if either side lacks a player
        // or a player ID the result is false, even when a row is compared with itself.
        if (obj == null || !(obj instanceof ChartRowInfo)) {
            return false;
        }

        return ((ChartRowInfo) obj).getChartPlayer() != null && ((ChartRowInfo) obj).getChartPlayer().getPlayerID() != null
                && getChartPlayer() != null && getChartPlayer().getPlayerID() != null
                && ((ChartRowInfo) obj).getChartPlayer().getPlayerID().equals(getChartPlayer().getPlayerID());
    }
}
