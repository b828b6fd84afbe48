/*
 * Holds a product ID, transaction ID, signature and data string for a top-up request; the class is
 * marked @Deprecated.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class RequestTopup extends Request {

    /**
     * Each field starts null and stays null only for instances made by the private constructor;
     * the public one sets all four as given.
     */
    private String requestProductID = null;

    private String requestTransactionID = null;

    private String requestSignature = null;

    private String requestData = null;

    private RequestTopup() {
    }

    public RequestTopup(@NotNull String productID, @NotNull String transactionID, @NotNull String signature, @NotNull String data) {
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
