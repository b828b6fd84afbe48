/*
 * Settles a finished card match into per-player scores and chip changes. The constructor reads
 * each player's remaining deck and the match progress log. From the combos played it derives one
 * doubling multiplier for the whole match, and it weights every player's leftover cards. It then
 * settles each pair of players by the gap between their weights, and may redirect losses to a
 * single penalty player. When current chips are supplied, payouts are capped by what each payer
 * holds. Finally it stores one PlayerScore per player and tags achievements through
 * updateAchievement. All working maps are local to the constructor; only the lobby ID and the
 * score map are kept.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;
import fun.logic.common.messaging.Response;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.io.Encoder;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.response.ResponsePlayGo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Built once per finished match; results are read back through getScorePlayers.
 */
public class MatchScore extends Model {

    // LobbyID
    private String scoreLobbyID = null;
    // Score per player
    private HashMap<String, PlayerScore> scorePlayers = new HashMap<>();

    /**
     * Leaves the lobby ID null and the score map empty.
     */
    private MatchScore() {
    }

    /**
     * Preconditions: the config card-value map needs a "default" key, the match needs at least one
     * player, and the last go progress must hold a ResponsePlayGo. When playerCurrentChip is
     * non-null it is changed in place, because collected chips are deducted from it; when it is
     * null no chip caps apply.
     */
    public MatchScore(
            Match match,
            Map<String, Player> playerDetail,
            Map<String, Double> playerCurrentChip,
            GameConfig config
    ) {
        this.scoreLobbyID = match.getMatchLobby().getLobbyID();
        // Sum up all the card Value
        HashMap<String, Integer> playerCardValue = new HashMap<>();
        // Remaining card count per player, taken from the deck size at the end of the match.
        HashMap<String, Integer> playerCard = new HashMap<>();
        HashMap<String, Map<String, Integer>> playerWin = new HashMap<>(); // Player Win -> Lose Player Log
        String penaltyPlayer = null;
        // Per-player multiplier chosen from the remaining card count and applied to the card
        // value.
        HashMap<String, Integer> playerFries = new HashMap<>();
        // Gets one entry per straight flush played, so a player ID can appear more than once.
        List<String> playerStraightFlush = new ArrayList<>();
        // Deuces seen per player: those still held at the end plus those played during the match.
        HashMap<String, Integer> playerDeuceCount = new HashMap<>();
        // These three combo counters become count-valued achievements when the scores are built.
        HashMap<String, Integer> playerStraightFlushC = new HashMap<>();
        HashMap<String, Integer> playerFullHouseC = new HashMap<>();
        HashMap<String, Integer> playerFourOfAKindC = new HashMap<>();
        // Count Deuce
        for (Map.Entry<String, CardDeck> cardDeckEntry : match.getMatchPlayers().entrySet()) {
            String playerID = cardDeckEntry.getKey();
            int deuceCount = 0;
            for (Card card : cardDeckEntry.getValue().getCardList()) {
                // Rank 15 is counted as a deuce here and in the played-hand loop below.
                if (card.getCardRank() == 15) {
                    deuceCount += 1;
                }
            }
            if (!playerDeuceCount.containsKey(playerID)) {
                playerDeuceCount.put(playerID, deuceCount);
            } else {
                playerDeuceCount.put(playerID, playerDeuceCount.get(playerID) + deuceCount);
            }
        }
        // Calculate Bonus
        int factor = 0;
        // Match-wide multiplier; it is doubled once per point of factor after the log has been
        // read.
        double specialX = 1D;
        // Only log entries whose response is a ResponsePlayGo count as played hands; all others
        // are skipped.
        for (Pair<String, ?> progress : match.getMatchProgressLog()) {
            if (progress.second instanceof ResponsePlayGo) {
                String playerID = ((ResponsePlayGo) progress.second).getResponsePlayerID();
                Hand hand = ((ResponsePlayGo) progress.second).getResponseHand();
                int deuceCount = 0;
                for (Card card : hand.getHandCards()) {
                    if (card.getCardRank() == 15) {
                        deuceCount += 1;
                    }
                }
                // Adds deuces played to those still held, so the total covers every deuce the
                // player had during the match.
                if (!playerDeuceCount.containsKey(playerID)) {
                    playerDeuceCount.put(playerID, deuceCount);
                } else {
                    playerDeuceCount.put(playerID, playerDeuceCount.get(playerID) + deuceCount);
                }
                // A straight flush, full house, four of a kind, deuce pair or ace pair adds its
                // configured rocket value, but only when the config has that key. A triple always
                // adds 1, and other hand types add nothing. The factor is shared by all players,
                // not kept per player.
                switch (hand.getHandType()) {
                    case STRAIGHTFLUSH:
                        if (playerStraightFlushC.containsKey(playerID)) {
                            playerStraightFlushC.put(playerID, playerStraightFlushC.get(playerID) + 1);
                        } else {
                            playerStraightFlushC.put(playerID, 1);
                        }
                        if (config.getGameComboRocket().containsKey(Hand.RocketComboType.STRAIGHTFLUSH.toString()))
                            factor += config.getGameComboRocket().get(Hand.RocketComboType.STRAIGHTFLUSH.toString());
                        // Added on every straight flush, so the list records repeats.
                        playerStraightFlush.add(playerID);
                        break;
                    case FULLHOUSE:
                        if (playerFullHouseC.containsKey(playerID)) {
                            playerFullHouseC.put(playerID, playerFullHouseC.get(playerID) + 1);
                        } else {
                            playerFullHouseC.put(playerID, 1);
                        }
                        if (config.getGameComboRocket().containsKey(Hand.RocketComboType.FULLHOUSE.toString()))
                            factor += config.getGameComboRocket().get(Hand.RocketComboType.FULLHOUSE.toString());
                        break;
                    case FOUROFAKIND:
                        if (playerFourOfAKindC.containsKey(playerID)) {
                            playerFourOfAKindC.put(playerID, playerFourOfAKindC.get(playerID) + 1);
                        } else {
                            playerFourOfAKindC.put(playerID, 1);
                        }
                        if (config.getGameComboRocket().containsKey(Hand.RocketComboType.FOUROFAKIND.toString()))
                            factor += config.getGameComboRocket().get(Hand.RocketComboType.FOUROFAKIND.toString());
                        break;
                    case TRIPLE:
                        factor += 1;
                        break;
                    case PAIR:
                        // Pair of deuces
                        if (
                                hand.getHandCards().get(0).getCardID() == 21
                                        || hand.getHandCards().get(0).getCardID() == 22
                                        || hand.getHandCards().get(0).getCardID() == 23
                                        || hand.getHandCards().get(0).getCardID() == 24
                        ) {
                            // Only the first card's ID is checked against each fixed ID set; a
                            // pair that matches neither set adds nothing.
                            if (config.getGameComboRocket().containsKey(Hand.RocketComboType.PAIRDEUCE.toString()))
                                factor += config.getGameComboRocket().get(Hand.RocketComboType.PAIRDEUCE.toString());
                        }
                        // Pair of aces
                        if (
                                hand.getHandCards().get(0).getCardID() == 141
                                        || hand.getHandCards().get(0).getCardID() == 142
                                        || hand.getHandCards().get(0).getCardID() == 143
                                        || hand.getHandCards().get(0).getCardID() == 144
                        ) {
                            if (config.getGameComboRocket().containsKey(Hand.RocketComboType.PAIRACE.toString()))
                                factor += config.getGameComboRocket().get(Hand.RocketComboType.PAIRACE.toString());
                        }
                }
            }
        }
        // specialX ends as 2 to the power of factor. For example, one straight flush configured at
        // 2 plus one triple gives factor 3 and specialX 8.
        for (int i = 0; i < factor; i++) {
            specialX *= 2;
        }
        int cardValue = 0;
        // Unboxing this lookup throws NullPointerException if the config lacks the "default" key.
        int defaultCardValue = config.getGameCardValue().get("default");
        for (String player : match.getMatchPlayers().keySet()) {
            playerCard.put(player, match.getMatchPlayers().get(player).size());
            // Multiplier bands: 17 cards left gives 3, 10 to 16 gives 2, and fewer gives 1. The 17
            // test runs first, so 17 never lands in the middle band.
            int currentPlayerCard = playerCard.get(player);
            // Calculate Fries, Target Multiplier
            if (currentPlayerCard == 17) {
                playerFries.put(player, 3);
            } else if (currentPlayerCard >= 10) {
                playerFries.put(player, 2);
            } else {
                playerFries.put(player, 1);
            }
            // Reset for each player, so every player's sum starts from zero.
            cardValue = 0;
            for (Card card : match.getMatchPlayers().get(player).getCardList()) {
                // A rank that maps to no string, or a rank string missing from the config, is
                // valued at the default.
                String cardRank = Card.rankToString(card.getCardRank());
                if (cardRank != null) {
                    if (config.getGameCardValue().containsKey(cardRank)) {
                        cardValue += config.getGameCardValue().get(cardRank);
                    } else {
                        cardValue += defaultCardValue;
                    }
                } else {
                    cardValue += defaultCardValue;
                }
            }
            // Weighted value; for example, 12 cards at default value 1 give 2 * 12 = 24.
            playerCardValue.put(player, playerFries.get(player) * cardValue);
        }
        // Orders players by ascending weighted value. ValueComparator never returns 0, so players
        // with equal values remain separate keys. Only iteration over the keys is used afterwards.
        TreeMap<String, Integer> playerRank = new TreeMap<>(
                new ValueComparator(playerCardValue)
        );
        playerRank.putAll(playerCardValue);
        List<String> players = new ArrayList<>(playerRank.keySet());
        // The winner is the player with the lowest weighted value, such as an emptied hand at 0.
        // The call throws if the match has no players.
        String playerWinner = players.get(0);
        int currentCardCount = 0;
        // Determine Player Loser
        List<String> playerLoser = new ArrayList<>();
        // Losers are all players sharing the highest positive value. With values 0, 10, 24 and 24,
        // both 24 players are losers; if every value is 0 the list stays empty.
        for (String player : players) {
            if (
                    playerCardValue.containsKey(player)
                            && playerCardValue.get(player) > 0
            ) {
                if (playerCardValue.get(player) > currentCardCount) {
                    playerLoser.clear();
                    playerLoser.add(player);
                    currentCardCount = playerCardValue.get(player);
                } else if (playerCardValue.get(player) == currentCardCount) {
                    playerLoser.add(player);
                }
            }
        }
        // Determine Penalty Player
        if (
                ((ResponsePlayGo) match.getMatchLastGoProgress().second).getResponseHand().getHandCards().size() == 1
        ) {
            // Last hand was a single card -> check for penalty
            ResponsePlayGo last2Hand = null;
            // The iterator starts at size-1, so the first previous() returns the second-to-last
            // entry. The loop therefore finds the most recent played hand before the final log
            // entry.
            ListIterator<Pair<String, Response>> li = match.getMatchProgressLog().listIterator(
                    match.getMatchProgressLog().size() - 1
            );
            while (li.hasPrevious()) {
                Pair<String, Response> pair = li.previous();
                if (pair.second instanceof ResponsePlayGo) {
                    last2Hand = (ResponsePlayGo) pair.second;
                    break;
                }
            }
            // The candidate is the player just before the first empty deck in the map's iteration
            // order, wrapping to the last player when the empty deck comes first. With order A, B,
            // C, an empty B gives A and an empty A gives C. If no deck is empty, the candidate
            // stays null.
            String possiblePenaltyPlayer = null;
            int i = 0;
            // Built from the same map's key set, so its indexes line up with the entry loop below.
            List<String> playerIDs = new ArrayList<>(match.getMatchPlayers().keySet());
            for (Map.Entry<String, CardDeck> entry : match.getMatchPlayers().entrySet()) {
                if (entry.getValue().size() != 0) {
                    i += 1;
                } else {
                    if (i == 0) {
                        possiblePenaltyPlayer = playerIDs.get(playerIDs.size() - 1);
                    } else {
                        possiblePenaltyPlayer = playerIDs.get(i - 1);
                    }
                    break;
                }
            }
            // Taken when the hand found before the final entry was played by the lowest-value
            // player.
            if (
                    last2Hand != null
                            &&
                            last2Hand.getResponsePlayerID().equals(playerWinner)
            ) {
                Hand hand = last2Hand.getResponseHand();
                // For a multi-card hand, the candidate is penalised if any possible hand of the
                // same card count from their remaining cards outweighs it. The Evaluator result is
                // keyed by card count.
                if (hand.getHandType().getCount() > 1) {
                    // Determine if he has a bigger hand
                    CardDeck deck = match.getMatchPlayers().get(possiblePenaltyPlayer);
                    if (deck != null) {
                        Map<Integer, List<Hand>> hands = Evaluator.getPossibleHand(deck.getCardList());
                        for (Hand hand1 : hands.get(hand.getHandType().getCount())) {
                            if (hand1.getHandWeight() > hand.getHandWeight()) {
                                penaltyPlayer = possiblePenaltyPlayer;
                            }
                        }
                    }
                } else {
                    // For a single card, the candidate is penalised if any card they still hold
                    // outweighs it.
                    Card lastCard = hand.getHandCards().get(0);
                    for (Card card : match.getMatchPlayers().get(possiblePenaltyPlayer).getCardList()) {
                        if (card.getCardWeight() > lastCard.getCardWeight()) {
                            penaltyPlayer = possiblePenaltyPlayer;
                        }
                    }
                }
            } else {
                // Otherwise the candidate's cards are compared with the single card of the final
                // go.
                Card lastCard = ((ResponsePlayGo) match.getMatchLastGoProgress().second).getResponseHand().getHandCards().get(0);
                for (Card card : match.getMatchPlayers().get(possiblePenaltyPlayer).getCardList()) {
                    if (card.getCardWeight() > lastCard.getCardWeight()) {
                        penaltyPlayer = possiblePenaltyPlayer;
                    }
                }
            }
        }
        // Determine each Current Player
        players = new ArrayList<>(playerRank.keySet());
        // Pairwise settlement. Players are taken in ascending value order, and each is compared
        // with everyone after them, who all have equal or higher values. Equal values settle
        // nothing.
        while (players.size() > 0) {
            String currentPlayer = players.remove(0);
            int currentPlayerCard = playerCardValue.get(currentPlayer);
            // The multiplier stays 1 unless the preference has a multiplier whose index is between
            // 1 and the lobby list size minus 1. In that case the list entry at that index is
            // used; for example, list [1, 2, 4] with index 2 gives 4.
            int playerX = 1;
            MatchPreference matchPreference = match.getMatchPreference().get(currentPlayer);
            if (matchPreference != null) {
                // Player Multiplier Preference
                if (
                        matchPreference.getPreferenceMultiplier() != null
                                && match.getMatchLobby().getLobbyMultiplierValue().size() > matchPreference.getMultiplier()
                                && matchPreference.getMultiplier() > 0
                ) {
                    try {
                        playerX = match.getMatchLobby().getLobbyMultiplierValue().get(matchPreference.getMultiplier());
                    } catch (Exception e) {
                        // On a lookup failure the list and index are printed to stderr and the
                        // multiplier stays 1.
                        System.err.println(Encoder.jsonEncode(match.getMatchLobby().getLobbyMultiplierValue()) + "," + matchPreference.getMultiplier());
                        e.printStackTrace();
                    }
                }
            }
            // Every player gets a map even if they win nothing, so later lookups by the ranked
            // player keys find one.
            if (!playerWin.containsKey(currentPlayer))
                playerWin.put(currentPlayer, new HashMap<>());
            for (String player : players) {
                int different, opponentCard = playerCardValue.get(player);
                if (opponentCard > currentPlayerCard) {
                    // The gap is scaled by the lower-value player's multiplier; for example, 24
                    // against 10 at multiplier 2 gives 28.
                    different = (opponentCard - currentPlayerCard) * playerX;
                    if (!playerWin.containsKey(player))
                        playerWin.put(player, new HashMap<>());
                    // Without a penalty, the lower-value player is credited and the higher-value
                    // player debited by the same amount, so the two entries mirror each other.
                    if (penaltyPlayer == null) {
                        if (!playerWin.get(currentPlayer).containsKey(player)) {
                            playerWin.get(currentPlayer).put(player, 0);
                        }
                        playerWin.get(currentPlayer).put(player, different);
                        if (!playerWin.get(player).containsKey(currentPlayer)) {
                            playerWin.get(player).put(currentPlayer, 0);
                        }
                        playerWin.get(player).put(currentPlayer, playerWin.get(player).get(currentPlayer) - different);
                    } else {
                        // With a penalty, every gap is charged to the penalty player instead of
                        // the higher-value opponent, and the charges accumulate across all
                        // opponents.
                        if (playerWin.get(currentPlayer).containsKey(penaltyPlayer)) {
                            playerWin.get(currentPlayer).put(penaltyPlayer, playerWin.get(currentPlayer).get(penaltyPlayer) + different);
                        } else {
                            playerWin.get(currentPlayer).put(penaltyPlayer, different);
                        }
                        if (playerWin.get(penaltyPlayer) == null) {
                            playerWin.put(penaltyPlayer, new HashMap<>());
                        }
                        if (!playerWin.get(penaltyPlayer).containsKey(currentPlayer)) {
                            playerWin.get(penaltyPlayer).put(currentPlayer, 0);
                        }
                        playerWin.get(penaltyPlayer).put(currentPlayer, playerWin.get(penaltyPlayer).get(currentPlayer) - different);
                    }
                }
            }
        }

        // Turns units into chips as units * lobby bet * specialX; for example, 28 units, bet 100
        // and specialX 8 give 22400.
        HashMap<String, Map<String, Double>> playerChipDetail = new HashMap<>();
        for (Map.Entry<String, Map<String, Integer>> entry : playerWin.entrySet()) {
            double bet = match.getMatchLobby().getLobbyBet();
            playerChipDetail.put(entry.getKey(), new HashMap<>());
            for (Map.Entry<String, Integer> cards : entry.getValue().entrySet()) {
                double total = cards.getValue() * bet * specialX;
                playerChipDetail.get(entry.getKey()).put(cards.getKey(), total);
            }
        }
        double total;
        HashMap<String, Map<String, Double>> playerOwe = new HashMap<>();
        HashMap<String, Double> playerChips = new HashMap<>();
        if (playerCurrentChip != null) {
            // Snapshot of starting chips, taken before the loop below deducts collections from the
            // caller's map.
            HashMap<String, Double> playerStatusChips = new HashMap<>(playerCurrentChip);
            for (String player : playerRank.keySet()) {
                total = 0D;
                // Each ranked player got a win map during settlement, so this lookup finds one.
                for (Map.Entry<String, Double> chips : playerChipDetail.get(player).entrySet()) {
                    String targetPlayerId = chips.getKey();
                    double currentChip = playerCurrentChip.get(targetPlayerId);
                    double totalFromPlayer = 0D;
                    // A positive amount is collected from the target only up to the chips they
                    // currently hold. Because the caller's map is reduced as this runs, earlier
                    // winners leave less for later ones. For example, 5600 owed by a player
                    // holding 4000 yields 4000, sets them to 0 and records 1600 as a shortfall.
                    if (chips.getValue() > 0) {
                        // The test is strict, so a target whose chips exactly equal the amount
                        // takes the else branch and leaves a recorded shortfall of 0.
                        if (currentChip > chips.getValue()) {
                            // Player Chip Is more than the prize
                            totalFromPlayer += (chips.getValue());
                            playerCurrentChip.put(targetPlayerId, (currentChip - chips.getValue()));
                        } else {
                            // Player Chip Is lower than the prize
                            totalFromPlayer += currentChip;
                            playerCurrentChip.put(targetPlayerId, 0D);
                            // Set Player Debt
                            double remaining = chips.getValue() - currentChip;
                            if (!playerOwe.containsKey(player))
                                playerOwe.put(player, new HashMap<>());
                            playerOwe.get(player).put(targetPlayerId, remaining);
                        }
                    } else {
                        // Losses are added here without a cap and are clamped in the final pass.
                        total += chips.getValue();
                    }
                    total += totalFromPlayer; // Added the profit
                }
                playerChips.put(player, total);
            }
            // Try To Clear Opponent Debt If Possible;
            for (Map.Entry<String, Map<String, Double>> entry : playerOwe.entrySet()) {
                for (Map.Entry<String, Double> owe : entry.getValue().entrySet()) {
                    if (playerChips.get(owe.getKey()) > 0) {
                        if (playerChips.get(owe.getKey()) > owe.getValue()) {
                            playerChips.put(entry.getKey(), playerChips.get(entry.getKey()) + owe.getValue());
                            playerChips.put(owe.getKey(), playerChips.get(owe.getKey()) - owe.getValue());
                        } else {
                            playerChips.put(entry.getKey(), playerChips.get(entry.getKey()) + playerChips.get(owe.getKey()));
                            playerChips.put(owe.getKey(), 0D);
                        }
                    }
                }
            }
            // Finishing
            for (Map.Entry<String, Double> entry : playerChips.entrySet()) {
                // A net loss may not exceed the player's starting chips; for example, a start of
                // 3000 with a total of -5000 becomes -3000.
                if (
                        (entry.getValue() < 0)
                                && Math.abs(entry.getValue()) > playerStatusChips.get(entry.getKey())
                ) {
                    // Set Deficit
                    playerChips.put(entry.getKey(), -playerStatusChips.get(entry.getKey()));
                }
            }
        } else {
            // Without chip data, each player's net is the plain sum of their settled amounts.
            for (Map.Entry<String, Map<String, Double>> entry : playerChipDetail.entrySet()) {
                total = 0D;
                for (Map.Entry<String, Double> entry1 : entry.getValue().entrySet()) {
                    total += entry1.getValue();
                }
                playerChips.put(entry.getKey(), total);
            }
        }
        // Counts players whose held chips plus net result are at or below zero; it feeds the kill
        // achievements.
        int bankruptCount = 0;
        // Build player scores and count bankrupt players
        for (Map.Entry<String, Map<String, Integer>> entry : playerWin.entrySet()) {
            String playerID = entry.getKey();
            double totalCard = 0D;
            // Net units across all opponents; a positive value marks the player as having won more
            // than they lost.
            for (Integer integer : entry.getValue().values()) {
                totalCard += integer;
            }
            double bet = match.getMatchLobby().getLobbyBet();
            boolean hasWinnings = totalCard > 0;
            MatchPreference matchPreference = match.getMatchPreference().get(playerID);
            int playerX = 1;
            // Recomputed for the score record. Unlike the settlement loop, this check does not
            // exclude index 0 and has no exception handling.
            if (matchPreference != null) {
                // Player Multiplier Preference
                if (
                        matchPreference.getPreferenceMultiplier() != null
                                && match.getMatchLobby().getLobbyMultiplierValue().size() > matchPreference.getMultiplier()
                ) {
                    playerX = match.getMatchLobby().getLobbyMultiplierValue().get(matchPreference.getMultiplier());
                }
            }
            total = playerChips.get(playerID);
            // Bet and specialX are truncated to int for the record, which also carries the
            // penalty, winner and loser flags, the card multiplier and the remaining card count.
            scorePlayers.put(
                    playerID,
                    new PlayerScore(
                            playerID,
                            (int) bet,
                            (int) totalCard,
                            playerX,
                            (int) specialX,
                            total,
                            hasWinnings,
                            0F,
                            match.getMatchPreference().get(playerID),
                            playerID.equals(penaltyPlayer),
                            playerWinner.equals(playerID),
                            playerLoser.contains(playerID),
                            playerFries.get(playerID),
                            match.getMatchPlayers().get(playerID).size()));
            // Combo counts are stored as count-valued achievements under keys "4", "5" and "3".
            if (playerFourOfAKindC.containsKey(playerID)) {
                scorePlayers.get(playerID).addAchievement(
                        "4",
                        playerFourOfAKindC.get(playerID)
                );
            }
            if (playerFullHouseC.containsKey(playerID)) {
                scorePlayers.get(playerID).addAchievement(
                        "5",
                        playerFullHouseC.get(playerID)
                );
            }
            if (playerStraightFlushC.containsKey(playerID)) {
                scorePlayers.get(playerID).addAchievement(
                        "3",
                        playerStraightFlushC.get(playerID)
                );
            }
            // Players missing from playerDetail are never counted as bankrupt.
            if (
                    playerDetail.containsKey(playerID)
                            && (
                            playerDetail.get(playerID).getPlayerChip() + total
                    ) <= 0
            ) {
                bankruptCount += 1;
            }
        }
        updateAchievement(playerDetail, match, bankruptCount, (int) specialX, playerStraightFlush, playerDeuceCount);
    }

