/*
 * Describes a ranking query by chart, league and player IDs, a map of named integer pairs and a
 * latest flag. Every field starts null or false, and the public constructor accepts null for each
 * reference, so readers must handle absent values.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.common.util.collection.Pair;

import java.util.Map;

public class RequestRanking extends Request {

    private String requestChartID = null;

    private String requestLeagueID = null;

    private String requestPlayerID = null;

    /**
     * Keys map to pairs of integers; the map is kept by reference and may be null.
     */
    private Map<String, Pair<Integer, Integer>> requestRange = null;

    private boolean requestLatest = false;

    /**
     * Package-private, so code in this package can create an empty query with every field left
     * null or false.
     */
    RequestRanking() {
    }

    public RequestRanking(String chartID, String leagueID, String requestPlayerID, Map<String, Pair<Integer, Integer>> range, boolean latest) {
        this.requestChartID = chartID;
        this.requestLeagueID = leagueID;
        this.requestPlayerID = requestPlayerID;
        this.requestRange = range;
        this.requestLatest = latest;
    }

    public String getRequestChartID() {
        return requestChartID;
    }

    public String getRequestLeagueID() {
        return requestLeagueID;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public Map<String, Pair<Integer, Integer>> getRequestRange() {
        return requestRange;
    }

    public boolean isRequestLatest() {
        return requestLatest;
    }
}
