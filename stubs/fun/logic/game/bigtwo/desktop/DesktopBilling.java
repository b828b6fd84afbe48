package fun.logic.game.bigtwo.desktop;

/**
 * Stand-in for the platform's billing service on the desktop: no purchase is ever paid here.
 * Only a test may set a purchase as paid.
 */
public class DesktopBilling {

    private static boolean sPaidForTest = false;

    /**
     * @return whether the product was paid
     */
    public static boolean pay(String productID, String transactionID) {
        return sPaidForTest;
    }

    /**
     * For tests only: the next purchases answer paid or not.
     */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }
}
