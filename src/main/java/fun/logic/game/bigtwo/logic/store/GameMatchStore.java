/*
 * Declares fetching a match by ID and saving a match, with the save reporting success as a
 * boolean.
 */
package fun.logic.game.bigtwo.logic.store;

import fun.logic.game.bigtwo.logic.model.Match;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for MatchStore
 */
public interface GameMatchStore {

    Match getMatch(@NotNull String matchID);

    boolean updateMatch(@NotNull Match match);
}
