package fun.logic.game.bigtwo.logic.store;

import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.logic.model.ChartRecord;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.List;

/**
 * Interface for GameChartStore
 */
public interface GameChartStore {

    /**
     * Returns players only, without their chart records, unlike the daily, weekly and event
     * variants.
     */
    List<Player> getTopChart(ChartRecord.Type type, int size);

    //get the top chart of the day
    Pair<List<ChartRecord>, List<Player>> getDailyTopChart(ChartRecord.Type type, int size, int day, int dailyEvent);

    //get the top chart of the week
    Pair<List<ChartRecord>, List<Player>> getWeeklyTopChart(ChartRecord.Type type, int size, int week, int weeklyEvent);

    //get the top record of an event
    Pair<List<ChartRecord>, List<Player>> getEventTopChart(ChartRecord.Type type, String roomID, int size, int day);

    /**
     * Rank is looked up by chart type and player ID alone, with no day or week.
     */
    int getPlayerRank(ChartRecord.Type type, String playerID);

    ChartRecord getPlayerDailyChartRecord(String playerID, int dailyEvent, int day);

    ChartRecord getPlayerWeeklyChartRecord(String playerID, int weeklyEvent, int week);

    ChartRecord getPlayerEventChartRecord(String playerID, String uniqueEvent);

    /**
     * Deprecated; event chart writes are expected to go through the ranking store instead.
     */
    @Deprecated
    boolean updateEventChart(String playerID, String uniqueEvent, ChartRecord chartRecord);

}
