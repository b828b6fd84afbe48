package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;
import fun.logic.common.messaging.Response;
import fun.logic.common.util.collection.Collections;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.math.RandomUtils;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.response.ResponsePlayGo;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Game match data model
 */
public class Match extends Model {


    public static final int MATCH_NORMAL = 1;
    public static final int MATCH_EVENT = 2;

    /**
     * match id
     */
    @JsonProperty("_id")
    private String matchID = null;

    /**
     * Main Card Deck with all cards
     */
    private CardDeck matchFullDeck = null;

    /**
     * Card Deck with player-cards mapping
     */
    private LinkedHashMap<String,CardDeck> matchPlayers = new LinkedHashMap<>();

    /**
     * Rewards with player reward mapping
     */
    private LinkedHashMap<String,Reward> matchRewards = new LinkedHashMap<>();

    /**
     * Match progress log with the player and the response of each action
     */
    private ArrayList<Pair<String,Response>> matchProgressLog = new ArrayList<>();

    /**
     * Match prompts that ask for user input
     */
    private LinkedHashMap<String,Pair<String,ResponsePrompt>> matchPromptLog = new LinkedHashMap<>();

    /**
     * Last match progress that has been done
     */
    private Pair<String,Response> matchLastProgress = null;
    private Pair<String,ResponsePlayGo> matchLastGoProgress = null;

    /**
     * matchScore of this match
     */
    private MatchScore matchScore = null;

    /**
     * preference of the players in match
     */
    private HashMap<String,MatchPreference> matchPreference = null;

    /**
     * lobby of this match
     */
    private GameConfig.Lobby matchLobby = null;

    /**
     * date created
     */
    private Date matchDateCreated = new Date();

    /**
     * date updated
     */
    private Date matchDateUpdated = new Date();

    /**
     * match player ids
     */
    private ArrayList<String> matchPlayerIDs = new ArrayList<>();

    /**
     * match type
     */
    private int matchType = MATCH_NORMAL;

    /**
     * Hidden constructor should not be initialized
     */
    private Match() {
        super();
    }

