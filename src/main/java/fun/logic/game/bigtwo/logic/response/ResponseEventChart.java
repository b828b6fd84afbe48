/*
 * Answers an event chart request with a page of chart records, the matching players in masked
 * form, and the caller's rank and current record. It also carries counts of players playing and
 * waiting, plus the best match with its player. The event ID is echoed from the request. A
 * status-only response leaves objects null and counts at 0. The class is marked deprecated.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.ChartRecord;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestEventChart;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class ResponseEventChart extends Response {
    private List<ChartRecord> responseRecords;
    private int responsePlayerRank;
    private List<Player> responsePlayers;
    private ChartRecord responseCurrentRecord;
    private String responseEventID;
    private int responsePlayerPlaying;
    private int responsePlayerWaiting;
    private Player responseBestMatchPlayer;
    private ChartRecord responseBestMatch;

    public int getResponsePlayerRank() {
        return responsePlayerRank;
    }

    public List<Player> getResponsePlayers() {
        return responsePlayers;
    }

    public List<ChartRecord> getResponseRecords() {
        return responseRecords;
    }

    public ChartRecord getResponseCurrentRecord() {
        return responseCurrentRecord;
    }

    public String getResponseEventID() {
        return responseEventID;
    }

    public int getResponsePlayerPlaying() {
        return responsePlayerPlaying;
    }

    public int getResponsePlayerWaiting() {
        return responsePlayerWaiting;
    }

    public Player getResponseBestMatchPlayer() {
        return responseBestMatchPlayer;
    }

    public ChartRecord getResponseBestMatch() {
        return responseBestMatch;
    }

    private ResponseEventChart() {}

    public ResponseEventChart(@NotNull RequestEventChart request, int requestStatus) {
        super(request, requestStatus);
    }

    /**
     * record, responseBestMatchPlayer and responseBestMatch carry no NotNull annotation and are
     * stored as given, so each may be null in a successful response. The best-match player is not
     * masked, unlike the players list.
     */
    public ResponseEventChart(
            @NotNull RequestEventChart request, 
            @NotNull List<Player> responsePlayers, 
            @NotNull List<ChartRecord> records,
            ChartRecord record,
            int responsePlayerRank,
            int responsePlayerPlaying,
            int responsePlayerWaiting,
            Player responseBestMatchPlayer,
            ChartRecord responseBestMatch) {
        super(request, 1);
        this.responseRecords = records;
        this.responsePlayerRank = responsePlayerRank;
        // Each input player is masked into this new list, keeping order and count; an empty input
        // list gives an empty list, not null.
        this.responsePlayers = new ArrayList<>();
        this.responseCurrentRecord = record;
        this.responseEventID = request.getRequestEventID();
        this.responsePlayerPlaying = responsePlayerPlaying;
        this.responsePlayerWaiting = responsePlayerWaiting;
        this.responseBestMatchPlayer = responseBestMatchPlayer;
        this.responseBestMatch = responseBestMatch;
        for (Player player : responsePlayers) {
            this.responsePlayers.add(player.getMasked());
        }
    }
}
