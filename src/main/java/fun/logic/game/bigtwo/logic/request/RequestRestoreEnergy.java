/*
 * Names the player whose energy a restore request targets; the ID is stored as given, without any
 * null check.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

public class RequestRestoreEnergy extends Request {

    private String requestPlayerID;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private RequestRestoreEnergy() {
    }

    public RequestRestoreEnergy(String playerID) {
        this.requestPlayerID = playerID;
    }
}
