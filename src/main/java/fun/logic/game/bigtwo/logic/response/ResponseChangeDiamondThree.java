/*
 * Confirms a change-diamond-three request by echoing back the table, match, player and game
 * progress sequence taken from that request. No values come from anywhere else. An error-status
 * response leaves the three strings null and the sequence at 0.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.request.RequestChangeDiamondThree;

import org.jetbrains.annotations.NotNull;

public class ResponseChangeDiamondThree extends Response {

    private String responseTableID;
    private String responseMatchID;
    private String responsePlayerID;
    private int responseGameProgressSequence;

    public String getResponsePlayerID() {
        return responsePlayerID;
    }

    public String getResponseTableID() {
        return responseTableID;
    }

    public String getResponseMatchID() {
        return responseMatchID;
    }

    public int getResponseGameProgressSequence() {
        return responseGameProgressSequence;
    }

    private ResponseChangeDiamondThree() {
    }

    public ResponseChangeDiamondThree(@NotNull RequestChangeDiamondThree request, int status) {
        super(request, status);
    }

    /**
     * Reads all four values from the request at construction time, so later reassignment of the
     * request's fields is not reflected here.
     */
    public ResponseChangeDiamondThree(@NotNull RequestChangeDiamondThree request) {
        super(request, 1);
        responseTableID = request.getRequestTableID();
        responseMatchID = request.getRequestMatchID();
        responsePlayerID = request.getRequestPlayerID();
        responseGameProgressSequence = request.getRequestGameProgressSequence();
    }

}
