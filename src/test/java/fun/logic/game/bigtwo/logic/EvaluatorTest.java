/*
 * Checks the hand table loaded into Evaluator: which card sets validate turns into each Hand.Type,
 * which it refuses as FAULT, and that the weights order hands the way Big Two ranks them. The
 * helpers build hands from card ids, and the table is loaded once for the class before any test
 * runs.
 */
package fun.logic.game.bigtwo.logic;

import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.Hand;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EvaluatorTest {

    @BeforeClass
    public static void load() throws Exception {
        // The table is decoded only when Evaluator is not yet initialized, so other test classes
        // in the same run reuse it.
        TestData.initEvaluator();
    }

    /** Card ids are face * 10 + suit (1 diamond .. 4 spade); face 2 is the deuce, 14 the ace. */
    private static List<Card> cards(int... ids) {
        List<Card> cards = new ArrayList<>();
        for (int id : ids) {
            cards.add(new Card(id));
        }
        return cards;
    }

    private static Hand hand(int... ids) {
        List<Card> cards = cards(ids);
        // The cards go into the Hand together with the result of validate, and the tests then read
        // both type and weight from that Hand.
        return new Hand(Evaluator.getInstance().validate(cards), cards);
    }

    @Test
    public void recognisesEachHandType() {
        assertEquals(Hand.Type.SINGLE, hand(31).getHandType());
        assertEquals(Hand.Type.PAIR, hand(31, 32).getHandType());
        assertEquals(Hand.Type.TRIPLE, hand(31, 32, 33).getHandType());
        assertEquals(Hand.Type.STRAIGHT, hand(31, 42, 53, 64, 71).getHandType());
        // Ace, deuce, three, four and five (ids 141, 22, 33, 44, 51) count as a straight, unlike
        // the J-Q-K-A-2 run refused below.
        assertEquals(Hand.Type.STRAIGHT, hand(141, 22, 33, 44, 51).getHandType());
        assertEquals(Hand.Type.FLUSH, hand(31, 51, 71, 91, 111).getHandType());
        assertEquals(Hand.Type.FULLHOUSE, hand(31, 32, 33, 41, 42).getHandType());
        assertEquals(Hand.Type.FOUROFAKIND, hand(31, 32, 33, 34, 41).getHandType());
        assertEquals(Hand.Type.STRAIGHTFLUSH, hand(31, 41, 51, 61, 71).getHandType());
    }

    @Test
    public void refusesSetsThatAreNoHand() {
        assertEquals(Hand.Type.FAULT, hand(31, 41).getHandType());
        assertEquals(Hand.Type.FAULT, hand(31, 32, 41).getHandType());
        assertEquals(Hand.Type.FAULT, hand(31, 32, 33, 34).getHandType());
        // J-Q-K-A-2 does not count as a straight
        assertEquals(Hand.Type.FAULT, hand(111, 122, 133, 144, 21).getHandType());
        // getPossibleHand is indexed by card count, as Seat.act in the server MatchTest uses it.
        // Faces 3, 4, 5 and 6 hold no pair, so index 2 is empty.
        assertTrue(Evaluator.getPossibleHand(cards(31, 41, 52, 63)).get(2).isEmpty());
    }

    @Test
    public void higherHandsWeighMore() {
        assertTrue(hand(41, 42).getHandWeight() > hand(33, 34).getHandWeight());
        // For the same face, the pair holding suit 4 (31, 34) outweighs the pair of suits 2 and 3.
        assertTrue(hand(31, 34).getHandWeight() > hand(32, 33).getHandWeight());
        // the lowest flush beats the highest straight
        assertTrue(hand(31, 41, 51, 61, 81).getHandWeight() > hand(141, 24, 33, 43, 53).getHandWeight());
    }
}
