/*
 * Describes a chart query: the player asking, the chart type and range, how many entries to
 * return, and optionally a year and a day-or-week number. Defaults are Range.AllTime, Type.Chip,
 * count 0, and -1 for both year and day/week. The four-argument constructor leaves year and
 * day/week at -1, so -1 there means they were not supplied, unless a caller passed -1 explicitly.
 * The class is marked @Deprecated, so any use triggers a compiler deprecation warning.
 */
package fun.logic.game.bigtwo.logic.request;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class RequestChart extends fun.logic.common.messaging.Request{
    private fun.logic.game.bigtwo.logic.model.ChartRecord.Range requestChartRange =
            fun.logic.game.bigtwo.logic.model.ChartRecord.Range.AllTime;
    private fun.logic.game.bigtwo.logic.model.ChartRecord.Type requestChartType =
            fun.logic.game.bigtwo.logic.model.ChartRecord.Type.Chip;
    private String requestPlayerID = null;
    /**
     * This is 0 until a constructor sets it; neither constructor checks that count is positive.
     */
    private int requestCount = 0;
    /**
     * A value of -1 marks that no year was given.
     */
    private int requestYear = -1;
    private int requestDayWeek = -1;

    private RequestChart() {
    }

    public RequestChart(@NotNull String playerID,
                        @NotNull fun.logic.game.bigtwo.logic.model.ChartRecord.Type type,
                        @NotNull fun.logic.game.bigtwo.logic.model.ChartRecord.Range range,
                        int count) {
        this.requestPlayerID = playerID;
        this.requestChartType = type;
        this.requestChartRange = range;
        this.requestCount = count;
    }

    /**
     * Works like the four-argument form but also stores year and dayweek, in requestYear and
     * requestDayWeek.
     */
    public RequestChart(@NotNull String playerID,
                        @NotNull fun.logic.game.bigtwo.logic.model.ChartRecord.Type type,
                        @NotNull fun.logic.game.bigtwo.logic.model.ChartRecord.Range range,
                        int year,
                        int dayweek,
                        int count) {
        this.requestPlayerID = playerID;
        this.requestChartType = type;
        this.requestChartRange = range;
        this.requestYear = year;
        this.requestDayWeek = dayweek;
        this.requestCount = count;
    }

    public fun.logic.game.bigtwo.logic.model.ChartRecord.Range getRequestChartRange() {
        return requestChartRange;
    }

    public fun.logic.game.bigtwo.logic.model.ChartRecord.Type getRequestChartType() {
        return requestChartType;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public int getRequestYear() {
        return requestYear;
    }

    public int getRequestDayWeek() {
        return requestDayWeek;
    }
}
