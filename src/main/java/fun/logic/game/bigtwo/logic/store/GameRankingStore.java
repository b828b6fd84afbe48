/*
 * Declares reading and writing ranking chart records keyed by player, game type and chart ID, and
 * turning them into ranks and ranked rows. Most reads take an offset, size or range map and a
 * descending flag that chooses sort direction.
 */
package fun.logic.game.bigtwo.logic.store;

import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.logic.model.ChartRecord;
import fun.logic.game.bigtwo.logic.model.ChartRowInfo;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface GameRankingStore {

    /**
     * Unlike the other parameters, chartID is not marked NotNull, so a null chart ID is allowed by
     * the contract here and in most methods below.
     */
    boolean updateChartRecord(@NotNull String playerID,
                              String chartID,
                              @NotNull String gameType,
                              @NotNull ChartRecord chartRecord);

    /**
     * Flags whether a reward was given for the player's record under a game type, without needing
     * a chart ID.
     */
    boolean updateChartRecordRewardGiven(@NotNull String playerID,
                                         @NotNull String gameType,
                                         boolean rewardGiven);

    /**
     * The removeTimestamp flag lets a caller choose whether a timestamp is also cleared along with
     * the record.
     */
    boolean removeChartRecord(@NotNull String playerID,
                              @NotNull String gameType,
                              boolean removeTimestamp);

    ChartRecord getChartRecord(@NotNull String playerID,
                               String chartID,
                               @NotNull String gameType);

    /**
     * This overload pages across all players of a game type: offset is the start index, size the
     * count, and descending the order.
     */
    List<ChartRecord> getChartRecord(@NotNull String gameType,
                                     String chartID,
                                     int offset,
                                     int size,
                                     boolean descending);

    /**
     * Returns a map from string keys to integer ranks for a whole game type and chart, not for one
     * player.
     */
    Map<String, Integer> getPlayerRank(@NotNull String gameType,
                                       String chartID);

    /**
     * Each entry in ranges pairs a string key with two integers, and the result maps string keys
     * to lists of rows.
     */
    Map<String, List<ChartRowInfo>> getRanking(@NotNull String gameType,
                                               String chartID,
                                               @NotNull Map<String, Pair<Integer, Integer>> ranges,
                                               boolean descending);

    /**
     * Takes no game type or descending flag, unlike getRanking, so the order is fixed by the
     * implementation.
     */
    Map<String, List<ChartRowInfo>> getTopChipRanking(@NotNull Map<String, Pair<Integer, Integer>> ranges,
                                                      String chartID);

    /**
     * This overload gives a single player's row, where the other getPlayerRank returns ranks for
     * many players.
     */
    ChartRowInfo getPlayerRank(@NotNull String playerID,
                               String chartID,
                               @NotNull String gameType,
                               boolean descending);

    /**
     * Pages records for one player, using the same offset, size and descending rules as the
     * overload above.
     */
    List<ChartRecord> getChartRecord(@NotNull String playerID,
                                     String chartID,
                                     @NotNull String gameType,
                                     int offset,
                                     int size,
                                     boolean descending);

    /**
     * Combines one player's context with the range map, returning rows keyed like getRanking's
     * result.
     */
    Map<String, List<ChartRowInfo>> getChartRecordRanking(@NotNull String playerID,
                                                          String chartID,
                                                          @NotNull Map<String, Pair<Integer, Integer>> ranges,
                                                          @NotNull String gameType,
                                                          boolean descending);

    /**
     * Takes retainPlayers as one String rather than a list.
     */
    void cleanUpGlobalRanking(String chartID,
                              String retainPlayers);
}
