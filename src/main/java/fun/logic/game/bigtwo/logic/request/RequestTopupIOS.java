/*
 * Holds product, player and receipt IDs plus a data string for an iOS top-up request; the class is
 * marked @Deprecated.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class RequestTopupIOS extends Request {

    private String requestProductID = null;

    private String requestPlayerID = null;

    private String requestReceiptID = null;

    private String requestData = null;

    /**
     * No constructor assigns this field, so getRequestVersionCode returns 2 for every instance
     * built through either constructor.
     */
    private int requestVersionCode = 2;

    private RequestTopupIOS() {
    }

    public RequestTopupIOS(@NotNull String productID, @NotNull String playerID, @NotNull String receiptID, @NotNull String data) {
        this.requestProductID = productID;
        this.requestPlayerID = playerID;
        this.requestReceiptID = receiptID;
        this.requestData = data;
    }

    public String getRequestProductID() {
        return requestProductID;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestReceiptID() {
        return requestReceiptID;
    }

    public String getRequestData() {
        return requestData;
    }

    public int getRequestVersionCode() {
        return requestVersionCode;
    }
}
