package com.beltania.sdk.callback;

import com.beltania.sdk.model.IGItemCode;

/**
 * Gets the answers of the SDK's billing.
 */
public interface IGTopupManagerCallback {

    /**
     * Called once for each transaction of a top-up.
     *
     * @param trans_token the store's token of the payment, null when nothing was paid
     * @param status 1 when paid, otherwise an error code of ERR
     * @param returnTransaction how many transactions have been answered so far, this one included
     * @param totalTransaction how many transactions the top-up has
     */
    void onPaymentComplete(String trans_token, String txn_id, String itemcode, String cert, String serverid, int status,
                           int returnTransaction, int totalTransaction);

    /**
     * Gets the item codes on sale and a status, the pair IGItemcodeResult carries.
     */
    void onTopupCodeListReturns(IGItemCode[] topupcodes, int status);

    /**
     * Gets the chosen item code and a status, the pair IGItemcodeSelected carries.
     */
    void onItemCodeSelected(String itemcode, int status);
}
