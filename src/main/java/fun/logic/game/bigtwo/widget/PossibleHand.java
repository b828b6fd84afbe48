/*
 * Shows a bar of toggle buttons, one for each hand type the player's cards can form, and reports
 * which concrete hand the player picks. updatePossibleHand asks Evaluator for candidate hands,
 * groups them by type into mPossibleHand, rebuilds the button row and slides the bar in.
 * highLightPossibleHand records the hand to beat and lights only the types that can beat it.
 * Clicks on a type button then cycle through that type's hands, using mSequence and mLastClickType
 * as shared state, and send each choice to the Listener. A separate sort button flips between two
 * sort modes and reports the new mode.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.ToggleButton;
import fun.logic.common.util.collection.Collections;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.Hand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Horizontal group whose children are rebuilt on each update: the reset button first, then the
 * type buttons, then the sort button last.
 */
public class PossibleHand extends HorizontalGroup {
    /**
     * One button per hand type, plus the reset button stored under FAULT. The click handler finds
     * a clicked button's type by reverse lookup in this map, so each button must appear here once.
     */
    private final Map<Hand.Type, ToggleButton> mTypeToButton = new HashMap<>();
    private final float mAnimationSpeed;
    private final Listener mListener;

    /**
     * Candidate hands per type from the latest update, in the order they were added. It is
     * replaced with a new map on every update and also holds single-card hands for cards left out
     * of every evaluated hand.
     */
    private Map<Hand.Type, ArrayList<Hand>> mPossibleHand = new HashMap<>();
    /**
     * Index of the hand last sent for each type, so repeated clicks on one button step through its
     * list.
     */
    private final Map<Hand.Type, Integer> mSequence = new HashMap<>();
    /**
     * Type of the previous click. It starts as FAULT so the first click on a card type begins at
     * index 0.
     */
    private Hand.Type mLastClickType = Hand.Type.FAULT;
    /**
     * Hand the player must beat, set by highLightPossibleHand. While it is null, clicks select
     * hands without a weight check.
     */
    private Hand mOpponentHand = null;

    private ToggleButton mSort = null;

    public interface Listener {
        void onHandSelected(Hand.Type type, Hand delta);
        void onSortMethodChanged(boolean isSortByFlush);
    }

