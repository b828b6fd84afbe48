/*
 * Describes an item a player can buy: its rewards, numeric value, prices by currency, status,
 * type, visibility and platform. giveItem credits a player from productValue according to the
 * type. Gems are added as top-up gems and Chips as chips; an Other type leaves the player
 * unchanged.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Product which could be bought by the player
 */
public class Product extends Model {

    /**
     * Platform and visibility codes are separate int sets whose values overlap: 0 is both
     * PLATFORM_IOS and HIDE, and 1 is both PLATFORM_ANDROID and LIVE.
     */
    public static final int PLATFORM_IOS = 0;
    public static final int PLATFORM_ANDROID = 1;
    public static final int HIDE = 0;
    public static final int LIVE = 1;
    public static final int STAGING = 2;
    public static final int DEPRECIATED = 3;

    private String productID = null;
    private String productDescription = null;
    private String productURL = null;
    /**
     * The rewards list starts empty, while the price list, status and type start null.
     */
    private ArrayList<Reward> productRewards = new ArrayList<Reward>();
    private double productValue = 0d;
    private ArrayList<Product.Price> productPrice = null;
    private Product.Status productStatus = null;
    private Product.Type productType = null;
    private int productVisibility = LIVE;
    private int productPlatform = PLATFORM_ANDROID;

    private Product() {
    }

    public String getProductID() {
        return productID;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductURL() {
        return productURL;
    }

    public ArrayList<Reward> getProductRewards() {
        return productRewards;
    }

    public double getProductValue() {
        return productValue;
    }

    public ArrayList<Product.Price> getProductPrice() {
        return productPrice;
    }

    public Status getProductStatus() {
        return productStatus;
    }

    public Type getProductType() {
        return productType;
    }

    public int getProductVisibility() {
        return productVisibility;
    }

    public int getProductPlatform() {
        return productPlatform;
    }


    /**
     * Changes and returns the same player object it is given. productRewards plays no part here;
     * only productValue is credited.
     */
    public static Player giveItem(@NotNull Product product, @NotNull Player player) {


        if (product.getProductType() == Type.Gems) {
            // The cast truncates, so a value of 99.9 adds 99 top-up gems; the chip branch passes
            // the value without this cast.
            player.addTopupGems((int) product.getProductValue());
        } else if (product.getProductType() == Type.Chips) {
            player.addChip(product.getProductValue());
        }

        return player;
    }

    /**
     * Product Type
     */
    public enum Type {
        Gems, Chips, Other
    }

    /**
     * Enum Status
     */
    public enum Status {
        AVAILABLE, NOTAVAILABLE
    }

    /**
     * Class Price for product price
     */
    public static class Price {
        /**
         * One entry per currency in a product's price list, pairing a currency string with its
         * amount.
         */
        private String priceCurrency = null;
        private double priceAmount = 0d;

        private Price() {
        }

        public String getPriceCurrency() {
            return priceCurrency;
        }

        public double getPriceAmount() {
            return priceAmount;
        }
    }

}
