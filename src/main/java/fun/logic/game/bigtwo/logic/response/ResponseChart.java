/*
 * Answers a chart request with a page of chart records, the players behind them in masked form,
 * and the caller's rank and current record. It also echoes the range, type, year and week-day from
 * the request. Year and day-week start at -1, so a status-only response reports -1 for both while
 * its lists and records stay null. The class is marked deprecated.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.ChartRecord;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestChart;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class ResponseChart extends Response{

    /**
     * -1 is the value seen whenever the payload constructor did not run.
     */
    private int responseYear = -1;
    private int responseDayWeek = -1;
    private List<ChartRecord> responseRecords;
    private int responsePlayerRank;
    private List<Player> responsePlayers;
    private ChartRecord.Range responseChartRange;
    private ChartRecord.Type responseChartType;
    private ChartRecord responseCurrentRecord;

    public int getResponsePlayerRank() {
        return responsePlayerRank;
    }

    public List<Player> getResponsePlayers() {
        return responsePlayers;
    }

    public List<ChartRecord> getResponseRecords() {
        return responseRecords;
    }

    public ChartRecord getResponseCurrentRecord() {
        return responseCurrentRecord;
    }

    public ChartRecord.Range getResponseChartRange() {
        return responseChartRange;
    }

    public ChartRecord.Type getResponseChartType() {
        return responseChartType;
    }

    private ResponseChart() {}

    public ResponseChart(@NotNull RequestChart request, int requestStatus) {
        super(request, requestStatus);
    }

    /**
     * record may be null; it is stored as given, and so is the records list, which is not copied.
     */
    public ResponseChart(
            @NotNull RequestChart request, 
            @NotNull List<Player> responsePlayers, 
            @NotNull List<ChartRecord> records,
            ChartRecord record,
            int responsePlayerRank) {
        super(request, 1);
        this.responseRecords = records;
        this.responsePlayerRank = responsePlayerRank;
        // A fresh list is built, so the response does not share the caller's player list. It ends
        // with one masked entry per input player in the same order: three players in give three
        // masked players out, and an empty input gives an empty list rather than null.
        this.responsePlayers = new ArrayList<>();
        this.responseChartRange = request.getRequestChartRange();
        this.responseChartType = request.getRequestChartType();
        this.responseCurrentRecord = record;
        this.responseYear = request.getRequestYear();
        this.responseDayWeek = request.getRequestDayWeek();
        for (Player player : responsePlayers) {
            this.responsePlayers.add(player.getMasked());
        }
    }

    public int getResponseYear() {
        return responseYear;
    }

    public int getResponseDayWeek() {
        return responseDayWeek;
    }
}
