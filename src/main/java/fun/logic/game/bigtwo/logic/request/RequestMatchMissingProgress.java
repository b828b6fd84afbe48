/*
 * Names a table, a match and a player, together with a list of sequence numbers held in
 * requestMissingSequence. The list is an ArrayList kept by reference, so changes made to it after
 * construction are seen through getRequestMissingSequence.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class RequestMatchMissingProgress extends Request {

    private String requestTableID;
    private String requestMatchID;
    private String requestPlayerID;
    private ArrayList<Integer> requestMissingSequence;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }
    public String getRequestTableID() {
        return requestTableID;
    }
    public String getRequestMatchID() {
        return requestMatchID;
    }
    public ArrayList<Integer> getRequestMissingSequence() {
        return requestMissingSequence;
    }

    private RequestMatchMissingProgress() {
        super();
    }

    /**
     * The base no-argument constructor runs implicitly here, so no scheduled time is passed, and
     * an empty list is accepted as is.
     */
    public RequestMatchMissingProgress(@NotNull String requestTableID,
                           @NotNull String requestMatchID,
                           @NotNull String requestPlayerID,
                           @NotNull ArrayList<Integer> requestMissingSequence) {

        this.requestTableID = requestTableID;
        this.requestMatchID = requestMatchID;
        this.requestPlayerID = requestPlayerID;
        this.requestMissingSequence = requestMissingSequence;
    }
}
