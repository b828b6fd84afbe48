/*
 * Submits a Hand for one turn, tagged with table, match, player and game progress sequence. Like
 * RequestChangeDiamondThree, it is built either from a ResponsePrompt or from explicit values with
 * a scheduled time. The prompt form copies the prompt's four values and passes the prompt with 0L
 * to the base class. In both forms the hand is stored by reference.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;

import org.jetbrains.annotations.NotNull;

public class RequestPlayGo extends Request {

    private Hand requestHand;
    public Hand getRequestHand() {
        return requestHand;
    }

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

    private int requestGameProgressSequence;
    public int getRequestGameProgressSequence() {
        return requestGameProgressSequence;
    }

    private RequestPlayGo() {
        super();
    }

    /**
     * The hand comes from the caller, while every other value comes from response. For example, a
     * prompt at sequence 12 yields a play at sequence 12, whatever hand is given.
     */
    public RequestPlayGo(@NotNull ResponsePrompt response, @NotNull Hand requestHand) {
        super(response, 0L);
        this.requestHand = requestHand;
        requestTableID = response.getResponseTableID();
        requestMatchID = response.getResponseMatchID();
        requestPlayerID = response.getResponsePlayerID();
        requestGameProgressSequence = response.getResponseGameProgressSequence();
    }

    public RequestPlayGo(@NotNull Hand requestHand,
                            @NotNull String requestTableID,
                         @NotNull String requestMatchID,
                         @NotNull String requestPlayerID,
                         int requestGameProgressSequence,
                         long requestScheduledTime) {
        // The super call must run first, so the scheduled time reaches the base class before any
        // field here is set.
        super(requestScheduledTime);
        this.requestHand = requestHand;
        this.requestTableID = requestTableID;
        this.requestMatchID = requestMatchID;
        this.requestPlayerID = requestPlayerID;
        this.requestGameProgressSequence = requestGameProgressSequence;
    }
}
