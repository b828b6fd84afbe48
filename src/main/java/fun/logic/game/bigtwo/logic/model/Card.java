/*
 * Playing card derived entirely from its ID, where ID / 10 is a rank code and the ones digit a
 * suit code. From these it computes a weight for ordering, a rank on a 3 to 15 scale and a bit
 * position for packing a set of cards into one long. Nested comparators sort by suit then ID, by
 * rank, by weight or by ID.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;

import java.util.Comparator;

/**
 * 標準撲克牌實體
 */
public class Card extends Model {
    private int cardID = 0;
    private int cardRank = 0;
    private int cardSuit = 0;
    private int cardWeight = 0;
    private int cardBitIndex = 0;

    private Card() {
    }

    /**
     * Expects id = rank code × 10 + suit code, with a rank code of 2 to 14 and a suit code of 1 to
     * 4; a rank code outside 2..14 indexes off the tables and throws
     * ArrayIndexOutOfBoundsException.
     */
    public Card(int id) {
        cardID = id;
        cardSuit = id % 10 - 1;
        int rankIndex = (id - (id % 10)) / 10 - 2;
        // e.g. id 31: suit 0, index 1, weight 2 × 10 + 0 = 20; id 21: index 0, weight 410. Code-2
        // cards outweigh every other card, and the suit orders cards within a rank.
        cardRank = new int[]{41, 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37}[rankIndex];
        cardWeight = cardRank * 10 + cardSuit;
        rankIndex = (id - (id % 10)) / 10 - 2;
        // cardRank is reassigned to the value that CompareRank and rankToString use, so the first
        // table only feeds the weight; e.g. id 31 ends with rank 3 and id 21 with rank 15.
        cardRank = new int[]{15, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}[rankIndex];
        // Equals (rank code − 2) + suit × 13, ranging 0 to 51; e.g. id 34 gives 1 + 39 = 40.
        cardBitIndex = ((id - (id % 10)) / 10 - 1) + (cardSuit * 13) - 1;
    }

    public int getCardID() {
        return cardID;
    }

    public int getCardRank() {
        return cardRank;
    }

    public int getCardSuit() {
        return cardSuit;
    }

    public int getCardWeight() {
        return cardWeight;
    }

    public int getCardBitIndex() {
        return cardBitIndex;
    }

    /**
     * Labels the 3 to 15 rank scale, where 15 is "2"; any value outside 3..15 returns null.
     */
    public static String rankToString(int rank) {
        String result;
        switch (rank) {
            case 14:
                result = "A";
                break;
            case 13:
                result = "K";
                break;
            case 12:
                result = "Q";
                break;
            case 11:
                result = "J";
                break;
            case 15:
                result = "2";
                break;
            default:
                if (rank < 11 && rank >= 3) {
                    result = rank + "";
                } else {
                    result = null;
                }
        }

        return result;
    }

    /**
     * Distinct valid cards get distinct bits, so ORing them represents a set of cards as a single
     * long.
     */
    public long getCardBit() {
        return 1L << cardBitIndex;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on the ID alone.
        return o instanceof Card && ((Card) o).getCardID() == getCardID();
    }

    /**
     * 專用於花色排序, 同花色時依ID排序.
     */
    public static class CompareSuit implements Comparator<Card> {
        @Override
        public int compare(Card lhs, Card rhs) {
            int result = 0;
            // Orders by suit code, then by ID, which within a suit follows the rank code, so a
            // card with code 2 sorts below a three here.
            if (lhs.getCardSuit() > rhs.getCardSuit()) {
                result = 1;
            } else if (rhs.getCardSuit() > lhs.getCardSuit()) {
                result = -1;
            } else {
                if (lhs.getCardID() > rhs.getCardID()) {
                    result = 1;
                } else if (rhs.getCardID() > lhs.getCardID()) {
                    result = -1;
                }
            }
            return result;
        }
    }

    /**
     * 專用於點數排序 RANK : 3,4,5,6,7,8,9,10,J,Q,K,A,2
     */
    public static class CompareRank implements Comparator<Card> {
        @Override
        public int compare(Card lhs, Card rhs) {
            int result = 0;
            // Uses the reassigned 3 to 15 rank, so twos sort highest and same-rank cards of
            // different suits compare as 0.
            if (lhs.getCardRank() > rhs.getCardRank()) {
                result = 1;
            } else if (rhs.getCardRank() > lhs.getCardRank()) {
                result = -1;
            }
            return result;
        }
    }

    /**
     * 專用於權重排序 WEIGHT : 3,4,5,6,7,8,9,10,J,Q,K,A,2
     */
    public static class CompareWeight implements Comparator<Card> {
        @Override
        public int compare(Card lhs, Card rhs) {
            int result = 0;
            // Because the weight includes the suit, no two distinct valid cards tie, unlike with
            // CompareRank.
            if (lhs.getCardWeight() > rhs.getCardWeight()) {
                result = 1;
            } else if (rhs.getCardWeight() > lhs.getCardWeight()) {
                result = -1;
            }
            return result;
        }
    }

    /**
     * 專用於ID排序.
     */
    public static class CompareID implements Comparator<Card> {
        @Override
        public int compare(Card lhs, Card rhs) {
            int result = 0;
            if (lhs.getCardID() > rhs.getCardID()) {
                result = 1;
            } else if (rhs.getCardID() > lhs.getCardID()) {
                result = -1;
            }
            return result;
        }
    }
}
