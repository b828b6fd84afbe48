/*
 * Chooses this bot's play for one turn from the match state. It first gathers hand sizes and the
 * top card weight across all players, then asks Evaluator for the five-, three- and two-card
 * combinations it can form from its own cards. When it must play (allowPass false), scores pick
 * which combination size to try first, and a single card fills any gap. When it may pass, it tries
 * to beat the last played hand with the same card count. Both paths hold back combinations
 * containing the cards built from ids 21, 22, 141 and 142 (plus 23 and 143 for pairs) unless hand
 * sizes make the play urgent.
 */
package fun.logic.game.bigtwo.logic.bot;

import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.CardDeck;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Match;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Has no fields, so each decision is computed only from the Match passed to decideHand.
 */
public class RobotBasicPreserve2 extends Robot {

    public RobotBasicPreserve2() {/* Constructor */}

    /**
     * me is this bot's key in match.getMatchPlayers(). The map from Evaluator must hold lists
     * under keys 5, 3 and 2, because each is read with size() without a null check.
     */
    @Override
    public Hand decideHand(Match match, String me, boolean allowPass) {

        ////////////////////////////////////////////////////////////////////////////////
        //                          Extract Information                               //
        ////////////////////////////////////////////////////////////////////////////////

        /* Drop Conditional */
        int cond1 = 0;
        // Starting scores per combination size, with cond1 for singles. When the bot must play,
        // the largest score after the adjustments below decides which size is tried first.
        int cond2 = 50;
        int cond3 = 55;
        int cond5 = 150;

        /* Basic Condition */
        int myCardSize = match.getMatchPlayers().get(me).size();
        int nextPlayerCardSize = 0;
        // 20 is only a starting bound that any smaller deck size replaces. maxCard starts at 0 and
        // rises to the heaviest weight found.
        int minCardSize = 20;
        int maxCard = 0;
        List<String> allPlayers = new ArrayList<>(match.getMatchPlayers().keySet());
        // When the entry is this bot, the next player's deck stands in for it, so the bot's own
        // count never enters minCardSize. The next player is the following key in list order,
        // wrapping to index 0 after the last entry. maxCard scans every deck, the bot's own
        // included.
        for (int i = 0; i < allPlayers.size(); i += 1) {
            CardDeck cardDeck = match.getMatchPlayers().get(allPlayers.get(i));
            if (allPlayers.get(i).equals(me)) {
                CardDeck deck;
                if (i + 1 < allPlayers.size()) {
                    deck = match.getMatchPlayers().get(allPlayers.get(i + 1));
                } else {
                    deck = match.getMatchPlayers().get(allPlayers.get(0));
                }
                nextPlayerCardSize = deck.size();
                if (minCardSize > deck.size())
                    minCardSize = deck.size();
            } else {
                if (minCardSize > cardDeck.size())
                    minCardSize = cardDeck.size();
            }
            for (Card card : cardDeck.getCardList()) {
                maxCard = Math.max(card.getCardWeight(), maxCard);
            }
        }

        /* Get Possible Hands */
        HashMap<Integer, List<Hand>> possibleHand = Evaluator.getPossibleHand(match.getMatchPlayers().get(me).getCardList());

        ////////////////////////////////////////////////////////////////////////////////
        //                          Locate Best Option                                //
        ////////////////////////////////////////////////////////////////////////////////

        /* Where the decision really get done */
        Hand hand = null;

        // Must-play path: hand is filled in by the first step that accepts a combination, and
        // later steps mostly run only while it is still null.
        if (!allowPass) {
            /* Dropping Setting 0 - Bomb lock */
            if (minCardSize == 2) {
                // With an opponent on two cards, singles rise to 60 and triples to 115, still
                // below the 150 of five-card hands.
                cond1 += 60;
                cond3 += 60;
            }

            /* Dropping Setting 0 - Last Chance */
            if (minCardSize == 5) {
                // With an opponent on five cards, pairs (250) and triples (255) outrank five-card
                // hands (150), so five-card hands are not tried first.
                cond1 += 200;
                cond2 += 200;
                cond3 += 200;
            }

            /* Dropping Setting 2.0 Refined - Remove empty possibility */
            if (possibleHand.get(5).size() == 0) cond5 = 0;
            // Zeroing an empty size keeps it from winning the maximum. For example, an opponent on
            // five cards and no triples leaves pairs at 250 as the top score.
            if (possibleHand.get(3).size() == 0) cond3 = 0;
            if (possibleHand.get(2).size() == 0) cond2 = 0;

            /* Dropping Setting 3.0 Refined - Hand priority */
            if (Collections.max(Arrays.asList(cond1, cond2, cond3, cond5)) == cond5 && possibleHand.get(5).size() > 0) {
                // Only the first hand under Hand.CompareWeight order is considered. With five or
                // six cards left it is played outright. With more cards, a full house or four of a
                // kind is played only if it holds none of the listed cards.
                Collections.sort(possibleHand.get(5), new Hand.CompareWeight());
                Hand hand5 = possibleHand.get(5).get(0);
                if (myCardSize == 6 || myCardSize == 5) {
                    hand = hand5;
                } else if (myCardSize > 6 && (hand5.getHandType() == Hand.Type.FULLHOUSE || hand5.getHandType() == Hand.Type.FOUROFAKIND)) {
                    if (!hand5.getHandCards().contains(new Card(21)) &&
                            !hand5.getHandCards().contains(new Card(22)) &&
                            !hand5.getHandCards().contains(new Card(141)) &&
                            !hand5.getHandCards().contains(new Card(142))) {
                        hand = hand5;
                    }
                } else {
                    // Other five-card types with more than six cards left take the hand without
                    // the card check.
                    hand = hand5;
                }
            }

            /* Dropping Setting 3.1 Refined - Hand priority - Triple */
            if ((hand == null || Collections.max(Arrays.asList(cond1, cond2, cond3, cond5)) == cond3) && possibleHand.get(3).size() > 0) {
                // This step runs whenever nothing was chosen yet, even if pairs hold the top
                // score. So a rejected five-card hand falls through to the first triple.
                Collections.sort(possibleHand.get(3), new Hand.CompareWeight());
                Hand hand5 = possibleHand.get(3).get(0);
                // With three or four cards left the triple is played. Otherwise it is skipped when
                // it holds a listed card.
                if (myCardSize == 4 || myCardSize == 3) {
                    hand = hand5;
                } else {
                    if (!hand5.getHandCards().contains(new Card(21)) &&
                            !hand5.getHandCards().contains(new Card(22)) &&
                            !hand5.getHandCards().contains(new Card(141)) &&
                            !hand5.getHandCards().contains(new Card(142))) {
                        hand = hand5;
                    }
                }
            }

            /* Dropping Setting 3 Refined - Hand priority */
            if (hand == null && Collections.max(Arrays.asList(cond1, cond2, cond3, cond5)) == cond2 && possibleHand.get(2).size() > 0) {
                // Pairs are tried only when their score is the top one. Under the default scores,
                // a rejected five-card hand and a rejected triple therefore skip straight to a
                // single.
                Collections.sort(possibleHand.get(2), new Hand.CompareWeight());
                Hand hand5 = possibleHand.get(2).get(0);
                if (myCardSize == 3 || myCardSize == 2) {
                    hand = hand5;
                } else {
                    if (!hand5.getHandCards().contains(new Card(21)) &&
                            !hand5.getHandCards().contains(new Card(22)) &&
                            !hand5.getHandCards().contains(new Card(23)) &&
                            !hand5.getHandCards().contains(new Card(141)) &&
                            !hand5.getHandCards().contains(new Card(142)) &&
                            !hand5.getHandCards().contains(new Card(143))) {
                        hand = hand5;
                    }
                }
            }

            /* Only Last Resort, Does not care card count */
            if (hand == null) {
                // Sorts the bot's own card list in place with Card.CompareWeight, then picks a
                // card by index.
                List<Card> mycard = match.getMatchPlayers().get(me).getCardList();
                Collections.sort(mycard, new Card.CompareWeight());
                if (nextPlayerCardSize == 1) {
                    // The next player has one card left, so the card at the end of the sorted list
                    // is led.
                    hand = new Hand(Arrays.asList(mycard.get(myCardSize - 1)));
                } else {
                    if (myCardSize == 2) {
                        // With two cards, if the second sorted card equals the heaviest weight
                        // seen in any deck, it is led. For example, weights 3 and 50 with maxCard
                        // 50 lead 50; with maxCard 60 they lead 3.
                        if (maxCard == mycard.get(1).getCardWeight()) {
                            hand = new Hand(Arrays.asList(mycard.get(1)));
                        } else {
                            hand = new Hand(Arrays.asList(mycard.get(0)));
                        }
                    }
                    else if (myCardSize == 3) {
                        // With three cards, if the third card holds the top weight, the middle
                        // card is led. For example, weights 3, 9 and 50 with maxCard 50 lead 9.
                        if (maxCard == mycard.get(2).getCardWeight()) {
                            hand = new Hand(Arrays.asList(mycard.get(1)));
                        } else {
                            hand = new Hand(Arrays.asList(mycard.get(0)));
                        }
                    } else {
                        // Any other count, including a single card, leads index 0.
                        hand = new Hand(Arrays.asList(mycard.get(0)));
                    }
                }
            }

        } else {

            // Deck size of the player who made the last recorded response. Several urgency checks
            // below play freely when it is down to one card.
            int previousPlayerCardSize = match.getMatchPlayers().get(match.getMatchLastGoProgress().second.getResponsePlayerID()).size();

            /*  Starter #1 Arrange */
            if (match.getMatchLastGoProgress().second.getResponseHand().getHandType().getCount() == 5 &&
                    possibleHand.get(5).size() > 0) {

                // Each response branch runs only when the last hand's card count matches. For
                // counts 5, 3 and 2 the bot must also hold such combinations; otherwise hand stays
                // null.
                Collections.sort(possibleHand.get(5), new Hand.CompareWeight());

                // Hands are scanned in CompareWeight order, and the first one that is heavier and
                // passes the checks is taken. A heavier hand that fails the checks lets the scan
                // continue.
                for (Hand hand5 : possibleHand.get(5)) {

                    if (hand5.getHandWeight() > match.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {

                        if (hand5.getHandType() == Hand.Type.FULLHOUSE || hand5.getHandType() == Hand.Type.FOUROFAKIND) {

                            if (!hand5.getHandCards().contains(new Card(21)) &&
                                    !hand5.getHandCards().contains(new Card(22)) &&
                                    !hand5.getHandCards().contains(new Card(141)) &&
                                    !hand5.getHandCards().contains(new Card(142))) {
                                hand = hand5;
                            } else if (previousPlayerCardSize == 1) {
                                hand = hand5;
                            } else {
                                if (myCardSize == 5 || myCardSize == 6) {
                                    hand = hand5;
                                }
                            }
                        } else {
                            hand = hand5;
                        }
                    }

                    if (hand != null) break;
                }
            }

            /* Starter #2 Arrange - Triple */
            else if (match.getMatchLastGoProgress().second.getResponseHand().getHandType().getCount() == 3 &&
                    possibleHand.get(3).size() > 0) {

                Collections.sort(possibleHand.get(3), new Hand.CompareWeight());

                for (Hand hand3 : possibleHand.get(3)) {
                    if (hand3.getHandWeight() > match.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                        // Urgent cases play the first heavier triple outright. They are: the last
                        // player on one card, an opponent under five cards while the bot holds ten
                        // or more, an opponent under six while it holds 13, or three or four cards
                        // left.
                        if (previousPlayerCardSize == 1 || (minCardSize < 5 && myCardSize > 9)
                                || (minCardSize < 6 && myCardSize == 13) || myCardSize == 3 || myCardSize == 4) {
                            hand = hand3;
                        }
                        else {
                            // notaffected is recomputed for each triple. It turns false when any
                            // of the triple's cards appears in any possible five-card hand, so a
                            // triple that would break a five-card combination is held back.
                            boolean notaffected = true;
                            for (Hand hand5 : possibleHand.get(5)) {
                                for (Card card : hand3.getHandCards()) {
                                    if (hand5.getHandCards().contains(card)) {
                                        notaffected = false;
                                        break;
                                    }
                                }
                                if (!notaffected) break;
                            }
                            if (notaffected && !hand3.getHandCards().contains(new Card(21)) &&
                                    !hand3.getHandCards().contains(new Card(22)) &&
                                    !hand3.getHandCards().contains(new Card(141)) &&
                                    !hand3.getHandCards().contains(new Card(142))) {
                                hand = hand3;
                            }
                        }
                    }
                    if (hand != null) break;
                }

            }

            /* Starter #3 Arrange - Pairs */
            else if (match.getMatchLastGoProgress().second.getResponseHand().getHandType().getCount() == 2 &&
                    possibleHand.get(2).size() > 0) {

                Collections.sort(possibleHand.get(2), new Hand.CompareWeight());
                for (Hand hand2 : possibleHand.get(2)) {
                    if (hand2.getHandWeight() > match.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                        // Pairs use wider urgency checks than triples: the last player on one or
                        // two cards, an opponent under six while holding ten or more, an opponent
                        // under eight while holding 13, or exactly two cards left.
                        if (previousPlayerCardSize == 1 || previousPlayerCardSize == 2
                                || (minCardSize < 6 && myCardSize > 9)
                                || (minCardSize < 8 && myCardSize == 13) || myCardSize == 2) {
                            hand = hand2;
                        } else {
                            // Uses the same five-card overlap check as triples; an overlapping
                            // pair is never played in this branch.
                            boolean notaffected = true;
                            for (Hand hand5 : possibleHand.get(5)) {
                                for (Card card : hand2.getHandCards()) {
                                    if (hand5.getHandCards().contains(card)) {
                                        notaffected = false;
                                        break;
                                    }
                                }
                                if (!notaffected) break;
                            }
                            if (notaffected) {
                                if (!hand2.getHandCards().contains(new Card(21)) &&
                                        !hand2.getHandCards().contains(new Card(22)) &&
                                        !hand2.getHandCards().contains(new Card(23)) &&
                                        !hand2.getHandCards().contains(new Card(141)) &&
                                        !hand2.getHandCards().contains(new Card(142)) &&
                                        !hand2.getHandCards().contains(new Card(143))) {
                                    hand = hand2;
                                } else if (myCardSize == 3) {
                                    hand = hand2;
                                }
                            }
                        }

                    }
                    if (hand != null) break;
                }
            }

            /* Starter #4 Arrange - Single */
            else if (match.getMatchLastGoProgress().second.getResponseHand().getHandType().getCount() == 1) {

                List<Card> mycard = match.getMatchPlayers().get(me).getCardList();
                // Sorts the bot's own cards in place so the scan below meets them in CompareWeight
                // order.
                Collections.sort(mycard, new Card.CompareWeight());

                // A last remaining card is played if its weight beats that of the first card in
                // the last hand.
                if (mycard.size() == 1 && mycard.get(0).getCardWeight() > match.getMatchLastGoProgress().second.getResponseHand().getHandCards().get(0).getCardWeight()) {
                    hand = new Hand(Arrays.asList(mycard.get(0)));
                } else if (nextPlayerCardSize == 1) {
                    // The next player has one card left, so the last sorted card is tried. The bot
                    // passes with null when its weight is below the last hand's.
                    hand = new Hand(Arrays.asList(mycard.get(myCardSize - 1)));
                    if (hand.getHandWeight() < match.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                        hand = null;
                    }
                } else {
                    // Otherwise the first card in sorted order that outweighs the last hand is
                    // considered.
                    for (Card card : mycard) {
                        Hand hand1 = new Hand(Arrays.asList(card));
                        if (hand1.getHandWeight() > match.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                            // Urgency for singles: the last player on one card, an opponent under
                            // five while the bot holds ten or more, or an opponent under seven
                            // while it holds 13.
                            if (previousPlayerCardSize == 1 || (minCardSize < 5 && myCardSize > 9)
                                    || (minCardSize < 7 && myCardSize == 13)) {
                                hand = hand1;
                            }
                            else {
                                boolean notaffected = true;
                                for (Hand hand5 : possibleHand.get(5)) {
                                    // Unlike triples and pairs, any possible full house or four of
                                    // a kind that holds a listed card blocks every single,
                                    // whichever card it is. Other five-card hands block only when
                                    // they contain this card.
                                    if (hand5.getHandType() == Hand.Type.FULLHOUSE || hand5.getHandType() == Hand.Type.FOUROFAKIND) {
                                        if (hand5.getHandCards().contains(new Card(21)) ||
                                                hand5.getHandCards().contains(new Card(22)) ||
                                                hand5.getHandCards().contains(new Card(141)) ||
                                                hand5.getHandCards().contains(new Card(142))) {
                                            notaffected = false;
                                            break;
                                        }
                                    } else {
                                        if (hand5.getHandCards().contains(card)) {
                                            notaffected = false;
                                            break;
                                        }
                                    }
                                }
                                if (notaffected) {
                                    // A card that belongs to any possible pair is also held back.
                                    for (Hand hand5 : possibleHand.get(2)) {
                                        if (hand5.getHandCards().contains(card)) {
                                            notaffected = false;
                                            break;
                                        }
                                    }
                                }
                                if (notaffected) {
                                    hand = hand1;
                                }
                            }
                        }
                        if (hand != null) break;
                    }
                }
            }
        }

        // null means no hand was chosen. On the must-play path, the single-card step sets a hand
        // whenever the bot holds cards.
        return hand;
    }
}