    /**
     * Base Constructor for Game Match (Create a match)
     * @param matchPlayers Match Players (User Account IDs)
     * @param matchPreference Match Preference of the players
     * @param matchLobby Match Lobby
     */
    public Match(@NotNull List<String> matchPlayers, @NotNull HashMap<String,MatchPreference> matchPreference, @NotNull GameConfig.Lobby matchLobby) {
        super();
        // The caller's list is copied before shuffling, so the caller's order is untouched and the
        // seat order of matchPlayerIDs is random.
        ArrayList<String> player = new ArrayList<>(matchPlayers);
        Collections.shuffle(player);
        this.matchPlayerIDs.addAll(player);
        this.matchLobby = matchLobby;
        this.matchPreference = matchPreference;
        this.matchID = UUID.randomUUID().toString();
        this.matchFullDeck = CardDeck.getFullCardDeck();
        String firstPlayerWith3Diamond = null;

        // Integer division, so each hand has the same size. With a 52-card deck and 4 players this
        // gives 13 each, and any remainder stays in matchFullDeck.
        int minimumDeckAmount = this.matchFullDeck.size() / player.size();
        Map<Integer,List<String>> cardChange = new HashMap<>();
        // The buckets are keyed 1..3 by the number of cards a player asked to change.
        for(int i = 0; i < 3;i++){
            cardChange.put(i+1,new ArrayList<>());
        }
        int countTemp = 0;

        // Only preferences asking to change 1 to 3 cards are counted. Null preferences and other
        // counts leave the player out of any exchange.
        for(Map.Entry<String,MatchPreference> map : matchPreference.entrySet()){
            if(map.getValue() != null && map.getValue().getChangeCard() <=3 && map.getValue().getChangeCard() > 0){
                cardChange.get(map.getValue().getChangeCard()).add(map.getKey());
                countTemp++;
            }
        }

        // This branch runs when some, but not all, seats asked for an exchange. These players swap
        // with the undealt remainder of the full deck instead of with each other.
        if(countTemp != matchLobby.getLobbyMaxPlayer() && countTemp > 0){
            for(Map.Entry<Integer,List<String>> listCard : cardChange.entrySet()){
                // Each bucket is drained one player at a time. The counter caps the loop at 100
                // passes.
                for(int i = 0; listCard.getValue().size() > 0;i++){
                    if(i >= 100){ //to prevent infinite loop
                        break;
                    }
                    String ID = listCard.getValue().remove(0);
                    // The hand is dealt first so the weak cards can be chosen from it.
                    CardDeck deck = this.matchFullDeck.retrieveFromDeck(minimumDeckAmount);

                    this.matchPlayers.put(ID,deck);
                    deck.getDeckOriginalCardToExchange().addAll(getWeakCard(listCard.getKey(),deck));
                    List<Card> circleTest = new ArrayList<>();
                    // If too few weak cards were found, the shortfall is picked at random from the
                    // first 10 positions of the hand, skipping cards already chosen. These picks
                    // go into both the given and the received lists, so they are swapped for
                    // themselves.
                    if(deck.getDeckOriginalCardToExchange().size() < listCard.getKey()){
                        for(int j =0; circleTest.size() < listCard.getKey() - deck.getDeckOriginalCardToExchange().size();j++){
                            if(j >= 100){ //to prevent infinite loop
                                break;
                            }
                            Card card = deck.getCardList().get(RandomUtils.nextInt(0,10));
                            if(deck.getDeckOriginalCardToExchange().contains(card) || circleTest.contains(card)){
                                continue;
                            }
                            circleTest.add(card);
                        }
                    }

                    // Replacements are drawn before the given cards go back into the full deck, so
                    // a player cannot draw back their own cards.
                    List<Card> list = this.matchFullDeck.retrieveFromDeck(deck.getDeckOriginalCardToExchange().size()).getCardList();

                    deck.getDeckFinalExchangeCards().addAll(list);
                    this.matchFullDeck.addCard(deck.getDeckOriginalCardToExchange());
                    if(circleTest.size() > 0){
                        deck.getDeckOriginalCardToExchange().addAll(circleTest);
                        deck.getDeckFinalExchangeCards().addAll(circleTest);
                    }
                    deck.finalizeDeck();
                }

            }
            // After receiving replacements a hand can be larger than minimumDeckAmount. The
            // surplus goes back to the full deck, taken from wherever retrieveFromDeck takes it.
            for(String ID : matchPlayerIDs){
                if(this.matchPlayers.containsKey(ID)){
                    CardDeck deck = this.matchPlayers.get(ID);
                    for(int i = 0; deck.size() > minimumDeckAmount;i++){
                        if(i >= 100){ //to prevent infinite loop
                            break;
                        }
                        List<Card> card = deck.retrieveFromDeck(1).getCardList();
                        this.matchFullDeck.addCard(card);
                    }
                }
            }

            // Players who made no exchange are dealt a plain hand. The outer loop stops once at
            // most one card is left or after 100 passes.
            for(int i =0;this.matchFullDeck.getCardList().size() > 1;i++){
                if(i >= 100){ //to prevent infinite loop
                    break;
                }
                for(String ID : matchPlayerIDs){
                    if(!this.matchPlayers.containsKey(ID)){
                        CardDeck deck = this.matchFullDeck.retrieveFromDeck(minimumDeckAmount);
                        this.matchPlayers.put(ID,deck);
                    }
                }
            }
        }else if(countTemp == matchLobby.getLobbyMaxPlayer()){
            List<Card> temp = new ArrayList<>();
            Map<String,List<Card>> tempPlayers = new HashMap<>();
            for(String ID : matchPlayerIDs){

                CardDeck deck = this.matchFullDeck.retrieveFromDeck(minimumDeckAmount);

                this.matchPlayers.put(ID,deck);
                // matchPreference.get(ID) must not be null here, because every player was counted
                // at line 139.
                deck.getDeckOriginalCardToExchange().addAll(getWeakCard(matchPreference.get(ID).getChangeCard(),deck));
                temp.addAll(deck.getDeckOriginalCardToExchange());
                List<Card> circleTest = new ArrayList<>();
                if(deck.getDeckOriginalCardToExchange().size() < matchPreference.get(ID).getChangeCard()){
                    for(int i =0; circleTest.size() < matchPreference.get(ID).getChangeCard() - deck.getDeckOriginalCardToExchange().size();i++){
                        if(i >= 100){ //to prevent infinite loop
                            break;
                        }
                        Card card = deck.getCardList().get(RandomUtils.nextInt(0,10));
                        if(deck.getDeckOriginalCardToExchange().contains(card) || circleTest.contains(card)){
                            continue;
                        }
                        circleTest.add(card);
                    }
                }
                tempPlayers.put(ID,circleTest);
            }
            Collections.shuffle(temp);

            // matchPlayers keeps insertion order, so hands receive cards in seat order. Each hand
            // gets back as many pool cards as it gave, possibly including its own.
            for(Map.Entry<String,CardDeck> cardDeckEntry : this.matchPlayers.entrySet()){
                for(int i =0; i < cardDeckEntry.getValue().getDeckOriginalCardToExchange().size();i++){
                    cardDeckEntry.getValue().getDeckFinalExchangeCards().add(temp.remove(0));
                }
            }

            // Random top-up cards are appended after the pool is shared, so they never enter the
            // pool and stay with their owner.
            for(Map.Entry<String,List<Card>> entry : tempPlayers.entrySet()){
                if(entry.getValue().size() > 0){
                    this.matchPlayers.get(entry.getKey()).getDeckOriginalCardToExchange().addAll(entry.getValue());
                    this.matchPlayers.get(entry.getKey()).getDeckFinalExchangeCards().addAll(entry.getValue());
                }
            }
        }else{
            for(String ID : matchPlayerIDs){

                CardDeck deck = this.matchFullDeck.retrieveFromDeck(minimumDeckAmount);
                this.matchPlayers.put(ID,deck);
            }


        }

        // Every hand is finalized here, including hands already finalized during the exchange.
        for(Map.Entry<String,CardDeck> cardDeck : this.matchPlayers.entrySet()){
            cardDeck.getValue().finalizeDeck();

            for(Card card : cardDeck.getValue().getCardList()){
                // Card ID 31 marks the holder named by firstPlayerWith3Diamond. The first hand in
                // seat order that holds it is picked.
                if(card.getCardID() == 31){
                    firstPlayerWith3Diamond = cardDeck.getKey();
                    break;
                }
            }
        }

        int firstPlayerIndex;
        // If no hand holds that card, for example when it stayed in the undealt remainder, the
        // first player is picked at random.
        if(firstPlayerWith3Diamond == null){
            firstPlayerIndex = RandomUtils.nextInt(0,matchPlayerIDs.size());
        }else{
            firstPlayerIndex = matchPlayerIDs.indexOf(firstPlayerWith3Diamond);
        }

        // Exactly one player gets FIRST_MOVE, and getNextPlayer reads that to choose the opening
        // turn.
        int temp =0;
        for(String ID : matchPlayerIDs){
            if(temp == firstPlayerIndex){
                this.matchRewards.put(ID,new Reward(Reward.Type.FIRST_MOVE));
            }else{
                this.matchRewards.put(ID, new Reward(Reward.Type.NOTHING));
            }
            temp++;
        }
        if(matchLobby.isLobbyEvent()){
            this.matchType = MATCH_EVENT;
        }

    }

