/*
 * Holds a level's number, experience amount and reward list behind getters only; levelRewards
 * stays null unless filled in, so callers must allow for null.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;

import java.util.ArrayList;

public class Level extends Model {
    private int levelID = 0;
    private double levelExp = 0;
    private ArrayList<Reward> levelRewards = null;

    public int getLevelID() {
        return levelID;
    }

    public double getLevelExp() {
        return levelExp;
    }

    public ArrayList<Reward> getLevelRewards() {
        return levelRewards;
    }
}