    public HashMap<String, PlayerScore> getScorePlayers() {
        return scorePlayers;
    }

    /**
     * Adds flags and achievements to every stored score, so it must run after scorePlayers is
     * filled. The specialX it receives is already truncated to int.
     */
    private void updateAchievement(
            Map<String, Player> playerDetail,
            Match match,
            int bankruptCount,
            int specialX,
            List<String> playerStraightFlush,
            HashMap<String, Integer> playerDeuceCount
    ) {
        for (Map.Entry<String, PlayerScore> score : scorePlayers.entrySet()) {
            Player player = playerDetail.get(score.getKey());
            // Only players found in playerDetail and not marked as bots get "1", plus "0" carrying
            // their total score when that score is positive.
            if (
                    player != null
                            && !player.isPlayerBot()
            ) {
                // Non-Bot User
                score.getValue().addAchievement(
                        "1",
                        1D
                );
                if (score.getValue().getScoreTotalScore() > 0) {
                    // Winning Games
                    score.getValue().addAchievement(
                            "0",
                            score.getValue().getScoreTotalScore()
                    );
                }
            }
            if (playerStraightFlush.contains(score.getKey())) {
                score.getValue().setScorePlayerStraightFlush(true);
            }
            // The count covers deuces held and played. Exactly 4 sets the four-deuce flag and adds
            // "8"; zero on a first-place score sets the no-deuce flag and adds "9". Every player
            // with a deck has a count, so the else branch only reaches scores without one.
            if (playerDeuceCount.containsKey(score.getKey())) {
                if (playerDeuceCount.get(score.getKey()) == 4) {
                    // Four Deuce
                    score.getValue().setScorePlayer4Deuce(true);
                    score.getValue().addAchievement(
                            "8",
                            1d
                    );
                } else if (
                        playerDeuceCount.get(score.getKey()) == 0
                                && score.getValue().isScore1st()
                ) {
                    // Win Without Deuce
                    score.getValue().setScorePlayerNoDeuce(true);
                    score.getValue().addAchievement(
                            "9",
                            1d
                    );
                }
            } else if (score.getValue().isScore1st()) {
                // Win Without Deuce
                score.getValue().setScorePlayerNoDeuce(true);
                score.getValue().addAchievement(
                        "9",
                        1d
                );
            }
            // First place gets "2", gets "10" when specialX is at least 128 (a factor of 7 or
            // more), and gets the kill flags below.
            if (score.getValue().isScore1st()) {
                // Winning Game
                score.getValue().addAchievement(
                        "2",
                        1D
                );
                if (specialX >= 128) {
                    score.getValue().addAchievement(
                            "10",
                            1d
                    );
                }
                // The bankrupt count covers every player, including the first-place player.
                if (bankruptCount > 0) {
                    // Opponent went bankrupt
                    score.getValue().setScorePlayerKill(true);
                    score.getValue().addAchievement(
                            "7",
                            1D
                    );
                    // Only exactly two bankrupt players set the double-kill flag.
                    if (bankruptCount == 2) {
                        // Double Kill
                        score.getValue().setScorePlayerDoubleKill(true);
                        score.getValue().addAchievement(
                                "6",
                                1D
                        );
                    }
                }
                // Big win by lobby threshold
                switch (match.getMatchLobby().getLobbyID()) {
                    case "1":
                        if (score.getValue().getScoreTotalScore() > 3000D) {
                            score.getValue().setScoreBigHand(true);
                        }
                        break;
                    case "2":
                        if (score.getValue().getScoreTotalScore() > 10000D) {
                            score.getValue().setScoreBigHand(true);
                        }
                        break;
                    case "3":
                        if (score.getValue().getScoreTotalScore() > 50000D) {
                            score.getValue().setScoreBigHand(true);
                        }
                        break;
                    case "4":
                        if (score.getValue().getScoreTotalScore() > 1000000D) {
                            score.getValue().setScoreBigHand(true);
                        }
                        break;
                    case "5":
                        if (score.getValue().getScoreTotalScore() > 5000000D) {
                            score.getValue().setScoreBigHand(true);
                        }
                        break;
                    case "6":
                        if (score.getValue().getScoreTotalScore() > 10000000D) {
                            score.getValue().setScoreBigHand(true);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Orders keys by ascending value in the base map. Every key compared must be present there,
     * because a missing value throws when it is unboxed.
     */
    class ValueComparator implements Comparator<String> {

        /**
         * Holds the map passed in rather than a copy, so it reads the values as they stand when
         * compare runs.
         */
        Map<String, Integer> base;

        public ValueComparator(Map<String, Integer> base) {
            this.base = base;
        }

        public int compare(String a, String b) {

            // Equal values return -1 and never 0, so compare(a, a) also returns -1.
            return base.get(a) <= base.get(b) ? -1 : 1;
        }
    }
}