    /**
     * Retrieve Game Match ID
     * @return Game Match ID
     */
    public String getMatchID() {
        return matchID;
    }

    /**
     * Retrieve Game Match Full Card Deck (No player basically)
     * @return Game Match Full Card Deck
     */
    public CardDeck getMatchFullDeck() {
        return matchFullDeck;
    }

    /**
     * Retrieve Game Match Player Card Deck Mapping
     * @return Game Match Player Card Deck Mapping
     */
    public LinkedHashMap<String,CardDeck> getMatchPlayers() {
        return matchPlayers;
    }

    /**
     * Retrieve Game Match Rewards with player reward mapping
     * @return Game Match Rewards
     */
    public LinkedHashMap<String, Reward> getMatchRewards() {
        return matchRewards;
    }

    /**
     * Retrieve All Game Progression History with user progress
     * @return Game Progression History
     */
    public ArrayList<Pair<String,Response>> getMatchProgressLog() {
        return matchProgressLog;
    }

    /**
     * Retrieve All Game Prompt Request History with user input progress
     * @return Game Prompt Request History
     */
    public LinkedHashMap<String,Pair<String,ResponsePrompt>> getMatchPromptLog() {
        return matchPromptLog;
    }

    /**
     * Getter for Game Match Last Progress
     * @return Last Progress
     */
    public Pair<String, Response> getMatchLastProgress() {
        return matchLastProgress;
    }

    /**
     * Setter for Game Match Last Progress
     * @param matchLastProgress Last Progress
     */
    public void setMatchLastProgress(Pair<String, Response> matchLastProgress) {
        this.matchLastProgress = matchLastProgress;
    }

    /**
     * Getter for Game Match Last Go Progress
     * @return Last Go Progress
     */
    public Pair<String, ResponsePlayGo> getMatchLastGoProgress() {
        return matchLastGoProgress;
    }

    /**
     * Setter for Game Match Last Go Progress
     * @param matchLastProgress Last Go Progress
     */
    public void setMatchLastGoProgress(Pair<String, ResponsePlayGo> matchLastProgress) {
        this.matchLastGoProgress = matchLastProgress;
    }



