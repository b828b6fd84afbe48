/*
 * Builds one widget from a hand's cards, sorted and fanned from left to right, each card
 * overlapping half of the previous one with small random tilt and offset, then packs the panel to
 * fit. setDim passes the flag to every card.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.log.Mon;
import fun.logic.common.util.math.RandomUtils;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.Hand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HandWidget extends PanelLayout {
    /**
     * Kept so setDim reaches the cards directly without scanning the children.
     */
    private final List<CardWidget> mCardWidget;

    public HandWidget (@NotNull final Hand hand) {
        String timer = Mon.startTimer(getClass());
        try {
            mCardWidget = new ArrayList<>();
            List<Card> cards = hand.getHandCards();
            // Card.CompareID order is the left-to-right order on screen.
            Collections.sort(cards, new Card.CompareID());
            int currentX = 0;
            for (Card card : cards) {
                CardWidget image = new CardWidget(card);
                mCardWidget.add(image);
                image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
                // On WebGL the random tilt is skipped and cards stay upright.
                if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                    image.setRotation(RandomUtils.nextInt(0, 6) - 3);
                }
                // Each card starts half a card width after the previous one, plus small random
                // jitter. With cards 100 wide, the base x values run 0, 50, 100.
                image.setPosition(RandomUtils.nextInt(0, 5) + currentX, RandomUtils.nextInt(0, 5));
                currentX += image.getWidth() * 0.5f;
                addActor(image);
            }
            // Setup panel
            pack();
        } finally {
            Mon.stopTimer(timer);
        }
    }

    public synchronized void setDim (boolean dim) {
        for (CardWidget cardWidget : mCardWidget) {
            cardWidget.setDim(dim);
        }
    }
}
