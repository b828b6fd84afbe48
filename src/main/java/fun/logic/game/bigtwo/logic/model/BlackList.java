/*
 * Stores a block between two players under one key that is the same whichever player is named
 * first, with a block counter and created and updated dates. incrementBlockCount counts every
 * block and, from the third onward, may move the updated date 30 minutes into the future.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;

import java.util.Date;

/**
 * 該物件用以存放玩家相互阻擋資訊.
 */
public class BlackList extends Model {
    @JsonProperty("_id")
    private String blackPlayerID = null;
    private String blackPlayerA = null;
    private String blackPlayerB = null;
    private int blackBlockCounter = 0;
    private Date blackCreateDate = new Date();
    private Date blackUpdatedDate = new Date();

    private BlackList() {
    }

    public BlackList(String playerA, String playerB) {
        // Because the key comes from getID, BlackList(a, b) and BlackList(b, a) share it, while A
        // and B keep the caller's order.
        blackPlayerID = getID(playerA, playerB);
        blackPlayerA = playerA;
        blackPlayerB = playerB;
    }

    public String getBlackPlayerID() {
        return blackPlayerID;
    }

    public String getBlackPlayerA() {
        return blackPlayerA;
    }

    public String getBlackPlayerB() {
        return blackPlayerB;
    }

    public int getBlackBlockCounter() {
        return blackBlockCounter;
    }

    public Date getBlackCreateDate() {
        return blackCreateDate;
    }

    public void setBlackCreateDate(Date blackCreateDate) {
        this.blackCreateDate = blackCreateDate;
    }

    public Date getBlackUpdatedDate() {
        return blackUpdatedDate;
    }

    public void setBlackUpdatedDate(Date blackUpdatedDate) {
        this.blackUpdatedDate = blackUpdatedDate;
    }

    public void incrementBlockCount() {
        blackBlockCounter++;

        // Once the date lies in the future, this guard fails, so later increments only raise the
        // counter until that time passes.
        if (blackUpdatedDate.getTime() < System.currentTimeMillis()) {
            if (blackBlockCounter > 2) {
                // e.g. a third block 20 000 ms after the last update: 3 > 2 and 20 000 < 60 000,
                // so the date becomes now + 1 800 000 ms; a block 90 000 ms after the last update
                // leaves the date unchanged.
                if (System.currentTimeMillis() - blackUpdatedDate.getTime() < 60_000) {
                    // 阻擋次數達三次且上次更新在一分鐘內時將阻擋排程往後排30mins.
                    blackUpdatedDate.setTime(System.currentTimeMillis() + 30 * 60_000);
                }
            }
        }
    }

    public static String getID(String playerA, String playerB) {
        String result;
        // The larger ID by String.compareTo goes first, e.g. ("p2", "p1") and ("p1", "p2") both
        // give "p2:p1"; two equal IDs give "p1:p1".
        if (playerA.compareTo(playerB) > 0) {
            result = playerA + ":" + playerB;
        } else {
            result = playerB + ":" + playerA;
        }
        return result;
    }
}
