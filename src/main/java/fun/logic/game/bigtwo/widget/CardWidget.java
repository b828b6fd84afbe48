/*
 * Shows one playing card: a face image from the current design's atlas region list, picked by
 * finding the card ID's position in a fixed ID list, plus a dim overlay. When built with a
 * listener, a click toggles selection. Selecting slides the image and overlay up by 20% of their
 * height and notifies the listener. Design, cover and cached card size are static, so every
 * instance shares them. setHideCard swaps the face for the shared cover drawable and back.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.log.Mon;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Card;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CardWidget extends PanelLayout {
    public interface CardListener {
        void onCardSelected(Card card);
        void onCardDeselected(Card card);
    }

    /**
     * Cached on first call to getCardWidth or getCardHeight from region 1 of the design then in
     * use.
     */
    private static float mCardWidth = 0f;
    private static float mCardHeight = 0f;
    private static ResourceKey.Regions mRegion = R.regions.simple2__card;
    private static ResourceKey.Region mCover = R.region.cover_a;

    private Card mCard = null;
    private CardListener mCardListener = null;
    private Image mDimForeground = null;
    private Image mImage = null;
    private boolean mIsSelected = false;

    /**
     * A card ID's position in this list is the index of its face in the design's region list. For
     * example, ID 22 gives region 0 and ID 31 gives region 1.
     */
    private final List<Integer> mCardIndex = Arrays.asList(22, 21, 23, 24,
            32, 31, 33, 34,
            42, 41, 43, 44,
            52, 51, 53, 54,
            62, 61, 63, 64,
            72, 71, 73, 74,
            82, 81, 83, 84,
            92, 91, 93, 94,
            102, 101, 103, 104,
            112, 111, 113, 114,
            122, 121, 123, 124,
            132, 131, 133, 134,
            142, 141, 143, 144
    );

    public CardWidget(@NotNull Card card) {
        this(card, null);
    }

    public CardWidget(Card card, final CardListener listener) {
        // Times construction. The finally block stops the timer even if building the card throws.
        final String id = Mon.startTimer(getClass());
        try {
            mDimForeground = new Image(Resources.getDrawable(R.region.cover_dim));
            mDimForeground.setVisible(false);

            if (card != null) {
                // set image for the widget
                mImage = new Image(TextureUtil.atlasRegionToDrawable(Resources.getRegions(mRegion).get(mCardIndex.indexOf(card.getCardID()))));
                mCard = card;
            } else {
                // no card given, show a placeholder face
                mImage = new Image(TextureUtil.atlasRegionToDrawable(Resources.getRegions(mRegion).get(mCardIndex.indexOf(31))));
            }
            
            mCardListener = listener;
            if (mCardListener != null) {
                // Only cards that have a listener react to clicks; each click flips the current
                // selection.
                addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        BigTwoGame.playSound(R.sound.button, 1, 0L);
                        if (mIsSelected) {
                            setSelected(false);
                        } else {
                            setSelected(true);
                        }
                    }
                });
            }

            addActor(mImage);
            // Added after the image so the overlay draws over the face.
            addActor(mDimForeground);
            pack();
        } finally {
            Mon.stopTimer(id);
        }
    }

    public Card getAssociatedCard() {
        return mCard;
    }

    /**
     * Replaces the face immediately, even when the card is showing its cover.
     */
    public void changeCard(@NotNull Card card) {
        mCard = card;
        mImage.setDrawable(TextureUtil.atlasRegionToDrawable(Resources.getRegions(mRegion).get(mCardIndex.indexOf(card.getCardID()))));
    }

    /**
     * Changes only the static setting; existing cards keep their current drawable until it is set
     * again.
     */
    public static void changeCoverDesign(ResourceKey.Region region) {
        mCover = region;
    }

    public static void changeCardDesign(ResourceKey.Regions region) {
        mRegion = region;
    }

    /**
     * Hiding shows the shared cover; showing again looks up the face of mCard in the current
     * design.
     */
    public synchronized void setHideCard(boolean hide) {
        if (hide) {
            mImage.setDrawable(Resources.getDrawable(mCover));
        } else {
            mImage.setDrawable(TextureUtil.atlasRegionToDrawable(Resources.getRegions(mRegion).get(mCardIndex.indexOf(mCard.getCardID()))));
        }
    }

    /**
     * Fills both cached sizes together, so whichever getter runs first also primes the other.
     */
    public static float getCardWidth() {
        if (mCardWidth > 0) {
            return mCardWidth;
        }

        mCardWidth = Resources.getRegions(mRegion).get(1).originalWidth;
        mCardHeight = Resources.getRegions(mRegion).get(1).originalHeight;
        return mCardWidth;
    }

    public static float getCardHeight() {
        if (mCardHeight > 0) {
            return mCardHeight;
        }

        mCardWidth = Resources.getRegions(mRegion).get(1).originalWidth;
        mCardHeight = Resources.getRegions(mRegion).get(1).originalHeight;
        return mCardHeight;
    }

    public synchronized boolean isDim() {
        return mDimForeground.isVisible();
    }

    public synchronized void setDim(boolean enable) {
        mDimForeground.setVisible(enable);
    }

    public synchronized boolean isSelected() {
        return mIsSelected;
    }

    public synchronized void setSelected(boolean isSelected) {
        setSelected(isSelected, true);
    }

    /**
     * Passing triggerEvent false changes the state without calling the listener. A selected card
     * rises by 20% of its image height, for example 40px for a 200px card, over 0.1s. Clearing
     * actions first keeps quick repeated toggles from stacking moves. The listener receives mCard,
     * which is null for a card built without one.
     */
    public synchronized void setSelected(boolean isSelected, boolean triggerEvent) {
        mIsSelected = isSelected;
        float speed = 0.1f;
        if (!isSelected) { // unselect card
            mImage.clearActions();
            mImage.addAction(FunActions.moveTo(mImage.getX(), 0, speed));
            mDimForeground.clearActions();
            mDimForeground.addAction(FunActions.moveTo(mDimForeground.getX(), 0, speed));
            if (mCardListener != null && triggerEvent) {
                mCardListener.onCardDeselected(mCard);
            }
        } else { // select card
            mImage.clearActions();
            mImage.addAction(FunActions.moveTo(mImage.getX(), mImage.getHeight() * 0.2f, speed));
            mDimForeground.clearActions();
            mDimForeground.addAction(FunActions.moveTo(mDimForeground.getX(), mDimForeground.getHeight() * 0.2f, speed));
            if (mCardListener != null && triggerEvent) {
                mCardListener.onCardSelected(mCard);
            }
        }
    }
}
