package fun.logic.game.bigtwo.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Friends filtered out of the friend lists: friend id to the absolute time in milliseconds until
 * which the friend stays filtered. Saved by FacebookFriendPreference.
 */
public class FilterMap {

    /**
     * setData keeps the given map itself, not a copy, and a null passed in stays null.
     */
    private Map<String, Double> data = new HashMap<>();

    public Map<String, Double> getData() {
        return data;
    }

    public void setData(Map<String, Double> data) {
        this.data = data;
    }
}
