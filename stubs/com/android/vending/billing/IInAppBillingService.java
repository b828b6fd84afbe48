package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service (version 3), with the one call the app makes.
 * Nothing is ever paid here: a purchase token is owned only after a test's own call to
 * {@link Stub#grantPurchase}, and consuming any other token answers that the item is not owned.
 */
public interface IInAppBillingService extends IInterface {
    int BILLING_RESPONSE_RESULT_OK = 0;
    int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Consumes an owned purchase so it can be bought again.
     *
     * @return 0 when consumed, 8 when the token names no owned purchase
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * The service side, and the local binder that the app binds to.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private final Set<String> mOwned = new HashSet<String>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Gives null for a binder of another process, where a generated AIDL stub wraps it in
            // a proxy.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        /**
         * For tests only: records a paid purchase under its token.
         */
        public synchronized void grantPurchase(String purchaseToken) {
            mOwned.add(purchaseToken);
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return mOwned.remove(purchaseToken) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
