/*
 * Holds five values: product ID, bailout ID, signature, data string and a Bailout.Channel. The
 * public constructor sets them once, and they are read back through getters; there are no setters,
 * so an instance does not change after it is built.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.game.bigtwo.logic.model.Bailout;

import org.jetbrains.annotations.NotNull;

public class RequestBailout extends fun.logic.common.messaging.Request {
    /**
     * Each field starts null, and the private no-argument constructor leaves them that way.
     */
    private String requestProductID = null;
    private String requestBailoutID = null;
    private String requestSignature = null;
    private String requestData = null;
    private Bailout.Channel requestChannel = null;

    private RequestBailout() { }
    public RequestBailout(@NotNull String requestProductID,
                          @NotNull String requestBailoutID,
                          @NotNull String requestSignature,
                          @NotNull String requestData,
                          @NotNull Bailout.Channel requestChannel) {
        this.requestProductID = requestProductID;
        this.requestBailoutID = requestBailoutID;
        this.requestSignature = requestSignature;
        this.requestData = requestData;
        this.requestChannel = requestChannel;
    }

    public String getRequestProductID() {
        return requestProductID;
    }

    public String getRequestBailoutID() {
        return requestBailoutID;
    }

    public String getRequestSignature() {
        return requestSignature;
    }

    public String getRequestData() {
        return requestData;
    }

    public Bailout.Channel getRequestChannel() {
        return requestChannel;
    }
}
