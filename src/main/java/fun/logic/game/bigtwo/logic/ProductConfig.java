package fun.logic.game.bigtwo.logic;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.logic.model.Perk;
import fun.logic.game.bigtwo.logic.model.Product;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the product catalogue; fields are filled by deserialization and exposed as the live
 * collections, not copies.
 */
public class ProductConfig {
    private String _id;                                         // "product.json"
    private List<Product> products;
    private Map<Integer, List<Product>> productPromo;
    private Map<Integer, Pair<Date, Date>> productPromoTime;
    private List<Perk> productPerks;
    private int productConfigVersion;

    private ProductConfig(){
        _id = "product.json";
        products = new ArrayList<>();
        productPromo = new HashMap<>();
        productPromoTime = new HashMap<>();
        productPerks = new ArrayList<>();
        productConfigVersion = 2;
    }

    public String get_id() {
        return _id;
    }

    public List<Product> getProducts() {
        return products;
    }

    public Map<Integer, List<Product>> getProductPromo() {
        return productPromo;
    }

    public Map<Integer, Pair<Date, Date>> getProductPromoTime() {
        return productPromoTime;
    }

    public List<Perk> getProductPerks() {
        return productPerks;
    }

    public int getProductConfigVersion() {
        return productConfigVersion;
    }

    /*
     * @brief Get product list based on given timestamp. Promotion product will be deal here.
     *
     * @param timestamp. Compared against the promotion end time.
     *
     */
    @JsonIgnore
    public List<Product> getProductList(long timestamp){
        // Do promotion
        int index = -1;
        // When several promotions match, the last one visited in HashMap order wins, so
        // overlapping windows give no defined choice.
        for (Map.Entry<Integer, Pair<Date, Date>> entry : productPromoTime.entrySet()){
            // Check if the promotion started before now and the promotion end + 15 Minute is after the timestamp
            if (entry.getValue().first.getTime() < System.currentTimeMillis() &&
                    entry.getValue().second.getTime() + 15*60*1000 > timestamp) index = entry.getKey();
        }
        // No active promotion falls back to the base list under index 0.
        if (index == -1) index = 0;
        return getProductList(index);
    }

    /*
     * @brief Get product list based on given promotion index. Promotion product will be deal here.
     *
     * @param index. 0 represent get base product list
     *
     */
    @JsonIgnore
    public List<Product> getProductList(int index){
        // Index 0 always means the base list; any other index without an entry in productPromo
        // returns null.
        return index == 0 ? products : productPromo.get(index);
    }
}
