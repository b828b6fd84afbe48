package com.beltania.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.beltania.sdk.callback.IGTopupManagerCallback;
import com.beltania.sdk.model.IGItemCode;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the SDK's billing (item codes and payments through the store): it lists the item
 * codes it sells and answers every payment unpaid (ERR_USER_CANCEL). Only a test's own call to
 * {@link #setPaid} lets the next payment of one transaction go through.
 */
public class IGTopupManager {
    private static final String[] ITEMCODES = {"ig_diamond_60", "ig_diamond_300", "ig_diamond_980"};
    private static final int[] POINTS = {60, 300, 980};
    private static final Set<String> sPaid = new HashSet<String>();

    private final Activity mActivity;
    private IGTopupManagerCallback mCallback;
    private AlertDialog mSelection = null;

    public IGTopupManager(Activity activity, IGTopupManagerCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * For tests only: the payment of this transaction id will be paid.
     */
    public static synchronized void setPaid(String txn_id) {
        sPaid.add(txn_id);
    }

    private static synchronized boolean takePaid(String txn_id) {
        return sPaid.remove(txn_id);
    }

    public void setCallback(IGTopupManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * Pays for one item: a single transaction, paid only when a test has set it paid.
     */
    public void topup(long magic_num, String itemcode, String txn_id, String character_id, String serverid) {
        if (takePaid(txn_id)) {
            mCallback.onPaymentComplete(UUID.randomUUID().toString(), txn_id, itemcode, character_id, serverid, 1, 1, 1);
        } else {
            mCallback.onPaymentComplete(null, txn_id, itemcode, character_id, serverid, ERR.ERR_USER_CANCEL, 1, 1);
        }
    }

    public void getTopupCodeList() {
        IGItemCode[] codes = new IGItemCode[ITEMCODES.length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = new IGItemCode();
            codes[i].itemcode = ITEMCODES[i];
            codes[i].point = POINTS[i];
        }
        mCallback.onTopupCodeListReturns(codes, 1);
    }

    /**
     * Retries the payments that were paid but not delivered; payments here are delivered at once, so
     * there are none.
     */
    public void checkAndConsume() {
        mCallback.onPaymentComplete(null, null, null, null, null, 1, 0, 0);
    }

    /**
     * Lets the player choose an item code; backing out answers ERR_USER_CANCEL.
     */
    public void showItemcodeSelection(long magic_num) {
        mSelection = new AlertDialog.Builder(mActivity)
                .setItems(ITEMCODES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onItemCodeSelected(ITEMCODES[which], 1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mCallback.onItemCodeSelected(null, ERR.ERR_USER_CANCEL);
                    }
                })
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        if (mSelection != null) {
            mSelection.dismiss();
        }
    }

    /**
     * @return the game points of the item code, 0 for a code not sold here
     */
    public static int getGamePointFromItemcode(String itemcode) {
        for (int i = 0; i < ITEMCODES.length; i++) {
            if (ITEMCODES[i].equals(itemcode)) {
                return POINTS[i];
            }
        }
        return 0;
    }
}