    /**
     * Retrieve Game Match Last Game Score
     * @return Game Match Last Game Score
     */
    public MatchScore getMatchScore(){
        return this.matchScore;
    }

    public HashMap<String,MatchPreference> getMatchPreference(){
        return this.matchPreference;
    }

    /**
     * Retrieve Game Match Lobby
     * @return Game Match Lobby
     */
    public GameConfig.Lobby getMatchLobby() {
        return matchLobby;
    }

    public Date getMatchDateCreated() {
        return matchDateCreated;
    }

    public Date getMatchDateUpdated() {
        return matchDateUpdated;
    }

    public ArrayList<String> getMatchPlayerIDs() {
        return matchPlayerIDs;
    }

    public int getMatchType() {
        return matchType;
    }

    /**
     * Picks up to count cards the player is likely to give away. First it takes cards that belong
     * to no multi-card hand, then it breaks small combos, never touching triples or straight
     * flushes. The result comes from a HashMap key set, so its order is not fixed and its size can
     * be below count.
     */
    public List<Card> getWeakCard(int count,CardDeck deck){
        Map<Card,String> weak = new HashMap<>();
        Map<Integer,List<Hand>> cc = Evaluator.getPossibleHand(deck.getCardList());
        List<Card> weakness = new ArrayList<>(deck.getCardList());
        for(Map.Entry<Integer,List<Hand>> entry : cc.entrySet()){
            // Removes every card that belongs to any hand of more than one card, leaving only
            // cards that appear only as singles.
            if(entry.getKey() > 1 ){ //To Remove all combo
                for(Hand hand : entry.getValue() ){
                    weakness.removeAll(hand.getHandCards());
                }
            }
        }

        Collections.sort(weakness,new Card.CompareRank());
        for(Card temp : weakness){
            if(weak.size() < count){
                // Only IDs strictly between 31 and 140 qualify, so the card with ID 31 and IDs
                // from 140 upward are never offered.
                if(temp.getCardID() > 31 && temp.getCardID() < 140){ // We don't want 2 as weakest
                    weak.put(temp,"");
                }
            }
        }

        if(weak.size() < count){ //IF STILL NOT ENOUGH CARD THEN TRY TO BREAK SOME OTHER COMBO
            List<Card> smallComboCard = new ArrayList<>(deck.getCardList());
            smallComboCard.removeAll(weak.keySet());
            // cc.get(3) and cc.get(5) must be non-null lists, so getPossibleHand has to return an
            // entry for every hand size.
            for(Hand hand : cc.get(3)){ // We mark every triple combo
                smallComboCard.removeAll(hand.getHandCards());
            }
            for(Hand hand : cc.get(5)){ // We mark every straight flush combo
                if(hand.getHandType() == Hand.Type.STRAIGHTFLUSH){
                    smallComboCard.removeAll(hand.getHandCards());
                }
            }
            Map<Integer,List<Hand>> ccss = Evaluator.getPossibleHand(smallComboCard);

            if(ccss.get(1).size() > 0){ //Remaining single cards can be weak list
                for(Hand hand : ccss.get(1)) {
                    // This pass uses a tighter upper bound of 111 instead of 140.
                    if(weak.size() < count && hand.getHandCards().get(0).getCardID() > 31 && hand.getHandCards().get(0).getCardID() < 111){ // We dont want 2 as weakest
                        weak.put(hand.getHandCards().get(0),"");
                    }
                }
            }
            // A straight is broken only at its lowest-weight card, and only when that card is
            // shared with another five-card hand. Of the overlapping hands, the lowest-weight card
            // wins.
            if(weak.size() < count){ // Break Straight. (Check which one more)
                for(Hand hand : ccss.get(5)){
                    if(hand.getHandType() == Hand.Type.STRAIGHT){

                        // Sorting reorders the hand's own card list in place.
                        Collections.sort(hand.getHandCards(),new Card.CompareWeight());
                        Card target = hand.getHandCards().get(0);
                        boolean exists = false;
                        for(Hand hand1 : ccss.get(5)){
                            if(!hand1.equals(hand)){
                                if(hand1.getHandCards().contains(target)){
                                    exists = true;
                                    Collections.sort(hand1.getHandCards(),new Card.CompareWeight());
                                    if(hand1.getHandCards().get(0).getCardWeight() < target.getCardWeight()){
                                        target = hand1.getHandCards().get(0);
                                    }
                                }
                            }
                        }
                        // This put is not checked against count, so weak can end up with more than
                        // count cards.
                        if(exists){
                            weak.put(target,"");
                        }
                    }
                }
            }
            smallComboCard.removeAll(weak.keySet());
            // Hands are re-evaluated without the cards already chosen, so the flush pass does not
            // pick them again.
            ccss = Evaluator.getPossibleHand(smallComboCard);
            if(weak.size() < count){ // Break Flush. (Check which one more)
                for(Hand hand : ccss.get(5)){
                    if(hand.getHandType() == Hand.Type.FLUSH){
                        Collections.sort(hand.getHandCards(),new Card.CompareWeight());
                        Card target =  hand.getHandCards().get(0);
                        for(Hand hand1 : ccss.get(5)){
                            if(!hand1.equals(hand)){
                                // Each flush whose lowest card also appears in another five-card
                                // hand gives up that card. This put is also not checked against
                                // count.
                                if(hand1.getHandCards().contains(target)){
                                    weak.put(target,"");
                                }
                            }
                        }
                    }
                }
            }
        }
        return new ArrayList<>(weak.keySet());
    }

