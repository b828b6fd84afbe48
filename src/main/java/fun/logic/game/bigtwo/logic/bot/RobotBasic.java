/*
 * Chooses a Big Two move for a bot. It first measures how many cards the other players hold, then
 * asks Evaluator for every hand the bot could form, grouped by card count. When leading, it weighs
 * single, pair, three-card and five-card plays with fixed priorities that shift when an opponent
 * is close to going out. When following, it takes the weakest same-sized hand that beats the last
 * play, and may hold back cards that belong to a five-card hand or a pair; a null result means no
 * hand was chosen.
 */
package fun.logic.game.bigtwo.logic.bot;

import fun.logic.common.log.Mon;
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
import java.util.List;

public class RobotBasic extends Robot {

    @Override
    public Hand decideHand(Match match, String fanID, boolean canPass) {
        // The token from startTimer is handed to stopTimer just before the return, so the whole
        // decision is timed.
        String t = Mon.startTimer(RobotBasic.class, "decideHand");
        Hand hand = null;
        int mycardsize = match.getMatchPlayers().get(fanID).size();
        int playernextcardsize = 0;
        // min is capped at 20 and ends as the smallest card count among the other players;
        // playernextcardsize is the count of the player after fanID in key-set iteration order,
        // wrapping to the first key when fanID is last.
        int min = 20;
        List<String> players = new ArrayList<String>(match.getMatchPlayers().keySet());
        for (int j = 0; j < players.size(); j++) {
            CardDeck pcard = match.getMatchPlayers().get(players.get(j));
            // On the bot's own entry the next player's count is used instead of its own, so the
            // bot never lowers min.
            if (players.get(j).equals(fanID)) {
                CardDeck nextcards;
                if (j + 1 < players.size()) {
                    nextcards=match.getMatchPlayers().get(players.get(j + 1));
                } else {
                    nextcards=match.getMatchPlayers().get(players.get(0));
                }
                playernextcardsize = nextcards.size();
                if (min > nextcards.size()) min = nextcards.size();
            } else {
                if (min > pcard.size()) min = pcard.size();
            }
        }
        HashMap< Integer, List<Hand>> h = Evaluator.getPossibleHand(match.getMatchPlayers().get(fanID).getCardList());
        if (!canPass) {
            // Leading the round: pick the hand size with the highest priority
            int single = 0;
            // By default a five-card hand (150) outranks three-card (55), pair (50) and single
            // (0). If the fewest cards any opponent holds is 2, single and threes rise to 60 and
            // 115, still below 150; if it is 5, single, pair and threes become 200, 250 and 255,
            // so a three-card hand wins over the five-card one.
            int pair = 50;
            int threes = 55;
            int is = 150;
            if (min == 2) {
                single += 60;
                threes += 60;
            }
            if (min == 5) {
                single += 200;
                pair += 200;
                threes += 200;
            }
            // A size with no candidate drops to 0; if no 5-, 3- or 2-card hand exists, every
            // priority is 0, each size test below fails on its empty list, and the code falls
            // through to a single card.
            if (h.get(5).size() == 0) is = 0;
            if (h.get(3).size() == 0) threes = 0;
            if (h.get(2).size() == 0) pair = 0;
            // Ties go to the larger hand, because five-card is tested first, then three, then
            // pair; the chosen group is sorted with Hand.CompareWeight and its first element is
            // played.
            if (Collections.max(Arrays.asList(single, pair, threes, is)) == is && h.get(5).size() > 0) {
                Collections.sort(h.get(5), new Hand.CompareWeight());
                hand = h.get(5).get(0);
            } else {
                if (Collections.max(Arrays.asList(single, pair, threes, is)) == threes && h.get(3).size() > 0) {
                    Collections.sort(h.get(3), new Hand.CompareWeight());
                    hand = h.get(3).get(0);
                } else {
                    if (Collections.max(Arrays.asList(single, pair, threes, is)) == pair && h.get(2).size() > 0) {
                        Collections.sort(h.get(2), new Hand.CompareWeight());
                        hand = h.get(2).get(0);
                    } else {
                        List<Card> mycard = match.getMatchPlayers().get(fanID).getCardList();
                        Collections.sort(mycard, new Card.CompareWeight());
                        // Sorting reorders the list returned by getCardList in place; with the
                        // next player on one card the bot leads the last card of that order,
                        // otherwise the first.
                        if (playernextcardsize == 1) {
                            hand = new Hand(Arrays.asList(mycard.get(mycardsize - 1)));
                        } else {
                            hand = new Hand(Arrays.asList(mycard.get(0)));
                        }
                    }
                }
            }
        } else {
            // Following: beat the last played hand with the same number of cards
            ResponsePlayGo lastGo = (ResponsePlayGo) match.getMatchLastGoProgress().second;
            // The last play is the second element of the match's last-go progress; prevcardsize is
            // how many cards its player now holds, and lastcount picks which group must answer it,
            // a candidate needing strictly greater weight.
            int prevcardsize = match.getMatchPlayers().get(lastGo.getResponsePlayerID()).size();
            int lastcount = lastGo.getResponseHand().getHandType().getCount();
            if (lastcount == 5 && h.get(5).size() > 0) {
                Collections.sort(h.get(5), new Hand.CompareWeight());
                for (Hand hand5 : h.get(5)) {
                    if (hand5.getHandWeight() > lastGo.getResponseHand().getHandWeight()) {
                        hand = hand5;
                        break;
                    }
                }
            } else if (lastcount == 3 && h.get(3).size() > 0) {
                Collections.sort(h.get(3), new Hand.CompareWeight());
                for (Hand hand3 : h.get(3)) {
                    if (hand3.getHandWeight() > lastGo.getResponseHand().getHandWeight()) {
                        // Cards of five-card hands are protected only while the last player holds
                        // more than 2 cards and the counts allow it: with 13 cards in hand and the
                        // smallest opponent at 7, (7 >= 6 || 13 <= 9) holds but (7 >= 8 || 13 !=
                        // 13) fails, so any beating hand is played; at 10 both hold, and an
                        // overlapping candidate is skipped for the next.
                        if (prevcardsize != 1 && prevcardsize != 2
                                && (min >= 6 || mycardsize <= 9) && (min >= 8 || mycardsize != 13)) {
                            // Avoid breaking up a five-card hand
                            boolean notaffected = true;
                            for (Hand hand5 : h.get(5)) {
                                for (Card card : hand3.getHandCards()) {
                                    if (hand5.getHandCards().contains(card)) {
                                        notaffected = false;
                                        break;
                                    }
                                }
                                if (!notaffected) break;
                            }
                            if (notaffected) hand = hand3;
                        } else {
                            hand = hand3;
                        }
                    }
                    if (hand != null) break;
                }
            } else if (lastcount == 2 && h.get(2).size() > 0) {
                Collections.sort(h.get(2), new Hand.CompareWeight());
                for (Hand hand2 : h.get(2)) {
                    if (hand2.getHandWeight() > lastGo.getResponseHand().getHandWeight()) {
                        if (prevcardsize != 1 && prevcardsize != 2
                                && (min >= 6 || mycardsize <= 9) && (min >= 8 || mycardsize != 13)) {
                            // Avoid breaking up a five-card hand
                            boolean notaffected = true;
                            for (Hand hand5 : h.get(5)) {
                                for (Card card : hand2.getHandCards()) {
                                    if (hand5.getHandCards().contains(card)) {
                                        notaffected = false;
                                        break;
                                    }
                                }
                                if (!notaffected) break;
                            }
                            if (notaffected) hand = hand2;
                        } else {
                            hand = hand2;
                        }
                    }
                    if (hand != null) break;
                }
            } else if (lastcount == 1) {
                List<Card> mycard = match.getMatchPlayers().get(fanID).getCardList();
                Collections.sort(mycard, new Card.CompareWeight());
                if (playernextcardsize != 1) {
                    for (Card card : mycard) {
                        Hand hand1 = new Hand(Arrays.asList(card));
                        if (hand1.getHandWeight() > lastGo.getResponseHand().getHandWeight()) {
                            // For singles, only a last player holding 1 card lifts the protection,
                            // and a card is held back if it belongs to any five-card hand or any
                            // pair.
                            if (prevcardsize != 1 && (min >= 6 || mycardsize <= 9)
                                    && (min >= 8 || mycardsize != 13)) {
                                // Avoid breaking up a five-card hand or a pair
                                boolean notaffected = true;
                                for (Hand hand5 : h.get(5)) {
                                    if (hand5.getHandCards().contains(card)) {
                                        notaffected = false;
                                        break;
                                    }
                                }
                                if (notaffected) {
                                    for (Hand hand2 : h.get(2)) {
                                        if (hand2.getHandCards().contains(card)) {
                                            notaffected = false;
                                            break;
                                        }
                                    }
                                }
                                if (notaffected) hand = hand1;
                            } else {
                                hand = hand1;
                            }
                        }
                        if (hand != null) break;
                    }
                } else {
                    // Next player has one card left: play the highest single
                    hand = new Hand(Arrays.asList(mycard.get(mycardsize - 1)));
                    if (hand.getHandWeight() < lastGo.getResponseHand().getHandWeight()) {
                        hand = null;
                    }
                }
            }
        }
        Mon.stopTimer(t);
        // hand is null when no candidate qualified, including a last play whose card count is not
        // 1, 2, 3 or 5.
        return hand;
    }
}
