package fun.logic.game.bigtwo.logic.store;

import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for EventStore
 */
public interface GameEventStore {

    /**
     * update status of player, save to store
     * @param eventPlayerStatus the event player status
     */
    boolean updatePlayerStatus(EventPlayerStatus eventPlayerStatus);

    /**
     * Both IDs are required; the status is looked up per event and per player.
     */
    EventPlayerStatus getPlayerStatus(@NotNull String eventID, @NotNull String playerID);

    /**
     * get list of players who are ready for the event
     * @param eventID the event id
     * @param date current
     * @param offset the start index
     * @param size required size
     * @return list of player id
     */
    List<String> getReadyPlayers(@NotNull String eventID, @NotNull Date date, int offset, int size);

    /**
     * get list of players who are able to stay in this event
     * @param eventID the event id
     * @param offset the start index
     * @param size required size
     * @return list of player id
     */
    List<String> getExpPlayingPlayers(@NotNull String eventID, int offset, int size);

    /**
     * get number of players who are in waiting room
     * <br> who is not playing
     * @param eventID the event id
     * @return the number of player in this room
     */
    int getWaitingPlayerCount(@NotNull String eventID);

    /**
     * get number of players who are playing
     * @param eventID the event id
     * @return the number of player playing event
     */
    int getPlayingPlayerCount(@NotNull String eventID);
}
