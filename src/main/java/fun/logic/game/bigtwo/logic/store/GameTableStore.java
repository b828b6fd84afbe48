/*
 * Declares table lookup, finding a free table in a lobby, joining a player to a table, and saving
 * a table.
 */
package fun.logic.game.bigtwo.logic.store;

import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.Table;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for TableStore
 */
public interface GameTableStore {

    Table getTable(@NotNull String tableID);

    /**
     * The password is not marked NotNull, so a lookup without one is allowed.
     */
    Table getFreeTable(@NotNull GameConfig.Lobby gameLobby, String password);

    /**
     * Returns the resulting Table, and playerID is not marked NotNull.
     */
    Table joinTable(@NotNull GameConfig.Lobby gameLobby,@NotNull String tableID, String playerID);

    boolean updateTable(@NotNull Table table);
}
