/*
 * Asks for an event chart for one player, giving an event ID, a chart type, an entry count and a
 * list of integers as the range. The shorter constructor fills the range with a one-element list
 * holding 0. The longer one stores the caller's list by reference. The class is marked
 * @Deprecated, so any use raises a compiler warning.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.ChartRecord;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class RequestEventChart extends Request {
    private String requestPlayerID = null;
    private int requestCount = 0;
    private String requestEventID = null;
    private ChartRecord.Type requestType = null;
    private List<Integer> requestRange = null;

    private RequestEventChart() { }
    public RequestEventChart(@NotNull String playerID, String eventID, ChartRecord.Type type, int count) {
        this.requestPlayerID = playerID;
        this.requestEventID = eventID;
        this.requestCount = count;
        this.requestType = type;
        // Collections.singletonList returns a fixed-size list, so code that tries to add to the
        // result of getRequestRange throws UnsupportedOperationException.
        this.requestRange = Collections.singletonList(0);
    }
    public RequestEventChart(@NotNull String playerID, String eventID, ChartRecord.Type type, List<Integer> range,
                             int count) {
        this.requestPlayerID = playerID;
        this.requestEventID = eventID;
        this.requestCount = count;
        this.requestType = type;
        this.requestRange = range;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public String getRequestEventID() {
        return requestEventID;
    }

    public ChartRecord.Type getRequestType() {
        return requestType;
    }

    public List<Integer> getRequestRange() {
        return requestRange;
    }
}
