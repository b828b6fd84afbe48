/*
 * Lays out a hand of cards as a row inside a panel of fixed width, keeping a weight-ordered map
 * from each card to its widget. Callers pass a card list to updateDeck, which sorts it by suit or
 * by weight, forgets widgets for cards no longer present, creates widgets for new ones, computes
 * spacing and animates each widget to its slot. The held-card list is then rebuilt from the map.
 * With a DeckListener, cards can be selected by tap or by a drag rectangle, and each selection
 * change is reported to the listener; without one, new cards are created face down.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.log.Mon;
import fun.logic.common.util.collection.Collections;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.CardDeck;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class DeckWidget extends PanelLayout {
    /**
     * Snapshot of the map's keys in map order, replaced after each layout and in removeCards;
     * getCards and cardCount read from it.
     */
    private List<Card> mOnHand = new ArrayList<>(); //just keep non-removed card
    private boolean mSortByFlush = false;
    //<editor-fold desc="Member Variables">
    private final int mWidth;
    /**
     * Base duration in seconds for each move or fade; swap animations also stagger their start by
     * this amount per card position.
     */
    private final float mAnimationSpeed;
    private final DeckListener mDeckListener;
    /**
     * Keyed with Card.CompareWeight, so iteration follows weight order whatever order cards arrive
     * in, and lookups match by that comparator.
     */
    private final Map<Card, CardWidget> mCardWidget;
    /**
     * Cards currently selected; cleared on every layout, because all widgets are re-added then.
     */
    private final List<Card> mSelectedCard;
    private final CardWidget.CardListener mCardListener;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public DeckWidget(int width, DeckListener deckListener) {
        String refKey = Mon.startTimer(getClass());
        try {
            mWidth = width;
            mAnimationSpeed = 0.1f;
            mDeckListener = deckListener;
            mCardWidget = new TreeMap<>(new Card.CompareWeight());
            mSelectedCard = new ArrayList<>();

            // Widgets get a card listener only when a deck listener exists; otherwise they are
            // built with null and selection is not tracked here.
            if (mDeckListener != null) {
                mCardListener = new CardWidget.CardListener() {
                    @Override
                    public void onCardSelected(Card card) {
                        // Cards no longer in the map are ignored, so a stale widget cannot add to
                        // the selection.
                        if (mCardWidget.containsKey(card)) {
                            mSelectedCard.add(card);
                            mDeckListener.onSelectedCardChange(mSelectedCard);
                        }
                    }

                    @Override
                    public void onCardDeselected(Card card) {
                        // The guard avoids a notification when a deselect arrives for a card that
                        // is not in the list, for example after a layout cleared it.
                        if (mSelectedCard.contains(card)) {
                            mSelectedCard.remove(card);
                            mDeckListener.onSelectedCardChange(mSelectedCard);
                        }
                    }
                };
            } else {
                mCardListener = null;
            }

            if (deckListener != null) {
                // Drag-select: while dragging, every card overlapping the rectangle between the
                // touch-down point and the pointer is dimmed as a preview; on release, each dimmed
                // card flips its selection.
                addListener(new DragListener() {
                    @Override
                    public void drag(InputEvent event, float x, float y, int pointer) {
                        // min and abs let the drag go in any direction: touch down at (100,50) and
                        // drag to (40,80) gives x=40, y=50, width 60, height 30.
                        Rectangle rectangle = new Rectangle(Math.min(x, getTouchDownX()),
                                Math.min(y, getTouchDownY()),
                                Math.abs(x - getTouchDownX()),
                                Math.abs(y - getTouchDownY()));

                        for (CardWidget cardWidget : mCardWidget.values()) {
                            if (rectangle.overlaps(new Rectangle(cardWidget.getX(),
                                    cardWidget.getY(), cardWidget.getWidth(), cardWidget.getHeight()))) {
                                cardWidget.setDim(true);
                            } else {
                                cardWidget.setDim(false);
                            }
                        }

                    }

                    @Override
                    public void dragStop(InputEvent event, float x, float y, int pointer) {
                        for (CardWidget cardWidget : mCardWidget.values()) {
                            if (cardWidget.isDim()) {
                                if (cardWidget.isSelected()) {
                                    cardWidget.setSelected(false, true);
                                } else {
                                    cardWidget.setSelected(true, true);
                                }
                            }
                            // Every card is undimmed on release, not only the toggled ones.
                            cardWidget.setDim(false);
                        }
                    }
                });
            }

        } finally {
            Mon.stopTimer(refKey);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public void showLosePoint(int point) {
        // Positive values get an explicit plus sign and green; zero and negative values are red
        // with no added sign.
        String sLp = point > 0 ? "+" + NumberFormat.format(point) : NumberFormat.format(point);
        int color = point > 0 ? 0xFF00FF00 : 0xFFFF0000;
        ImageLabel losePointLabel = new ImageLabel(sLp, 36, color, true, true);
        losePointLabel.pack();
        // Centred over the deck, 40 above the card height. The label then rises 50 while fading
        // in, waits 4 seconds, fades out and removes itself.
        losePointLabel.setPosition(mWidth / 2 - losePointLabel.getWidth() / 2, CardWidget.getCardHeight() + 40);
        addActor(losePointLabel);
        losePointLabel.addAction(FunActions.sequence(
                FunActions.parallel(
                        FunActions.fadeIn(1),
                        FunActions.moveTo(losePointLabel.getX(), losePointLabel.getY() + 50)
                ), FunActions.delay(4f), FunActions.fadeOut(1), FunActions.removeActor()
        ));
    }

    public void setPosition(float x, float y, float originX, float originY, float rotate) {
        // The origin is set before the rotation so the panel turns about the given point.
        setOrigin(originX, originY);
        setRotation(rotate);
        setPosition(x, y);
    }

    public synchronized void showCard(@NotNull CardDeck cardDeck) {
        // Existing widgets are reused by the layout, so cards already held are turned face up here
        // too.
        updateDeck(cardDeck.getCardList());
        for (CardWidget cardWidget : mCardWidget.values()) {
            cardWidget.setHideCard(false);
        }
    }

    public synchronized void reset() {
        for (Actor actor : getChildren()) {
            // Each child slides below the screen and then removes itself. The map is cleared at
            // once, so contains returns false and the next layout builds fresh widgets while the
            // old ones are still leaving.
            actor.clearActions();
            actor.addAction(FunActions.sequence(FunActions.moveTo(actor.getX(), -Game.getHeight()), FunActions.removeActor()));
        }
        mCardWidget.clear();
    }

    public synchronized ArrayList<Card> getCards() {
        // A copy, so callers cannot change the internal list.
        return new ArrayList<>(mOnHand);
    }

    public synchronized boolean contains(Card card) {
        return mCardWidget.containsKey(card);
    }

    public synchronized void changeDiamondThree(Card card) {
        // card id 31 is the three of diamonds
        if (mCardWidget.containsKey(new Card(31))) {
            // The new card's widget gets the usual card listener; its place in the row is set by
            // the re-sort in updateDeck, not by where it is inserted.
            CardWidget removeCardWidget = mCardWidget.get(new Card(31));
            removeCardWidget.remove();
            mCardWidget.remove(new Card(31));
            mCardWidget.put(card, new CardWidget(card, mCardListener));
            this.updateDeck(new ArrayList<>(mCardWidget.keySet()));
        }
    }

    public synchronized int cardCount() {
        return mOnHand.size();
    }

    public synchronized void removeCards(@NotNull ArrayList<Card> cards, boolean animation) {
        String refKey = Mon.startTimer(getClass(), "removeCards");
        try {
            if (animation) {
                List<Card> removeCards = new ArrayList<>();
                // Rebuilt from the map so removal starts from the current hand.
                mOnHand = new ArrayList<>(mCardWidget.keySet());
                if (mDeckListener != null) {
                    // With a listener, exactly the named cards are removed; removeAll ignores any
                    // that are not held.
                    removeCards = cards;
                    mOnHand.removeAll(removeCards);
                } else {
                    // Without a listener, the named cards are not looked up. As many cards as were
                    // passed are taken from the front in weight order: removing 3 from 13 takes
                    // the 3 lowest-weight entries.
                    for (Card card : cards) {
                        if (mOnHand.size() > 0) {
                            removeCards.add(mOnHand.remove(0));
                        }
                    }
                }

                if (mDeckListener != null) {
                    for (Card card : removeCards) {
                        CardWidget cardWidget = mCardWidget.get(card);

                        if (cardWidget != null) {
                            cardWidget.clearActions();
                            // Each named widget fades out, then an inline action lays out the
                            // remaining hand, then the widget removes itself.
                            cardWidget.addAction(FunActions.sequence(
                                    FunActions.fadeOut(mAnimationSpeed),
                                    new Action() {
                                        @Override
                                        public boolean act(float delta) {
                                            // mOnHand is read when the action runs, not when it is
                                            // created.
                                            updateDeck(mOnHand);
                                            return true;
                                        }
                                    },
                                    FunActions.removeActor()));
                        }
                    }
                } else {
                    // Without a listener there is no fade; the row is laid out again at once.
                    updateDeck(mOnHand);
                }
            }
        } finally {
            Mon.stopTimer(refKey);
        }
    }

    public synchronized void updateDeck(@NotNull List<Card> newDeck) {
        // Sorts the given list in place, so the caller's list is reordered too.
        if (mSortByFlush) {
            Collections.sort(newDeck, new Card.CompareSuit());
        } else {
            Collections.sort(newDeck, new Card.CompareWeight());

        }
        this.updateDeck(newDeck, null, null, false);
    }

    public synchronized void updateDeck(@NotNull List<Card> newDeck, List<Card> action0, List<Card> action1, boolean isSwap) {
        // For a hand without a card listener and with both swap lists given, the lists are emptied
        // and the lowest-weight entries are dropped until the map is no larger than the new deck.
        // With the lists empty, a swap then moves every card by the plain drop-in path.
        if (mCardListener == null && action0 != null && action1 != null) {
            action0.clear();
            action1.clear();
            while (mCardWidget.size() > newDeck.size()) {
                Iterator<Map.Entry<Card, CardWidget>> first = mCardWidget.entrySet().iterator();
                first.next();
                first.remove();
            }
        }

        float padLeft = 0;
        float spacer = 0;

        String refKey = Mon.startTimer(DeckWidget.class, "updateDeck");
        try {
            // Children are detached and re-added below, so drawing order follows newDeck.
            clearChildren();
            mSelectedCard.clear();
            float totalWidth = CardWidget.getCardWidth() * newDeck.size();

            Iterator<Map.Entry<Card, CardWidget>> itr = mCardWidget.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Card, CardWidget> entry = itr.next();
                // Membership here uses the list's contains, while the map itself matches by the
                // weight comparator.
                if (!newDeck.contains(entry.getKey())) {
                    itr.remove();
                }
            }

            // If the row fits, it is centred: width 800, cards 100 wide, 5 cards gives total 500
            // and padLeft 150. Otherwise a negative spacer overlaps the cards evenly so the last
            // one ends at the right edge: 13 cards give total 1300 and spacer -500/12, about
            // -41.7.
            if (totalWidth == 0 || totalWidth <= mWidth) {
                padLeft = (mWidth - totalWidth) / 2;
            } else {
                spacer = -(totalWidth - mWidth) / (newDeck.size() - 1);
            }

            float dx = 0;
            // Starting at 5 makes even the first card wait 5 × 0.1 s in swap animations; each
            // later card waits one more step.
            int posCard = 5;
            for (Card card : newDeck) {

                CardWidget cardWidget, cwj = null;

                cardWidget = mCardWidget.get(card);

                if (cardWidget == null) {
                    cardWidget = new CardWidget(card, (mCardListener != null ? mCardListener : null));
                    if (mCardListener == null) {
                        cardWidget.setHideCard(true);
                    }
                }

                if (isSwap) {
                    // The incoming card in action1 starts invisible two card heights above its
                    // slot, then slides down and fades in over 2 s. The action0 card at the same
                    // index starts three heights below, rises to the row, then keeps rising while
                    // fading out, so the two appear to trade places.
                    if (action1 != null && action1.contains(card) && action0 != null) {
                        cardWidget.getColor().a = 0;
                        cardWidget.setPosition(padLeft + dx, CardWidget.getCardHeight() * 2);
                        cardWidget.clearActions();
                        cardWidget.addAction(FunActions.sequence(
                                FunActions.delay(posCard * mAnimationSpeed + 1f),
                                FunActions.parallel(FunActions.moveTo(padLeft + dx, 0, 2f), FunActions.alpha(1f, 2f))
                        ));

                        Card cardJ = action0.get(action1.indexOf(card));
                        if (mCardWidget.containsKey(cardJ)) {
                            cwj = mCardWidget.get(cardJ);
                        } else {
                            cwj = new CardWidget(cardJ, null);
                        }
                        cwj.setPosition(padLeft + dx, -CardWidget.getCardHeight() * 3);
                        cwj.clearActions();
                        cwj.addAction(FunActions.sequence(
                                FunActions.delay(posCard * mAnimationSpeed),
                                FunActions.moveTo(cardWidget.getX(), 0, mAnimationSpeed),
                                FunActions.parallel(FunActions.moveTo(cardWidget.getX(), CardWidget.getCardHeight() * 2, 2f), FunActions.alpha(0, 2f))
                        ));
                    } else {
                        // In swap mode, other cards drop in from three heights below, staggered by
                        // position.
                        cardWidget.setPosition(padLeft + dx, -CardWidget.getCardHeight() * 3);
                        cardWidget.clearActions();
                        cardWidget.addAction(FunActions.sequence(
                                FunActions.delay(posCard * mAnimationSpeed),
                                FunActions.moveTo(padLeft + dx, 0, mAnimationSpeed)
                        ));
                    }
                } else {
                    // Plain layout forces full opacity, which cancels any partial fade, and slides
                    // the card to its slot.
                    cardWidget.getColor().a = 1f;
                    cardWidget.clearActions();
                    cardWidget.addAction(FunActions.moveTo(padLeft + dx, 0, mAnimationSpeed));
                }
                mCardWidget.put(card, cardWidget);

                if (cwj != null) {
                    // The outgoing card is added before the incoming one, so the incoming card is
                    // drawn above it.
                    addActor(cwj);
                }
                addActor(cardWidget);

                // Advances by the card's own width plus the spacer, which is negative when cards
                // overlap.
                dx += spacer + cardWidget.getWidth();
                posCard++;

            }

            // Taken in map (weight) order, not newDeck order.
            mOnHand = new ArrayList<>(mCardWidget.keySet());

            pack();
        } finally {
            Mon.stopTimer(refKey);
        }
    }

    /**
     * Sets each widget's state directly, then replaces the selection with the given list, even
     * cards not held, and reports a copy.
     */
    public synchronized void setSelectedCard(@NotNull List<Card> cardList) {
        for (Map.Entry<Card, CardWidget> entry : mCardWidget.entrySet()) {
            if (cardList.contains(entry.getKey())) {
                entry.getValue().setSelected(true, false);
            } else {
                entry.getValue().setSelected(false, false);
            }
        }
        mSelectedCard.clear();
        mSelectedCard.addAll(cardList);
        if (mDeckListener != null) {
            mDeckListener.onSelectedCardChange(new ArrayList<>(mSelectedCard));
        }
    }

    public synchronized boolean isSortByFlush() {
        return mSortByFlush;
    }

    public synchronized void sortDeckByWeight() {
        // Switches the sort mode and lays out the current cards again.
        List<Card> cards = new ArrayList<>(mCardWidget.keySet());
        mSortByFlush = false;
        updateDeck(cards);
    }

    public synchronized void sortDeckByType() {
        // Suit sorting applies to this and every later layout until sortDeckByWeight is called.
        List<Card> cards = new ArrayList<>(mCardWidget.keySet());
        mSortByFlush = true;
        updateDeck(cards);
    }
    //</editor-fold>

    //<editor-fold desc="Interface">
    public interface DeckListener {
        /**
         * From card taps this receives the live internal list; from setSelectedCard it receives a
         * copy.
         */
        void onSelectedCardChange(List<Card> selectedCards);
    }
    //</editor-fold>
}
