/*
 * Bundles a player ID, an Open Graph ID, a locale and a map of extra string parameters into one
 * request. The public constructor stores each argument as given, and the getters hand them back
 * unchanged.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RequestPostFacebookOG extends Request {

    private String requestPlayerID;

    private String requestOpenGraphID;

    private String requestOpenGraphLocale;

    /**
     * The caller's map is stored by reference, so later changes to that map show through
     * getRequestExtraParam.
     */
    private Map<String, String> requestExtraParam;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestOpenGraphID() {
        return requestOpenGraphID;
    }

    public String getRequestOpenGraphLocale() {
        return requestOpenGraphLocale;
    }

    public Map<String, String> getRequestExtraParam() {
        return requestExtraParam;
    }

    private RequestPostFacebookOG() {
    }

    public RequestPostFacebookOG(@NotNull String playerID, @NotNull String openGraphID, @NotNull String ogLocale, @NotNull Map<String, String> extraParam) {
        this.requestPlayerID = playerID;
        this.requestOpenGraphID = openGraphID;
        this.requestOpenGraphLocale = ogLocale;
        this.requestExtraParam = extraParam;
    }
}