    public PossibleHand(@NotNull Listener listener) {
        mAnimationSpeed = 0.3f;
        mListener = listener;

        ToggleButton pair = new ToggleButton(
                Resources.getDrawable(R.region.gametable_btn_pairs),
                Resources.getDrawable(R.region.gametable_btn_pairs_down),
                Resources.getDrawable(R.region.gametable_btn_pairs_highlight));
        mTypeToButton.put(Hand.Type.PAIR, pair);

        ToggleButton triple = new ToggleButton(
                Resources.getDrawable(R.region.gametable_btn_triples),
                Resources.getDrawable(R.region.gametable_btn_triples_down),
                Resources.getDrawable(R.region.gametable_btn_triples_highlight));
        mTypeToButton.put(Hand.Type.TRIPLE, triple);

        ToggleButton straight = new ToggleButton(
                Resources.getDrawable(R.region.gametable_btn_straight),
                Resources.getDrawable(R.region.gametable_btn_straight_down),
                Resources.getDrawable(R.region.gametable_btn_straight_highlight));
        mTypeToButton.put(Hand.Type.STRAIGHT, straight);

        ToggleButton flush = new ToggleButton(
                Resources.getDrawable(R.region.gametable_btn_flush),
                Resources.getDrawable(R.region.gametable_btn_flush_down),
                Resources.getDrawable(R.region.gametable_btn_flush_highlight));
        mTypeToButton.put(Hand.Type.FLUSH, flush);

        ToggleButton fullHouse = new ToggleButton(
                Resources.getDrawable(R.region.gametable_btn_fullhouse),
                Resources.getDrawable(R.region.gametable_btn_fullhouse_down),
                Resources.getDrawable(R.region.gametable_btn_fullhouse_highlight));
        mTypeToButton.put(Hand.Type.FULLHOUSE, fullHouse);

        ToggleButton fourOfAKind = new ToggleButton(
                Resources.getDrawable(R.region.gametable_btn_fourofakind),
                Resources.getDrawable(R.region.gametable_btn_fourofakind_down),
                Resources.getDrawable(R.region.gametable_btn_fourofakind_highlight));
        mTypeToButton.put(Hand.Type.FOUROFAKIND, fourOfAKind);

        ToggleButton straightFlush = new ToggleButton(
                Resources.getDrawable(R.region.gametable_btn_straightflush),
                Resources.getDrawable(R.region.gametable_btn_straightflush_down),
                Resources.getDrawable(R.region.gametable_btn_straightflush_highlight));
        mTypeToButton.put(Hand.Type.STRAIGHTFLUSH, straightFlush);

        // Shared by every type button and the reset button. The loop tries at most one pass over
        // the type's list. A new type starts at 0, and because mLastClickType is set at the end of
        // each try, later tries advance and wrap. For example, with 3 hands, a repeat click on the
        // same type and a stored index of 2, the next try is 3, which wraps to 0.
        final ClickListener clickListener =
                new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ToggleButton button = (ToggleButton) event.getTarget();
                Hand.Type type = Collections.getKeyByValue(mTypeToButton, button);
                boolean selected = false;
                ArrayList<Hand> hands = mPossibleHand.get(type);
                if (hands != null && hands.size() > 0) {
                    for (int i = 0; ! selected && i < hands.size(); i++) {
                        int current;
                        if (mLastClickType != type) {
                            mSequence.put(type, 0);
                            current = 0;
                        } else {
                            // The stored index may come from before the last update; any value
                            // past the end wraps to 0. For example, a stored 5 with 3 hands
                            // becomes 6, then 0.
                            current = mSequence.get(type);
                            current++;
                            if (current >= hands.size()) {
                                current = 0;
                            }
                            mSequence.put(type, current);
                        }
                        Hand hand = hands.get(current);
                        // A button that is not highlighted picks the hand at the current index
                        // whatever its weight. A highlighted button, while an opponent hand is
                        // set, picks only a hand heavier than that hand, so the loop skips weaker
                        // ones. If none is heavier, nothing is sent and the index stays where the
                        // pass stopped.
                        if (mOpponentHand == null ||
                                ! button.isToggle()) {
                            mListener.onHandSelected(type, hands.get(current));
                            selected = true;
                        } else if (mOpponentHand != null &&
                                hand.getHandWeight() > mOpponentHand.getHandWeight()) {
                            mListener.onHandSelected(type, hands.get(current));
                            selected = true;
                        }

                        mLastClickType = type;
                    }
                } else {
                    // A type with no candidates, such as the reset button's FAULT when the map
                    // holds nothing under it, sends an empty hand built with -1.
                    mListener.onHandSelected(type, new Hand(-1, new ArrayList<Card>()));
                }
            }
        };

        // Created before the listener loop below so that it also gets clickListener.
        ToggleButton reset = new ToggleButton(
                Resources.getDrawable(R.region.gametable_btn_reset),
                Resources.getDrawable(R.region.gametable_btn_reset_down));
        mTypeToButton.put(Hand.Type.FAULT, reset);

        for (Map.Entry<Hand.Type, ToggleButton> entry : mTypeToButton.entrySet()) {
            entry.getValue().addListener(clickListener);
        }

        mSort = new ToggleButton(
                Resources.getDrawable(R.region.gametable_btn_swap),
                Resources.getDrawable(R.region.gametable_btn_swap_down),
                Resources.getDrawable(R.region.gametable_btn_swap_highlight));
        // Flips its own toggle state on each click and passes the new state on as the
        // sort-by-flush flag.
        mSort.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ToggleButton button = (ToggleButton) event.getTarget();
                if (button.isToggle()) {
                    button.setToggle(false);
                } else {
                    button.setToggle(true);
                }
                mListener.onSortMethodChanged(button.isToggle());
            }
        });
        mSort.setToggle(false);
        pack();
        // Starts hidden so the first show() takes the branch that makes it visible and slides it
        // into place.
        setVisible(false);
    }

    public boolean isSortByFlush() {
        return mSort.isToggle();
    }

    /**
     * Clearing actions first stops a running hide slide. A hidden bar is made visible and then
     * slid to a horizontally centred spot at height R.getPixel(120). A visible bar only slides,
     * which re-centres it after pack() has changed its width.
     */
    public synchronized void show() {
        clearActions();
        if (! isVisible()) {
            addAction(FunActions.sequence(
                    FunActions.show(),
                    FunActions.moveTo(
                        Game.getWidth() / 2 - getWidth() / 2,
                        R.getPixel(120),
                        mAnimationSpeed,
                        Interpolation.exp5)));
        } else {
            addAction(FunActions.moveTo(
                        Game.getWidth() / 2 - getWidth() / 2,
                        R.getPixel(120),
                        mAnimationSpeed,
                        Interpolation.exp5));
        }
    }

    /**
     * Slides the bar down until its top meets the screen's bottom edge (y = -height), and only
     * then hides it. Does nothing if the bar is already hidden.
     */
    public synchronized void hide() {
        if (isVisible()) {
            clearActions();
            addAction(FunActions.sequence(
                    FunActions.moveTo(
                        Game.getWidth() / 2 - getWidth() / 2,
                        - getHeight(),
                        mAnimationSpeed,
                        Interpolation.exp5),
                    FunActions.hide()));
        }
    }

    /**
     * Sets the sort button to the given mode without calling the listener, which is only called
     * from the click handler.
     */
    public synchronized void updatePossibleHand(@NotNull List<Card> cards, boolean sortByFlush) {
        mSort.setToggle(sortByFlush);

        addActor(mTypeToButton.get(Hand.Type.FAULT));

        mPossibleHand = new HashMap<>();
        addActor(mTypeToButton.get(Hand.Type.FAULT));

        // Removes every type button except the reset button, so that only the types found below
        // are shown again.
        for (Map.Entry<Hand.Type, ToggleButton> entry : mTypeToButton.entrySet()) {
            if (entry.getKey() != Hand.Type.FAULT) {
                entry.getValue().remove();
            }
        }

        ArrayList<Hand.Type> availableHand = new ArrayList<>();

        HashMap<Integer, List<Hand>> hands = Evaluator.getPossibleHand(cards);
        ArrayList<Card> cloneCards = new ArrayList<>(cards);

        for (Map.Entry<Integer, List<Hand>> entry : hands.entrySet()) {
            for (Hand hand : entry.getValue()) {
                // A type's button is added the first time any hand of that type appears, so
                // buttons follow the order in which types are first met. Types with no button in
                // mTypeToButton get no button, but their hands are still stored.
                if (! availableHand.contains(hand.getHandType())) {
                    ToggleButton button = mTypeToButton.get(hand.getHandType());
                    if (button != null) {
                        addActor(button);
                        availableHand.add(hand.getHandType());
                    }
                }
                if (mPossibleHand.get(hand.getHandType()) == null) {
                    ArrayList<Hand> tmp = new ArrayList<>();
                    tmp.add(hand);
                    mPossibleHand.put(hand.getHandType(), tmp);
                } else {
                    mPossibleHand.get(hand.getHandType()).add(hand);
                }

                // Strikes the hand's cards from the copy; whatever remains was in no evaluated
                // hand.
                for (Iterator<Card> it = cloneCards.iterator(); it.hasNext();) {
                    Card card = it.next();
                    if (hand.getHandCards().contains(card)) {
                        it.remove();
                    }
                }
            }
        }

        // Each leftover card becomes a one-card hand filed under whatever type Hand gives it; no
        // button is added for these.
        if (cloneCards.size() > 0) {
            for (Card card : cloneCards) {
                Hand hand = new Hand(java.util.Collections.singletonList(card));
                if (mPossibleHand.get(hand.getHandType()) == null) {
                    ArrayList<Hand> tmp = new ArrayList<>();
                    tmp.add(hand);
                    mPossibleHand.put(hand.getHandType(), tmp);
                } else {
                    mPossibleHand.get(hand.getHandType()).add(hand);
                }
            }
        }

        // The sort button goes last, then pack() sizes the row before show() uses getWidth() to
        // centre it.
        addActor(mSort);
        pack();
        show();
    }

    /**
     * Clears all highlights, then lights the button of each type whose getCount() equals the
     * opponent type's and that has at least one hand heavier than the opponent's. Saving the hand
     * here also turns on the weight check in the click handler.
     */
    public synchronized void highLightPossibleHand(@NotNull Hand hand) {
        mOpponentHand = hand;
        highLightAllPossibleHand(false);
        for (Hand.Type type : mPossibleHand.keySet()) {
            if (type.getCount() == hand.getHandType().getCount()) {
                ArrayList<Hand> currentPlayerHand = mPossibleHand.get(type);
                for (Hand currentHand : currentPlayerHand) {
                    if (currentHand.getHandWeight() > hand.getHandWeight()) {
                        ToggleButton button =
                                mTypeToButton.get(currentHand.getHandType());
                        if (button != null) {
                            button.setToggle(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets every type button and the reset button, but not the sort button.
     */
    public synchronized void highLightAllPossibleHand(boolean isHighLight) {
        for (Map.Entry<Hand.Type, ToggleButton> buttons : mTypeToButton.entrySet()) {
            buttons.getValue().setToggle(isHighLight);
        }
    }
}
