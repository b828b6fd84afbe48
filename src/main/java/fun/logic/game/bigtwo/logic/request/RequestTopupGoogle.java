/*
 * Packs the four strings of a Google top-up (product ID, transaction ID, signature and data) into
 * one request.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestTopupGoogle extends Request {

    private String requestProductID = null;

    private String requestTransactionID = null;

    private String requestSignature = null;

    private String requestData = null;

    private RequestTopupGoogle() {
    }

    /**
     * All four are stored verbatim; the null defaults on the fields survive only through the
     * private constructor.
     */
    public RequestTopupGoogle(@NotNull String productID, @NotNull String transactionID, @NotNull String signature, @NotNull String data) {
        this.requestProductID = productID;
        this.requestTransactionID = transactionID;
        this.requestSignature = signature;
        this.requestData = data;
    }

    public String getRequestProductID() {
        return requestProductID;
    }

    public String getRequestTransactionID() {
        return requestTransactionID;
    }

    public String getRequestSignature() {
        return requestSignature;
    }

    public String getRequestData() {
        return requestData;
    }
}
