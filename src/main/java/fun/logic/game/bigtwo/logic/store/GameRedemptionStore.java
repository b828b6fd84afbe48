package fun.logic.game.bigtwo.logic.store;

import fun.logic.game.bigtwo.logic.model.RedemptionCode;

import java.util.List;

/**
 * Interface for GameRedemptionStore
 */
public interface GameRedemptionStore {

    //fetch the redemption code
    RedemptionCode getRedemptionCode(String code);

    //fetch a page of redemption codes
    List<RedemptionCode> getRedemptionCode(String code, int offset, int size);

    //resave the code
    boolean updateRedemptionCode(RedemptionCode redemptionCode);

}
