package fun.logic.game.bigtwo.desktop;

/**
 * Stand-in for the platform's billing service on the desktop: no purchase is ever paid here.
 */
public class DesktopBilling {

    /**
     * @return whether the product was paid
     */
    public static boolean pay(String productID, String transactionID) {
        return false;
    }
}
