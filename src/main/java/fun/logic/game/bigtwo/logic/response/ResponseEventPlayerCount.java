/*
 * Answers a request for an event's player counts, carrying how many players are playing and how
 * many are waiting.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.request.RequestEventPlayerCount;

import org.jetbrains.annotations.NotNull;

public class ResponseEventPlayerCount extends Response {

    private String responseEventID;
    private int responsePlayerPlaying;
    private int responsePlayerWaiting;

    public int getResponsePlayerPlaying() {
        return responsePlayerPlaying;
    }

    public int getResponsePlayerWaiting() {
        return responsePlayerWaiting;
    }

    public String getResponseEventID() {
        return responseEventID;
    }

    private ResponseEventPlayerCount() {
    }

    public ResponseEventPlayerCount(@NotNull RequestEventPlayerCount request, int requestStatus) {
        super(request, requestStatus);
    }

    /**
     * Counts are stored as given and nothing here checks them: 4 playing and 2 waiting come back
     * unchanged from the two getters.
     */
    public ResponseEventPlayerCount(
            RequestEventPlayerCount request, 
            int responsePlayerPlaying,
            int responsePlayerWaiting) {
        super(request, 1);
        this.responsePlayerPlaying = responsePlayerPlaying;
        this.responsePlayerWaiting = responsePlayerWaiting;
    }

}
