/*
 * Maps card sets to game values through one shared Evaluator, which static code reaches via
 * getInstance once initialize has stored it. The lookup table mCombination is keyed by the decimal
 * text of the summed card bits of a set, and validate turns a set into that key. getPossibleHand
 * splits a player's cards into 2, 3 and 5 card subsets, keeps those the table rates above zero,
 * and adds every card as a single. The static get*Value methods score pairs, triples and five-card
 * hands straight from rank, suit and weight, with a base per hand type.
 */
package fun.logic.game.bigtwo.logic;

import fun.logic.common.data.Model;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.common.util.math.Combination;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.Hand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Evaluator extends Model {

    private static final Logger logger = LoggerFactory.getLogger(Evaluator.class);

    /**
     * Shared instance; it stays null until initialize runs, so getInstance and getPossibleHand
     * need initialize called first.
     */
    private static Evaluator mEvaluator = null;

    // ***** fields *****
    public HashMap<String, Integer> mCombination = null;
    public int mVersion = 1;

     /**
      * Only the first call stores its argument; later calls are ignored, even with a different
      * table.
      */
     public static void initialize(Evaluator eval)
    {
        if(mEvaluator == null) {
            mEvaluator = eval;
            // Reads mCombination.size(), so the passed Evaluator must already hold a loaded table.
            logger.info("Evaluator initialized with " + mEvaluator.mCombination.size() + " combination");
        }
    }

    public static boolean initialized() {
        return (mEvaluator != null);
    }

    public static Evaluator getInstance() {
        return mEvaluator;
    }

    public int validate(long id) {
        // Returns the stored score for the key, or -1 when the key is absent, for example when the
        // bits of an unlisted set are looked up.
        return (mCombination.containsKey("" + id)) ? (mCombination.get(""+id)).intValue() : -1;
    }

    // Single card: its weight; several cards: the value of their combined card bits, or -1 if invalid
    public int validate(List<Card> cards) {
        long id = 0;
        if (cards == null || cards.size() == 0)
            return -1;
        if (cards.size() == 1) {
            return cards.get(0).getCardWeight();
        } else
        {
            for (Card card : cards)
                id += card.getCardBit();
            return validate(id);
        }
    }

    /**
     * Returns lists under keys 1, 2, 3 and 5; a size with more cards than given still gets an
     * empty list.
     */
    public static HashMap<Integer, List<Hand>> getPossibleHand(List<Card> cards) {
        final int[] numberOfCards = new int[] {2, 3, 5};
        HashMap<Integer, List<Hand>> possibleHand = new HashMap<>();
        for(int cardCount : numberOfCards) {
            possibleHand.put(cardCount, new ArrayList<Hand>());
            // Each index array from Combination picks cards by position, and their bits are summed
            // into the same key form that validate uses.
            if(cards.size() >= cardCount) {
                Combination combination = new Combination(cards.size(), cardCount);
                while(combination.hasMore()) {
                    int[] id = combination.getNext();
                    long combinationID = 0;
                    List<Card> cardsList = new ArrayList<>();
                    for(int i : id) {
                        combinationID+=cards.get(i).getCardBit();
                        cardsList.add(cards.get(i));
                    }

                    int combinationValue = getInstance().validate(combinationID);

                    // Requires a score above zero, so both absent keys (-1) and table entries of 0
                    // are dropped.
                    if(combinationValue > 0) {
                        possibleHand.get(cardCount).add(new Hand(combinationValue, cardsList));
                    }
                }
            }
        }

        // Singles are added without a table lookup, one Hand per card, in input order.
        List<Hand> single = new ArrayList<>();
        for(Card card : cards) {
            single.add(new Hand(Collections.singletonList(card)));
        }
        possibleHand.put(1, single);

        return possibleHand;
    }

    @Deprecated
    public static int getPairValue(List<Card> cards) {
        int value = -1;
        if (cards.size() == 2 && cards.get(0).getCardRank() == cards.get(1).getCardRank()) {
            int max = Math.max(cards.get(0).getCardWeight(), cards.get(1).getCardWeight());

            // Adds 1000 to the higher weight, so weights 20 and 23 give 1023.
            value = max + 1000;
        }

        return value;
    }

    @Deprecated
    public static int getTripleValue(List<Card> cards) {
        int value = -1;

        if (cards.size() == 3 && cards.get(0).getCardRank() == cards.get(1).getCardRank() && cards.get(0).getCardRank() == cards.get(2).getCardRank()) {
            int max = Math.max(cards.get(0).getCardWeight(), cards.get(1).getCardWeight());
            max = Math.max(max, cards.get(2).getCardWeight());

            // Adds 2000 to the highest weight of the three, so 30, 31 and 33 give 2033.
            value = max + 2000;
        }

        return value;
    }

    @Deprecated
    public static int getStraightValue(List<Card> cards) {
        int value = -1;
        // Sorts the caller's list in place by rank before the size check, so the caller sees the
        // new order even on a -1 result.
        Collections.sort(cards, new Card.CompareRank());
        if (cards.size() == 5) {

            // In Big two we rule out flush plus straight
            if (cards.get(0).getCardSuit() == cards.get(1).getCardSuit() &&
                    cards.get(1).getCardSuit() == cards.get(2).getCardSuit() &&
                    cards.get(2).getCardSuit() == cards.get(3).getCardSuit() &&
                    cards.get(3).getCardSuit() == cards.get(4).getCardSuit())
                return value;


            int c1 = cards.get(0).getCardRank();
            int c2 = cards.get(1).getCardRank();
            int c3 = cards.get(2).getCardRank();
            int c4 = cards.get(3).getCardRank();
            int c5 = cards.get(4).getCardRank();

            if (c5 == c4 + 1
                    && c4 == c3 + 1
                    && c3 == c2 + 1
                    && c2 == c1 + 1
                    && c5 != 15) {
                // Five ranks in a row with the top rank not 15 score 1000000 plus 1000 times the
                // larger of the end weights, so a top weight of 40 gives 1040000.
                value = Math.max(cards.get(4).getCardWeight(), cards.get(0).getCardWeight()) * 1000 + 1000000;
            } else if (c5 == 15
                    && c4 == 6
                    && c3 == 5
                    && c2 == 4
                    && c1 == 3
                    ) {
                value = cards.get(4).getCardWeight() * 1000 + 1000000;
            } else if (c5 == 15
                    && c4 == 14
                    && c3 == 5
                    && c2 == 4
                    && c1 == 3
                    ) {
                value = cards.get(4).getCardWeight() * 1000 + 1000000;
            }
        }

        return value;
    }

    @Deprecated
    public static int getStraightValue2(List<Card> cards) {
        int value = -1;
        Collections.sort(cards, new Card.CompareRank());
        if (cards.size() == 5) {
            int c1 = cards.get(0).getCardRank();
            int c2 = cards.get(1).getCardRank();
            int c3 = cards.get(2).getCardRank();
            int c4 = cards.get(3).getCardRank();
            int c5 = cards.get(4).getCardRank();

            if (c5 == c4 + 1
                    && c4 == c3 + 1
                    && c3 == c2 + 1
                    && c2 == c1 + 1
                    && c5 != 15) {
                value = Math.max(cards.get(4).getCardWeight(), cards.get(0).getCardWeight()) * 1000 + 1000000;
            } else if (c5 == 15
                    && c4 == 6
                    && c3 == 5
                    && c2 == 4
                    && c1 == 3
                    ) {
                value = cards.get(4).getCardWeight() * 1000 + 1000000;
            } else if (c5 == 15
                    && c4 == 14
                    && c3 == 5
                    && c2 == 4
                    && c1 == 3
                    ) {
                value = cards.get(4).getCardWeight() * 1000 + 1000000;
            }
        }

        return value;
    }

    @Deprecated
    public static int getFlushValue(List<Card> cards) {
        int value = -1;
        if (cards.size() == 5) {
            int suit = cards.get(0).getCardSuit();
            int bigestCard = 0;
            // Every card is compared with the first card's suit, and one mismatch makes the result
            // -1.
            boolean sameSuit = true;
            for (Card card : cards) {
                if (suit == card.getCardSuit()) {
                    bigestCard = Math.max(bigestCard, card.getCardWeight());
                } else
                    sameSuit = false;
            }

            if (sameSuit) {
                // For suit 2 with a highest weight of 50, this gives 5000 + 2000000 + 300000 =
                // 2305000, so the suit counts for more than the weight.
                value = bigestCard * 100 + 2000000 + (suit + 1) * 100000;
            }
        }

        return value;
    }

    @Deprecated
    public static int getFullHouseValue(List<Card> cards) {
        int value = -1;
        // After sorting by weight, the three of a kind is either the first three or the last three
        // cards, so only those two layouts are checked.
        Collections.sort(cards, new Card.CompareWeight());
        if (cards.size() == 5) {
            if (cards.get(0).getCardRank() == cards.get(1).getCardRank()
                    && cards.get(0).getCardRank() == cards.get(2).getCardRank()
                    && cards.get(3).getCardRank() == cards.get(4).getCardRank()) {
                //region TRT TT format
                value = cards.get(2).getCardWeight() * 1000 + 3000000;
                // The weight of the middle card of the three, times 1000, plus the pair's top
                // weight: 30 and 12 give 3030012.
                value += cards.get(4).getCardWeight();
                //endregion
            } else if (cards.get(4).getCardRank() == cards.get(3).getCardRank()
                    && cards.get(4).getCardRank() == cards.get(2).getCardRank()
                    && cards.get(0).getCardRank() == cards.get(1).getCardRank()) {
                //region TT TRT format
                value = cards.get(4).getCardWeight() * 1000 + 3000000;
                value += cards.get(1).getCardWeight();
                //endregion
            }
        }
        return value;
    }

    @Deprecated
    public static int getFourOfAKindValue(List<Card> cards) {
        int value = -1;
        Collections.sort(cards, new Card.CompareWeight());
        if (cards.size() == 5) {
            if (cards.get(0).getCardRank() == cards.get(1).getCardRank()
                    && cards.get(0).getCardRank() == cards.get(2).getCardRank()
                    && cards.get(0).getCardRank() == cards.get(3).getCardRank()) {
                value = cards.get(3).getCardWeight() * 1000 + 4000000;
                value += cards.get(4).getCardWeight();

            } else if (cards.get(4).getCardRank() == cards.get(1).getCardRank()
                    && cards.get(4).getCardRank() == cards.get(2).getCardRank()
                    && cards.get(4).getCardRank() == cards.get(3).getCardRank()) {
                // The four cards sit at the top after the weight sort, so index 0 is the kicker,
                // added after the four's top weight times 1000.
                value = cards.get(4).getCardWeight() * 1000 + 4000000;
                value += cards.get(0).getCardWeight();
            }
        }

        return value;
    }

    @Deprecated
    public static int getStraightFlushValue(List<Card> cards) {
        // Both checks see the list sorted by rank, and the result is 3000000 above the flush
        // value, so a flush of 2305000 gives 5305000.
        int straight = getStraightValue2(cards);
        int flush = getFlushValue(cards);
        if (straight == -1 || flush == -1)
            return -1;
        else
            return 3000000 + flush;
    }
}
