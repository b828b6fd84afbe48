/*
 * Pairs a player ID with a redemption code.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestRedemption extends Request {

    private String requestPlayerID;

    private String requestRedemptionCode;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestRedemptionCode() {
        return requestRedemptionCode;
    }

    private RequestRedemption() {
    }

    public RequestRedemption(@NotNull String playerID, String redemptionCode) {
        this.requestPlayerID = playerID;
        this.requestRedemptionCode = redemptionCode;
    }
}
