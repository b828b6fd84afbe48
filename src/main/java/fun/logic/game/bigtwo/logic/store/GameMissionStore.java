/*
 * Declares reading and saving one player's progress on one mission, plus a lookup of expired
 * progress records.
 */
package fun.logic.game.bigtwo.logic.store;

import fun.logic.game.bigtwo.logic.model.MissionProgress;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for mission store
 */
public interface GameMissionStore {

    MissionProgress getMissionProgress(@NotNull String playerID, @NotNull String missionID);

    boolean updateMissionProgress(@NotNull MissionProgress missionProgress);

    /**
     * Takes the date as an int, not a Date, so callers must pass it in the store's integer date
     * form.
     */
    List<MissionProgress> getExpiredMissionProgress(int missionProgressDate);
}
