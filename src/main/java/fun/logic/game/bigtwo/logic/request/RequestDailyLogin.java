/*
 * Carries one player ID. The private constructor leaves it null, and the public one stores the
 * given value as is.
 */
package fun.logic.game.bigtwo.logic.request;

import org.jetbrains.annotations.NotNull;

public class RequestDailyLogin extends fun.logic.common.messaging.Request {
    private String requestPlayerID = null;
    private RequestDailyLogin() { }
    public RequestDailyLogin(@NotNull String requestPlayerID) {
        this.requestPlayerID = requestPlayerID;
    }
    public String getRequestPlayerID() {
        return requestPlayerID;
    }
}
