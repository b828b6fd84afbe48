/*
 * Identifies one player's turn in a match by table, match, player and game progress sequence. It
 * can be built from a ResponsePrompt, which copies the prompt's four values and passes the prompt
 * with 0L to the base class. It can also be built from explicit values with a scheduled time
 * chosen by the caller. Only getters are exposed.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;

import org.jetbrains.annotations.NotNull;

public class RequestChangeDiamondThree extends Request {

    private String requestTableID;
    public String getRequestTableID() {
        return requestTableID;
    }

    private String requestMatchID;
    public String getRequestMatchID() {
        return requestMatchID;
    }

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    /**
     * In the first public constructor this is copied unchanged from the prompt's sequence.
     */
    private int requestGameProgressSequence;
    public int getRequestGameProgressSequence() {
        return requestGameProgressSequence;
    }

    private RequestChangeDiamondThree() {
        super();
    }

    /**
     * Every value is read from response. For example, a prompt for player P at sequence 7 yields a
     * request for P at sequence 7.
     */
    public RequestChangeDiamondThree(@NotNull ResponsePrompt response) {
        super(response, 0L);
        requestTableID = response.getResponseTableID();
        requestMatchID = response.getResponseMatchID();
        requestPlayerID = response.getResponsePlayerID();
        requestGameProgressSequence = response.getResponseGameProgressSequence();
    }

    public RequestChangeDiamondThree(@NotNull String requestTableID,
                           @NotNull String requestMatchID,
                           @NotNull String requestPlayerID,
                           int requestGameProgressSequence,
                           long requestScheduledTime) {
        // The scheduled time goes to the base class rather than to a field here.
        super(requestScheduledTime);
        this.requestTableID = requestTableID;
        this.requestMatchID = requestMatchID;
        this.requestPlayerID = requestPlayerID;
        this.requestGameProgressSequence = requestGameProgressSequence;
    }
}
