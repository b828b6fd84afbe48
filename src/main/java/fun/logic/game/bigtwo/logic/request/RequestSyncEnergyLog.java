/*
 * Carries one player ID together with an EnergyLog object for syncing; both are stored as passed
 * and read back through their getters.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.EnergyLog;

public class RequestSyncEnergyLog extends Request {

    private String requestPlayerID;

    /**
     * Kept by reference, so it reflects any later change made to the same EnergyLog instance.
     */
    private EnergyLog requestEnergyLog;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public EnergyLog getRequestEnergyLog() {
        return requestEnergyLog;
    }

    private RequestSyncEnergyLog() {
    }

    public RequestSyncEnergyLog(String playerID, EnergyLog energyLog) {
        this.requestPlayerID = playerID;
        this.requestEnergyLog = energyLog;
    }
}
