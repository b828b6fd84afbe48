/*
 * Stores a key for a pair of players that does not depend on their order, together with its
 * creation time.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;

import java.util.Date;

public class GreyList extends Model {
    private String greyID = null;
    private Date greyCreatedDate = new Date();

    private GreyList() {}

    public GreyList(String playerA, String playerB) {
        greyID = getID(playerA, playerB);
    }

    public String getGreyID() {
        return greyID;
    }

    public Date getGreyCreatedDate() {
        return greyCreatedDate;
    }

    /**
     * The larger ID by compareTo goes first, so ("a","b") and ("b","a") both give "b:a".
     */
    public static String getID(String playerA, String playerB) {
        return playerA.compareTo(playerB) > 0 ? playerA + ":" + playerB : playerB + ":" + playerA;
    }
}
