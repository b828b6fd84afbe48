/*
 * Represents a combination of cards with a numeric weight and a Type derived from that weight. The
 * list-only constructor asks Evaluator to score the cards, while the other constructor takes a
 * weight it is given. Both copy the cards into the hand's own list and classify them through
 * Type.getType. Hands compare and sort by weight alone.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;
import fun.logic.game.bigtwo.logic.Evaluator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Hand extends Model {
    private int handWeight = 0;
    private ArrayList<Card> handCards = new ArrayList<>();
    private Type handType = null;

    private Hand() {
    }

    public Hand(int weight, List<Card> cards) {
        handWeight = weight;
        handCards.addAll(cards);
        handType = Type.getType(weight);
    }

    public Hand(List<Card> cards) {
        handWeight = Evaluator.getInstance().validate(cards);
        handCards.addAll(cards);
        handType = Type.getType(handWeight);
    }

    public int getHandWeight() {
        return handWeight;
    }

    public ArrayList<Card> getHandCards() {
        return handCards;
    }

    public Type getHandType() {
        return handType;
    }

    /**
     * Each type carries the number of cards it needs: 5 for every five-card combination and 0 for
     * FAULT.
     */
    public enum Type {
        // @formatter:off
        FAULT(0),           SINGLE(1),       PAIR(2),
        TRIPLE(3),          STRAIGHT(5),     FLUSH(5),
        FULLHOUSE(5),       FOUROFAKIND(5),  STRAIGHTFLUSH(5);
        // @formatter:on

        private final int count;

        private Type(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        /**
         * Weight bands decide the type: -1 is FAULT, below 999 is SINGLE, below 2000 is PAIR and
         * below 3000 is TRIPLE, then each five-card type takes a band up to 6000000. For example
         * 2500 is TRIPLE, 3500000 is FULLHOUSE, and 6000000 or more is FAULT.
         */
        public static Type getType(int weight) {
            return (weight == -1) ? FAULT :
                    (weight < 999) ? SINGLE :
                            (weight < 2000) ? PAIR :
                                    (weight < 3000) ? TRIPLE :
                                            (weight < 2000000) ? STRAIGHT :
                                                    (weight < 3000000) ? FLUSH :
                                                            (weight < 4000000) ? FULLHOUSE :
                                                                    (weight < 5000000) ? FOUROFAKIND :
                                                                            (weight < 6000000) ? STRAIGHTFLUSH :
                                                                                    FAULT;
        }
    }

    public enum RocketComboType {
        PAIRDEUCE, PAIRACE, TRIPLE, FULLHOUSE, FOUROFAKIND, STRAIGHTFLUSH
    }

    /**
     * Only the weight is compared, so two hands with different cards but the same weight are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Hand) && ((Hand) obj).handWeight == this.handWeight;
    }

    /**
     * Returns true as soon as one card is shared; an empty list gives false.
     */
    public boolean containsAny(@NotNull List<Card> cards) {
        for (Card card : cards) {
            if (handCards.contains(card)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders hands by ascending weight.
     */
    public static class CompareWeight implements Comparator<Hand> {
        @Override
        public int compare(Hand lhs, Hand rhs) {
            return lhs.getHandWeight() > rhs.getHandWeight() ? 1 : rhs.getHandWeight() > lhs.getHandWeight() ? -1 : 0;
        }
    }
}
