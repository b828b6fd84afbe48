/*
 * Chooses the hand a bot plays, or null to pass, from the live match state. It first scans every
 * player's deck for three values: the next seat's card count, the smallest count among the others,
 * and the highest card weight in play. Evaluator then supplies the bot's candidate hands keyed by
 * size. Five-card hands that share no card with another five-card hand are marked isolated and
 * protected. When the bot must lead, it scores the hand sizes and picks a hand of the winning
 * size. Otherwise it answers the last play with the first same-size hand that beats it, holding
 * back some cards unless an opponent is close to running out.
 */
package fun.logic.game.bigtwo.logic.bot;

import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.CardDeck;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.response.ResponsePlayGo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Bot strategy with no state of its own. Each decision reads everything it needs from the Match
 * passed to decideHand.
 */
public class RobotBasicPreserve3 extends Robot {
    public RobotBasicPreserve3(){
    }

    /**
     * Decides the hand to play, holding back twos and cards that belong to isolated five card hands.
     *
     * @param pMatch             Match room
     * @param pPlayerUUID        Playing playerUUID
     * @param pCanPlayerDoNothing Can select no hand
     * @return the hand selected by robot or null
     */
    @Override
    public Hand decideHand(Match pMatch, String pPlayerUUID, boolean pCanPlayerDoNothing) {
        Hand selectedHand = null;
        // The bot's own card count. Several branches below use it to tell "no choice left" cases,
        // such as exactly 5 or 6 cards for a five-card lead, apart from cases where cards can
        // still be held back.
        int currentPlayerCardSize = pMatch.getMatchPlayers().get(pPlayerUUID).size();
        int n1CardSize = 0;
        // Starts at 20 so any real deck size lowers it. On the bot's own turn in the loop, the
        // next seat's size is compared instead of the bot's own. So the bot's deck never counts;
        // with opponents at 3, 7 and 8 cards the result is 3.
        int minCardSize = 20;
        int maxCardWeightValue = 0;

        // The key iteration order of getMatchPlayers is treated as seat order. The seat after the
        // last index wraps to index 0.
        List<String> playerOrder = new ArrayList<>(pMatch.getMatchPlayers().keySet());
        for (int i = 0; i < playerOrder.size(); i++) {
            CardDeck tempCardDeck = pMatch.getMatchPlayers().get(playerOrder.get(i));
            if (playerOrder.get(i).equals(pPlayerUUID)) {
                // Find the next player
                CardDeck nextPlayerCardDeck;
                if (i + 1 < playerOrder.size()) {
                    nextPlayerCardDeck = pMatch.getMatchPlayers().get(playerOrder.get(i + 1));
                } else {
                    nextPlayerCardDeck = pMatch.getMatchPlayers().get(playerOrder.get(0));
                }
                n1CardSize = nextPlayerCardDeck.size();
                // Minimum card size
                if (minCardSize > nextPlayerCardDeck.size()) {
                    minCardSize = nextPlayerCardDeck.size();
                }
            } else {
                if (minCardSize > tempCardDeck.size()) {
                    minCardSize = tempCardDeck.size();
                }
            }

            // Scans every deck, the bot's included, so the maximum tells whether the bot's top
            // card is the strongest card left anywhere.
            for (Card card : tempCardDeck.getCardList()) {
                maxCardWeightValue = Math.max(card.getCardWeight(), maxCardWeightValue);
            }
        }

        // Get Possible hands
        HashMap<Integer, List<Hand>> possibleHand = Evaluator.getPossibleHand(pMatch.getMatchPlayers().get(pPlayerUUID).getCardList());

        // Get the isolated hand
        List<Hand> isolatedHand = new ArrayList<>();
        List<Hand> isolatedHandNoCheckFlush = new ArrayList<>();
        // A five-card hand counts as isolated only if no other five-card candidate shares a card
        // with it. The second list ignores overlaps with flushes. Example: a straight that
        // overlaps only a flush fails the first test but passes the second.
        for (Hand handCompareThis : possibleHand.get(5)) {
            boolean reasonable = true;
            boolean reasonableNoCheckFlush = true;
            for (Hand otherHand : possibleHand.get(5)) {
                // Skips the hand itself, or it would always overlap and nothing would ever
                // qualify.
                if (otherHand.equals(handCompareThis)) {
                    // Pass
                } else {
                    if (handCompareThis.containsAny(otherHand.getHandCards())) {
                        reasonable = false;
                        if (otherHand.getHandType() != Hand.Type.FLUSH) {
                            reasonableNoCheckFlush = false;
                        }
                    }
                }
            }
            if (reasonable) {
                isolatedHand.add(handCompareThis);
            }
            if (reasonableNoCheckFlush) {
                isolatedHandNoCheckFlush.add(handCompareThis);
            }
        }
        // Used only when no hand passes the strict test, so overlaps with flushes are tolerated as
        // a fallback.
        if (isolatedHand.size() == 0) {
            isolatedHand = isolatedHandNoCheckFlush;
        }

        // The bot must play something here, so this branch picks a hand size by score. With base
        // scores 0, 50, 55 and 150, five-card hands win by default.
        if (!pCanPlayerDoNothing) {
            // The first hand
            // Check the possible hand value (consider the card reserve, the card not pairing & the value of card)
            int s1 = 0, s2 = 50, s3 = 55, s5 = 150;
            {
                // An opponent at 2 cards raises singles to 60 and triples to 115, so five-card
                // hands still lead. An opponent at 5 cards raises singles to 200, pairs to 250 and
                // triples to 255, all above 150. Triples then lead, and pairs lead when no triple
                // exists.
                if (minCardSize == 2) {
                    s1 += 60;
                    s3 += 60;
                }
                if (minCardSize == 5) {
                    s1 += 200;
                    s2 += 200;
                    s3 += 200;
                }
            }
            // A score is zeroed when the bot has no hand of that size, so an impossible size
            // cannot win the maximum.
            if (possibleHand.get(5).size() == 0) {
                s5 = 0;
            }
            if (possibleHand.get(3).size() == 0) {
                s3 = 0;
            }
            if (possibleHand.get(2).size() == 0) {
                s2 = 0;
            }
            // Start to open
            if (((int) Collections.max(Arrays.asList(s1, s2, s3, s5)) == s5) && possibleHand.get(5).size() > 0) {
                // If User have this hand
                if (isolatedHand.size() == 0) {
                    isolatedHand = possibleHand.get(5);
                }
                // Sorts in place. Index 0 is taken as the weakest, consistent with the single-card
                // code below, which treats the last index as the largest.
                Collections.sort(isolatedHand, new Hand.CompareWeight());
                Hand tempHand = isolatedHand.get(0);

                // With 5 or 6 cards the hand is played whatever it holds. With 7 or more, a full
                // house or four of a kind containing any listed card code is refused. selectedHand
                // then stays null and the triple branch gets a turn.
                if (currentPlayerCardSize == 6 || currentPlayerCardSize == 5) {
                    // No choice
                    selectedHand = tempHand;
                } else if (currentPlayerCardSize > 6) {
                    if (tempHand.getHandType() == Hand.Type.FULLHOUSE || tempHand.getHandType() == Hand.Type.FOUROFAKIND) {
                        if (!tempHand.getHandCards().contains(new Card(21)) && !tempHand.getHandCards().contains(new Card(22))
                                && !tempHand.getHandCards().contains(new Card(141)) && !tempHand.getHandCards().contains(new Card(142))) {
                            // 2 is not requested
                            selectedHand = tempHand;
                        }
                    } else {
                        selectedHand = tempHand;
                    }
                }
            }
            // Runs when nothing has been chosen yet, or when triples hold the top score.
            if (selectedHand == null || ((int) Collections.max(Arrays.asList(s1, s2, s3, s5)) == s3)) {
                if (possibleHand.get(3).size() > 0) {
                    Collections.sort(possibleHand.get(3), new Hand.CompareWeight());

                    Hand tempHand = possibleHand.get(3).get(0);

                    // With 3 or 4 cards the weakest triple is played as is. Otherwise it is
                    // refused if it holds any listed card code.
                    if (currentPlayerCardSize == 4 || currentPlayerCardSize == 3) {
                        // No choice
                        selectedHand = tempHand;
                    } else {
                        if (!tempHand.getHandCards().contains(new Card(21)) && !tempHand.getHandCards().contains(new Card(22))
                                && !tempHand.getHandCards().contains(new Card(141)) && !tempHand.getHandCards().contains(new Card(142))) {
                            // 2 is not requested
                            selectedHand = tempHand;
                        }
                    }
                }
            }
            if (selectedHand == null) {
                // Pairs are considered only when s2 is the maximum, for example 250 against a
                // zeroed triple score. A refused five-card lead with s5 highest therefore skips
                // pairs and drops straight to a single card.
                if (((int) Collections.max(Arrays.asList(s1, s2, s3, s5)) == s2)) {
                    if (possibleHand.get(2).size() > 0) {
                        Collections.sort(possibleHand.get(2), new Hand.CompareWeight());

                        Hand tempHand = possibleHand.get(2).get(0);

                        if (currentPlayerCardSize == 3 || currentPlayerCardSize == 2) {
                            // No choice
                            selectedHand = tempHand;
                        } else {
                            // The pair check excludes six card codes where the triple and
                            // five-card checks exclude four.
                            if (!tempHand.getHandCards().contains(new Card(21)) && !tempHand.getHandCards().contains(new Card(22)) && !tempHand.getHandCards().contains(new Card(23))
                                    && !tempHand.getHandCards().contains(new Card(141)) && !tempHand.getHandCards().contains(new Card(142)) && !tempHand.getHandCards().contains(new Card(143))) {
                                // 2 is not requested
                                selectedHand = tempHand;
                            }
                        }
                    }
                }
            }
            // Fallback lead of one card. The list returned by getCardList is sorted ascending
            // before indexing.
            if (selectedHand == null) {
                // Play a single card
                List<Card> myCard = pMatch.getMatchPlayers().get(pPlayerUUID).getCardList();
                Collections.sort(myCard, new Card.CompareWeight());

                // The next seat holds one card, so the bot leads its largest card to make a reply
                // hard.
                if (n1CardSize == 1) {
                    // Return the largest card
                    selectedHand = new Hand(Collections.singletonList(myCard.get(currentPlayerCardSize - 1)));
                } else if (currentPlayerCardSize == 2) {
                    // With two cards, the bot leads the larger one only when it equals the highest
                    // weight in play, since nothing can beat it; otherwise it leads the smaller.
                    if (maxCardWeightValue == myCard.get(1).getCardWeight()) {
                        // Get the larger one
                        selectedHand = new Hand(Collections.singletonList(myCard.get(1)));
                    } else {
                        selectedHand = new Hand(Collections.singletonList(myCard.get(0)));
                    }
                } else if (currentPlayerCardSize == 3) {
                    // With three cards, when the top card is unbeatable it is kept back and the
                    // middle card is played.
                    if (maxCardWeightValue == myCard.get(2).getCardWeight()) {
                        // Keep the largest card, play the middle one
                        selectedHand = new Hand(Collections.singletonList(myCard.get(1)));
                    } else {
                        selectedHand = new Hand(Collections.singletonList(myCard.get(0)));
                    }
                } else {
                    selectedHand = new Hand(Collections.singletonList(myCard.get(0)));
                }
            }
        } else {
            // It is a hand that can be skipped
            int p1CardSize = pMatch.getMatchPlayers().get(pMatch.getMatchLastGoProgress().second.getResponsePlayerID()).size();

            // If the previous hand is a five card hand
            if (pMatch.getMatchLastGoProgress().second.getResponseHand().getHandType().getCount() == 5 && possibleHand.get(5).size() > 0) {
                // Answers a five-card play. Candidates are drawn from isolatedHand, falling back
                // to all five-card hands, and the first one that outweighs the last play wins.
                Collections.sort(possibleHand.get(5), new Hand.CompareWeight());

                if (isolatedHand.size() == 0) {
                    isolatedHand = possibleHand.get(5);
                }
                for (Hand handToCheck : isolatedHand) {
                    if (handToCheck.getHandWeight() > pMatch.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                        // A full house or four of a kind with a listed card code is played only if
                        // one of these holds: the last player is under 4 cards, the bot has 5 or
                        // 6, an opponent is under 5 while the bot holds over 9, or an opponent is
                        // under 8 while the bot holds 17.
                        if (handToCheck.getHandType() == Hand.Type.FULLHOUSE || handToCheck.getHandType() == Hand.Type.FOUROFAKIND) {
                            // No 2
                            if (!handToCheck.getHandCards().contains(new Card(21)) && !handToCheck.getHandCards().contains(new Card(22)) && !handToCheck.getHandCards().contains(new Card(141)) && !handToCheck.getHandCards().contains(new Card(142))) {
                                // Select this hand
                                selectedHand = handToCheck;
                            } else {
                                // Have this hand
                                if (p1CardSize < 4 || (currentPlayerCardSize == 5 || currentPlayerCardSize == 6) || (minCardSize < 5 && currentPlayerCardSize > 9) || (minCardSize < 8 && currentPlayerCardSize == 17)) {
                                    // The hand contains a 2: only play it when the previous player is close to finishing or there is little else to do
                                    selectedHand = handToCheck;
                                }
                            }
                        } else {
                            selectedHand = handToCheck;
                        }
                    }
                    // Stops at the first accepted hand, so the weakest acceptable beating hand in
                    // list order is the one played.
                    if (selectedHand != null) {
                        break;
                    }
                }
            } else if (pMatch.getMatchLastGoProgress().second.getResponseHand().getHandType().getCount() == 3 && possibleHand.get(3).size() > 0) {
                // Triples are sorted weakest first, so the loop tries the cheapest beating triple
                // before stronger ones.
                Collections.sort(possibleHand.get(3), new Hand.CompareWeight());

                for (Hand handToCheck : possibleHand.get(3)) {
                    if (handToCheck.getHandWeight() > pMatch.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                        // These urgency cases play any beating triple: the last player has one
                        // card, opponents are low while the bot holds many cards, or the bot can
                        // finish with 3 or 4 cards.
                        if (p1CardSize == 1 || (minCardSize < 7 && currentPlayerCardSize > 9) || (minCardSize < 8 && currentPlayerCardSize == 17) || currentPlayerCardSize == 3 || currentPlayerCardSize == 4) {
                            // Take the first hand that beats the previous one without holding anything back
                            selectedHand = handToCheck;
                        } else {
                            // A triple that takes any card from an isolated five-card hand is
                            // refused, keeping that five-card hand whole.
                            boolean notAffected = true;
                            for (Hand isolated : isolatedHand) {
                                for (Card card : handToCheck.getHandCards()) {
                                    if (isolated.getHandCards().contains(card)) {
                                        notAffected = false;
                                        break;
                                    }
                                }
                                if (!notAffected) {
                                    break;
                                }
                            }

                            if (notAffected) {
                                // A triple with a listed card code is played only when exactly 4
                                // cards remain, leaving a single afterwards.
                                if (handToCheck.getHandCards().contains(new Card(21)) || handToCheck.getHandCards().contains(new Card(22)) || handToCheck.getHandCards().contains(new Card(141)) || handToCheck.getHandCards().contains(new Card(142))) {
                                    // Special: The hand contains 2, then only have the hand when it has to be played
                                    if (currentPlayerCardSize == 4) {
                                        selectedHand = handToCheck;
                                    }
                                } else {
                                    // Not special (do not contain 2)
                                    selectedHand = handToCheck;
                                }
                            }
                        }
                    }

                    if (selectedHand != null) {
                        break;
                    }
                }
            } else if (pMatch.getMatchLastGoProgress().second.getResponseHand().getHandType().getCount() == 2 && possibleHand.get(2).size() > 0) {
                // The pair branch follows the triple logic. The urgency test also fires when the
                // last player has 2 cards, or when the bot has exactly 2 and can finish.
                Collections.sort(possibleHand.get(2), new Hand.CompareWeight());

                for (Hand handToCheck : possibleHand.get(2)) {
                    if (handToCheck.getHandWeight() > pMatch.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                        if (p1CardSize == 1 || p1CardSize == 2 || (minCardSize < 7 && currentPlayerCardSize > 9) || (minCardSize < 8 && currentPlayerCardSize == 17) || currentPlayerCardSize == 2) {
                            // Take the first pair that beats the previous one without holding anything back
                            selectedHand = handToCheck;
                        } else {
                            boolean notAffected = true;
                            for (Hand isolated : isolatedHand) {
                                for (Card card : handToCheck.getHandCards()) {
                                    if (isolated.getHandCards().contains(card)) {
                                        notAffected = false;
                                        break;
                                    }
                                }
                                if (!notAffected) {
                                    break;
                                }
                            }

                            if (notAffected) {
                                // Six codes are checked here, and such a pair is played only when
                                // the bot holds exactly 3 cards.
                                if (handToCheck.getHandCards().contains(new Card(21)) || handToCheck.getHandCards().contains(new Card(22)) || handToCheck.getHandCards().contains(new Card(23)) || handToCheck.getHandCards().contains(new Card(141)) || handToCheck.getHandCards().contains(new Card(142)) || handToCheck.getHandCards().contains(new Card(143))) {
                                    // Special: The hand contains 2, then only have the hand when it has to be played
                                    if (currentPlayerCardSize == 3) {
                                        selectedHand = handToCheck;
                                    }
                                } else {
                                    // Not special (do not contain 2)
                                    selectedHand = handToCheck;
                                }
                            }
                        }
                    }

                    if (selectedHand != null) {
                        break;
                    }
                }
            } else if (pMatch.getMatchLastGoProgress().second.getResponseHand().getHandType().getCount() == 1) {
                // Currently play 1 single card
                List<Card> myCard = pMatch.getMatchPlayers().get(pPlayerUUID).getCardList();
                // The bot's cards are sorted ascending, so the loop below offers the lowest
                // beating single first.
                Collections.sort(myCard, new Card.CompareWeight());

                // If only one card is left and it beats the card just played
                if (myCard.size() == 1 && myCard.get(0).getCardWeight() > pMatch.getMatchLastGoProgress().second.getResponseHand().getHandCards().get(0).getCardWeight()) {
                    selectedHand = new Hand(Collections.singletonList(myCard.get(0)));
                } else {
                    // When the next seat does not hold one card, each card is tried from lowest
                    // up. The first card that beats the last play and passes the keep rules is
                    // played.
                    if (n1CardSize != 1) {
                        for (Card c : myCard) {
                            Hand h = new Hand(Collections.singletonList(c));
                            if (h.getHandWeight() > pMatch.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                                // Urgency skips every keep rule, as in the triple and pair
                                // branches, but with a threshold under 5 cards rather than 7.
                                if (p1CardSize == 1 || (minCardSize < 5 && currentPlayerCardSize > 9) || (minCardSize < 8 && currentPlayerCardSize == 17)) {
                                    // Take the first single card that beats the previous one without holding anything back
                                    selectedHand = h;
                                } else {
                                    boolean notAffected = true;
                                    for (Hand isolated : isolatedHand) {
                                        // Any isolated full house or four of a kind holding a
                                        // listed card code blocks every single, not only its own
                                        // cards. So in that state the bot passes on singles unless
                                        // urgency applies.
                                        if (isolated.getHandType() == Hand.Type.FULLHOUSE || isolated.getHandType() == Hand.Type.FOUROFAKIND) {
                                            if (isolated.getHandCards().contains(new Card(21)) || isolated.getHandCards().contains(new Card(22)) || isolated.getHandCards().contains(new Card(141)) || isolated.getHandCards().contains(new Card(142))) {
                                                // Keep the five card hand that holds a 2
                                                notAffected = false;
                                                break;
                                            }
                                        } else if (isolated.getHandCards().contains(c)) {
                                            // The card belongs to an isolated five card hand
                                            notAffected = false;
                                            break;
                                        }
                                    }
                                    if (notAffected) {
                                        // The card belongs to a pair
                                        for (Hand pair : possibleHand.get(2)) {
                                            if (pair.getHandCards().contains(c)) {
                                                notAffected = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (notAffected) {
                                        selectedHand = h;
                                    }
                                }
                            }
                            if (selectedHand != null) {
                                break;
                            }
                        }
                    } else {
                        // The next seat holds one card, so only the bot's largest card is offered.
                        // If that card is weaker than the last play, the bot passes.
                        selectedHand = new Hand(Collections.singletonList(myCard.get(currentPlayerCardSize - 1)));
                        if (selectedHand.getHandWeight() < pMatch.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                            // If we don't have this single card to pick up, then return a null object
                            selectedHand = null;
                        }
                    }
                }
            }
        }
        // Null means the bot passes. When leading, the fallback single is always set, so null
        // appears only in the branch that can be skipped.
        return selectedHand;
    }
}
