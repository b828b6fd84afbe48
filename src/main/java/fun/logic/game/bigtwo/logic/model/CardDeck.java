/*
 * Models a set of Card objects backed by a list in which add skips duplicates. getFullCardDeck
 * builds all 52 cards and shuffles them, and retrieveFromDeck deals cards from the front into new
 * decks. An exchange is staged by filling the lists returned from the two exchange getters and is
 * then applied by finalizeDeck. getMaskDeck returns a deck of the same size that holds fixed cards
 * in place of the real ones.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;
import fun.logic.common.util.collection.Collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CardDeck extends Model {
    private ArrayList<Card> deckCards = new ArrayList<>();
    private ArrayList<Card> deckOriginalCardToExchange = new ArrayList<Card>();
    private ArrayList<Card> deckFinalExchangeCards = new ArrayList<Card>();
    /**
     * Shared by all instances and filled once, on the first getMaskDeck call, with the 52 cards in
     * ID order.
     */
    private static ArrayList<Card> defaultDeck = new ArrayList<Card>();

    private CardDeck() {
    }

    private CardDeck(ArrayList<Card> deckCards) {
        this.deckCards = deckCards;
    }

    public ArrayList<Card> getDeckOriginalCardToExchange() {
        return deckOriginalCardToExchange;
    }

    public ArrayList<Card> getDeckFinalExchangeCards() {
        return deckFinalExchangeCards;
    }

    public void addCard(List<Card> cards) {
        for (Card card : cards) {
            add(card);
        }
    }


    public static CardDeck getFullCardDeck() {
        ArrayList<Card> cardList = new ArrayList<Card>();
        // Values 2 to 14 times four suits give 52 cards with ID value*10+suit, e.g. value 14 with
        // suit 3 is 143.
        for (int value = 0x02; value < 0x0f; value++) {
            for (int suit = 0x01; suit < 0x05; suit++) {
                cardList.add(new Card(value * 10 + suit));
            }
        }

        Collections.shuffle(cardList);

        return new CardDeck(cardList);
    }

    /**
     * The outgoing cards are removed before the incoming ones are added, so a card that appears in
     * both lists still ends up in the deck.
     */
    public void finalizeDeck() {
        Iterator<Card> itr = deckCards.iterator();
        while (itr.hasNext()) {
            Card card = itr.next();
            if (deckOriginalCardToExchange.contains(card)) {
                itr.remove();
            }
        }
        for (Card card : deckFinalExchangeCards) {
            if (!deckCards.contains(card)) {
                deckCards.add(card);
            }
        }
    }

    public CardDeck getMaskDeck() {

        if (defaultDeck.size() == 0) {
            for (int s = 0x02; s < 0x0f; s++) {
                for (int t = 0x01; t < 0x05; t++) {
                    defaultDeck.add(new Card(s * 10 + t));
                }
            }
        }

        ArrayList<Card> maskCards = new ArrayList<Card>();
        // Only the size carries over, e.g. a 13-card deck masks to IDs 21, 22, 23, 24, 31 and so
        // on up to 51; this assumes at most 52 cards, the size of defaultDeck.
        for (int i = 0; i < deckCards.size(); i++) {
            maskCards.add(defaultDeck.get(i));
        }

        CardDeck deck = new CardDeck(maskCards);
        deck.deckOriginalCardToExchange.clear();
        deck.deckFinalExchangeCards.clear();

        return deck;
    }

    public void add(Card card) {
        if (!deckCards.contains(card)) {
            deckCards.add(card);
        }
    }

    public int size() {
        return deckCards.size();
    }

    public void sortDeckByWeight() {
        Collections.sort(deckCards, new Card.CompareWeight());
    }

    public void sortDeckByID() {
        Collections.sort(deckCards, new Card.CompareID());
    }

    public void sortDeckByType() {
        Collections.sort(deckCards, new Card.CompareSuit());
    }

    public ArrayList<Card> getCardList() {
        return deckCards;
    }

    public boolean containsAll(List<Card> cards) {
        return deckCards.containsAll(cards);
    }

    public void removeAll(List<Card> cards) {
        deckCards.removeAll(cards);
    }

    /**
     * Index 0 is taken each time, so cards are dealt from the front; with 5 cards left and amount
     * 7, all 5 are returned and this deck is left empty.
     */
    public CardDeck retrieveFromDeck(int amount) {
        ArrayList<Card> cards = new ArrayList<>();
        int j = 0;
        while (amount > 0) {
            if (deckCards.size() > 0) {
                cards.add(deckCards.remove(j));
            }
            --amount;
        }
        return new CardDeck(cards);
    }
}