    /**
     * Retrieve Game Match in Masked Payload
     * @param exclude Player whose deck stays visible (all the others are masked)
     * @return Game Match in Masked Payload
     */
    public Match getMaskedGameMatch(String exclude){
        // Masking works on a serialized copy, so this match keeps every real hand.
        Match match = Serializer.clone(this);
        for(String user : match.matchPlayers.keySet()){
            if(!user.equals(exclude)){
                match.matchPlayers.put(user, match.matchPlayers.get(user).getMaskDeck());
            }
        }
        return match;
    }

    /**
     * Update Game Match with Game Score
     * @param gamePlayerMap Checked Game Player Score Map
     * @param gameConfig User Game Config for game reward
     */
    public MatchScore setMatchEnd(Map<String,Player> gamePlayerMap,GameConfig gameConfig){
        Map<String,Double> gamePlayerChip = new HashMap<>();
        for(Player player : gamePlayerMap.values()){
            gamePlayerChip.put(player.getPlayerID(),player.getPlayerChip());
        }
        this.matchScore = new MatchScore(this,gamePlayerMap,gamePlayerChip,gameConfig);
        return this.matchScore;
    }

    public MatchScore setMatchEnd(Map<String,Player> gamePlayerMap,Map<String,EventPlayerStatus> playerStatus,GameConfig gameConfig){
        Map<String,Double> gamePlayerChip = new HashMap<>();
        for(EventPlayerStatus player : playerStatus.values()){
            gamePlayerChip.put(player.getEventPlayerID(),player.getEventChip());
        }
        this.matchScore = new MatchScore(this,gamePlayerMap,gamePlayerChip,gameConfig);
        return this.matchScore;
    }

    public void updateDate(){
        this.matchDateUpdated = new Date();
    }

    /**
     * On an empty progress log the FIRST_MOVE holder starts. After that, turns follow matchPlayers
     * key order from the last actor and wrap to the first.
     */
    public String getNextPlayer(){
        String nextPlayer = null;
        if(this.getMatchProgressLog().size() == 0){

            for(Map.Entry<String, Reward> mapTemp : this.getMatchRewards().entrySet()){
                if(mapTemp.getValue().getRewardType() == Reward.Type.FIRST_MOVE){
                    nextPlayer = mapTemp.getKey();
                }
            }
            if(nextPlayer == null){
                ArrayList<String> check = new ArrayList<>();
                check.addAll(this.getMatchPlayers().keySet());
                // nextInt's upper argument is passed as size-1.
                nextPlayer = check.get(RandomUtils.nextInt(0,check.size()-1));
            }

        }else {
            // Requires matchLastProgress to be set whenever the progress log is non-empty.
            String lastPlayer = this.getMatchLastProgress().first;
            ArrayList<String> playerList = new ArrayList<>();
            playerList.addAll(this.getMatchPlayers().keySet());
            int index = playerList.indexOf(lastPlayer);
            index++;
            if(index >= playerList.size()){
                index = 0;
            }
            nextPlayer = playerList.get(index);
        }
        return nextPlayer;
    }
    /**
     * Nulls the rewards, which getNextPlayer reads when the progress log is empty.
     */
    public void minify(){
        this.matchLastGoProgress = null;
       this.matchRewards = null;
    }
    @Override
    public Match getMasked() {
        // Preferences are stripped from a copy. This match keeps its own.
        Match match = Serializer.clone(this);
        match.matchPreference = null;
        return match;
    }

}
