/*
 * Holds a list of lobby entries read as event settings, along with a fixed id, and can reorder
 * that list by event priority.
 */
package fun.logic.game.bigtwo.logic;

import fun.logic.common.data.Model;
import fun.logic.common.util.collection.Collections;

import java.util.ArrayList;
import java.util.Comparator;

public class EventConfig extends Model {

    private String _id = "event.json";

    private ArrayList<GameConfig.Lobby> gameEvents = null;

    public ArrayList<GameConfig.Lobby> getGameEvents() {
        return gameEvents;
    }



    /**
     * Orders the list in place by ascending event priority through the project's Collections
     * utility, and does nothing when the list is null.
     */
    public void sortPriority() {

        if(gameEvents!= null)
        Collections.sort(gameEvents, new Comparator<GameConfig.Lobby>() {

            @Override
            public int compare(GameConfig.Lobby o1, GameConfig.Lobby o2) {
                return Integer.compare(o1.getEventPriority(), o2.getEventPriority());
            }
        });
    }

}
