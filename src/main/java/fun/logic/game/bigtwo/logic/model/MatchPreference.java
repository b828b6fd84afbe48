/*
 * Records one player's paid options for a Big Two match: how many cards to change, a multiplier
 * level and a bot flag. Both counts are kept as lists of 1s whose length is the count, capped when
 * set by the lobby's cost lists. Every count and cost is read against the current lobby, so
 * calling updateLobbyInfo changes what later calls return.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;
import fun.logic.game.bigtwo.logic.GameConfig;

import java.util.ArrayList;

public class MatchPreference extends Model {


    private String preferencePlayerID = null;
    private GameConfig.Lobby preferenceLobby = null;
    /**
     * Only the size matters; setMultiplier fills it with 1s.
     */
    private ArrayList<Integer> preferenceMultiplier = new ArrayList<>();
    /**
     * The size is the number of cards to change; setChangeCard fills it with 1s.
     */
    private ArrayList<Integer> preferenceChangeCard = new ArrayList<>();
    private boolean preferenceBot = true;

    MatchPreference() {
        super();
    }

    public MatchPreference(String preferencePlayerID, GameConfig.Lobby lobby) {
        super();
        this.preferencePlayerID = preferencePlayerID;
        this.preferenceLobby = lobby;
    }

    public String getPreferencePlayerID() {
        return preferencePlayerID;
    }

    public GameConfig.Lobby getPreferenceLobby() {
        return preferenceLobby;
    }

    public ArrayList<Integer> getPreferenceMultiplier() {
        return preferenceMultiplier;
    }

    public ArrayList<Integer> getPreferenceChangeCard() {
        return preferenceChangeCard;
    }

    public boolean isPreferenceBot() {
        return preferenceBot;
    }

    public void setPreferenceBot(boolean preferenceBot) {
        this.preferenceBot = preferenceBot;
    }

    public void updateLobbyInfo(GameConfig.Lobby lobby){
        this.preferenceLobby = lobby;
    }

    /**
     * Returns the lobby given to the constructor or to updateLobbyInfo.
     */
    private GameConfig.Lobby getLobby(){
        return this.preferenceLobby;
    }


    public int getTotalGems(){
        return this.getMultiplierCost() + this.getChangeCardCost();
    }

    /**
     * Caps the count at the lobby's change-card cost list size; e.g. 3 cost entries and number 5
     * store 3. With no cost list the count stays 0.
     */
    public void setChangeCard(int number){
        this.preferenceChangeCard.clear();
        if(getLobby().getLobbyChangeCardCost() != null){
            while(this.preferenceChangeCard.size() < getLobby().getLobbyChangeCardCost().size() && number > 0){
                this.preferenceChangeCard.add(1);
                number--;
            }
        }
    }

    public int getChangeCard(){
        return this.preferenceChangeCard.size();
    }

    public int getChangeCardCost(){
        return this.getChangeCardCost(this.preferenceChangeCard.size());
    }

    /**
     * Returns the single entry for that count, not a running total; e.g. number 2 reads index 1.
     * Zero, negative or too-large counts, or no cost list, give 0.
     */
    public int getChangeCardCost(int number){
        if(number == 0 || getLobby().getLobbyChangeCardCost() == null || number-1 >= getLobby().getLobbyChangeCardCost().size() || number < 0){
           return 0;
        }
        return getLobby().getLobbyChangeCardCost().get(number-1);
    }

    public int getMultiplier(){
        // Uses the stored count while it is below the value list size, else that size minus one;
        // e.g. 3 values and a count of 5 give 2. An empty value list gives 0.
        int multiplier = preferenceMultiplier.size() < getLobby().getLobbyMultiplierValue().size() ? preferenceMultiplier.size() : getLobby().getLobbyMultiplierValue().size()-1;
        if(multiplier < 0){
            multiplier = 0;
        }
        return multiplier;
    }

    public void setMultiplier(int number){
        this.preferenceMultiplier.clear();
        while(this.preferenceMultiplier.size() < getLobby().getLobbyMultiplierCost().size() && number > 0){
            this.preferenceMultiplier.add(1);
            number--;
        }
    }

    public int getMultiplierCost(){
        return this.getMultiplierCost(this.preferenceMultiplier.size());
    }

    public int getMultiplierCost(int matplier){
        return getCost(getLobby().getLobbyMultiplierCost(),matplier);
    }

    /**
     * Adds the first number+1 entries, capped at the list size; e.g. [5,10,20] with number 1 gives
     * 15, and with number 5 gives 35.
     */
    private int getCost(ArrayList<Integer> costList,int number){
        if(costList == null){
            return 0;
        }

        int cost = 0;
        int max = number + 1;
        if(costList.size() < max){
            max = costList.size();
        }
        int i =0;
        while(i < max){
            cost += costList.get(i);
            i++;
        }
        return cost;
    }

}
