/*
 * Shows one centered reward popup at a time over a dimmed screen, with a title banner, optional
 * fireworks and sound, and a content panel supplied by a ContentType subclass. The static show and
 * hide methods drive one shared instance. show fades the dim and panel in and hands the content to
 * the inner container; any show made while a popup is up is queued with its listener. hide fades
 * everything out, then a final action clears the showing flag, calls the stored listener once and
 * shows the next queued entry. A click on the panel and the end of the countdown timer both route
 * into hide.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.CountDownTimer;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Popup Message Widget
 */
public class PopupMessage extends PanelLayout {

    /**
     * Reference to all event listener.
     */
    public static abstract class Listener<T> {

        /**
         * Object handed in at construction so that subclasses can reach it from onDialogDismiss.
         */
        protected T mReference = null;

        public Listener(T reference) {
            mReference = reference;
        }

        /**
         * On dialog dismiss.
         */
        public abstract void onDialogDismiss();
    }

    /**
     * Single instance
     */
    private static PopupMessage mInstance = new PopupMessage();

    /**
     * Content container
     */
    private PopupMessageContainer mContent = new PopupMessageContainer();

    /**
     * Is currently showing dialog
     */
    private boolean show = false;

    /**
     * Auto-dismiss timer. show starts it only when the content's duration is above zero, and every
     * hide stops it first.
     */
    private CountDownTimer mTimer = null;

    /**
     * Listener
     */
    private Listener mListener = null;

    /**
     * Only one center popup message can be exist, so we put the rest in queue.
     */
    private Array<Pair<ContentType, Listener>> mQueue = new Array<Pair<ContentType, Listener>>();

    /**
     * Background
     */
    private Image mDim = null;

    /**
     * Popup message widget
     */
    public PopupMessage() {
        // The dim starts fully transparent and hidden, so the first show fades it in from nothing.
        mDim = new Image(Resources.getTexture(R.texture.dim));
        mDim.getColor().a = 0.0f;
        mDim.setVisible(false);
        addActor(mDim);

        // Set size.
        setX((Game.getWidth() - mContent.getWidth()) / 2.0f);
        setY((Game.getHeight() - mContent.getHeight()) / 2.0f);
        // The dim is a child, so its position is in this group's coordinates. Subtracting the
        // group's own x and y centers it on the whole screen rather than on the panel.
        mDim.setPosition((Game.getWidth() - mDim.getWidth()) / 2.0f - getX(),
                (Game.getHeight() - mDim.getHeight()) / 2.0f - getY());
        addActor(mContent);
        setSize(mContent.getWidth(), mContent.getHeight());
        // The group starts transparent; show fades it in and hide fades it back to zero.
        getColor().a = 0.0f;

        // Click to dismiss
        addListener(new ClickListener() {
            // Clicks on the panel or on the dim, which is a child and bubbles its clicks up here,
            // dismiss the popup.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        // onTick does nothing; only the finish callback matters, and it dismisses the popup the
        // same way a click does.
        mTimer = new CountDownTimer(5000, new CountDownTimer.Listener() {
            @Override
            public void onTick(CountDownTimer timer) {

            }

            @Override
            public void onFinish(CountDownTimer timer) {
                hide();
            }
        });
    }

    /**
     * Whether or not this widget is showing.
     * @return
     */
    public static boolean isShow() {
        // Stays true through the fade-out and only turns false when hide's final action runs, so a
        // show made during that half second is queued instead of shown.
        return mInstance.show;
    }

    /**
     * Show popup
     *
     * @param content Contents to be shown.
     * @param listener Event listener of current show sequence.
     */
    public static void show(Stage stage, ContentType content, Listener listener) {
        // A popup that is already up, or still fading out, makes this content wait in the queue
        // together with its own listener.
        if (!mInstance.show) {
            mInstance.mDim.clearActions();
            mInstance.mDim.addAction(FunActions.sequence(
                    FunActions.show(),
                    FunActions.fadeIn(0.5f)));
            // Stored so that hide can call it exactly once, after the fade-out finishes.
            mInstance.mListener = listener;
            mInstance.show = true;
            // Re-adding and bringing to front keeps the popup above anything the stage gained
            // since the last show.
            stage.addActor(mInstance);
            mInstance.toFront();
            // Drops any leftover fade from an earlier hide before the new fade-in starts.
            mInstance.clearActions();
            mInstance.setOrigin(0, Game.getHeight());
            // Content is swapped in before the fade starts, so the title, fireworks and items
            // appear together with the panel.
            mInstance.mContent.update(content);
            // Touch is enabled first so the panel can be clicked while it fades in; hide turns it
            // off again at the end of its sequence.
            mInstance.addAction(FunActions.sequence(FunActions.touchable(Touchable.enabled), FunActions.fadeIn(0.5f)));
            // The ContentType default of -1, or any value not above zero, leaves the popup up
            // until it is clicked.
            if (content.mShowDuration > 0) {
                mInstance.mTimer.start(content.mShowDuration);
            }
        } else {
            mInstance.mQueue.add(new Pair<ContentType, Listener>(content, listener));
        }
    }

    /**
     * Hide
     */
    public static void hide() {
        // Stopping the timer first means a countdown still running cannot fire hide later against
        // the next popup.
        mInstance.mTimer.stop();
        // Cancels a fade-in that may still be running, so the fade-out starts from the current
        // alpha.
        mInstance.clearActions();
        mInstance.mDim.clearActions();
        mInstance.mDim.addAction(FunActions.sequence(
                FunActions.fadeOut(0.5f), FunActions.hide()
        ));
        mInstance.addAction(FunActions.sequence(
                FunActions.fadeOut(0.5f),
                new Action() {
                    // Runs once after the fade-out. Returning true ends it in the same frame, so
                    // the sequence moves on to disabling touch.
                    @Override
                    public boolean act(float delta) {
                        try {
                            mInstance.show = false;
                        } finally {
                            // The field is cleared before the call, so a show issued from inside
                            // onDialogDismiss installs its own listener without it being wiped. In
                            // that case show is already true again when the queue is checked
                            // below, so the dequeued entry is pushed back to the end of the queue.
                            if (mInstance.mListener != null) {
                                Listener listener = mInstance.mListener;
                                mInstance.mListener = null;
                                listener.onDialogDismiss();
                            }
                            // Entries come out first-in first-out; show re-adds this widget to the
                            // stage it is still attached to.
                            if (mInstance.mQueue.size > 0) {
                                // Show next content.
                                Pair<ContentType, Listener> pair = mInstance.mQueue.removeIndex(0);
                                show(mInstance.getStage(), pair.first, pair.second);
                            }
                        }
                        return true;
                    }
        }, FunActions.touchable(Touchable.disabled)));
    }

    /**
     * Popup message content base class.
     */
    public static abstract class ContentType extends PanelLayout {

        /**
         * Passed to the container's title setter, which is marked not-null, so it must be set
         * before the content is shown.
         */
        public String mTitle = null;

        /**
         * When true, update starts two firework effects and plays the win sound.
         */
        public boolean mShowFireworks = true;

        /**
         * Countdown length handed to the timer; zero or negative, like this default, disables
         * auto-dismiss.
         */
        public long mShowDuration = -1;

        /**
         * Show content
         */
        public abstract void show();

        /**
         * Content item
         */
        public static class ContentItem extends PanelLayout {

            /**
             * Content item consists of a background, an icon and a text label.
             *
             * @param text Text label
             * @param icon Icon region
             * @param background Background region
             */
            public ContentItem(String text, ResourceKey.Region icon, ResourceKey.Region background) {
                // The background defines the item's width. The icon is centered over it at
                // getPixel(150) up, and the label is centered within a getPixel(100) band starting
                // at getPixel(80).
                Image backgroundImage = new Image(Resources.getDrawable(background));
                Image iconImage = new Image(Resources.getDrawable(icon));
                iconImage.setPosition((backgroundImage.getWidth() - iconImage.getWidth()) / 2.0f, R.getPixel(150));
                ImageLabel label = new ImageLabel("", 32, true);
                label.setText(text);
                label.setAlignment(Align.center);
                // Packing before positioning gives the label its real size for the centering math.
                label.pack();
                label.setPosition((backgroundImage.getWidth() - label.getWidth()) / 2.0f,
                        R.getPixel(80) + (R.getPixel(100) - label.getHeight()) / 2.0f);
                addActor(backgroundImage);
                addActor(iconImage);
                addActor(label);
                // Sizes the item to its children; the content class relies on this width to place
                // items side by side.
                pack();
            }
        }
    }

    /**
     * Popup message container.
     */
    public class PopupMessageContainer extends PanelLayout {

        /**
         * The title and its banner are never added as children. drawEffect draws them by hand, on
         * top of the effects, and only while the popup is showing.
         */
        private Image mTitle = null;

        private Image mTitleBackground = null;

        private Image mBackground = null;

        /**
         * Keeps up to two freed effects for reuse, matching the pair that resetEffect obtains per
         * update.
         */
        private ParticleEffectPool mEffectPool = null;

        /**
         * Effects currently playing. drawEffect frees and removes each one once it completes, so
         * effects from successive shows can overlap.
         */
        private ArrayList<ParticleEffectPool.PooledEffect> mPooledEffect = new ArrayList<ParticleEffectPool.PooledEffect>();

        private ContentType mLastContent = null;

        /**
         * Baseline height for the title row; the expression works out to getPixel(528).
         */
        private int mHeight = R.getPixel(770 + 640 - 882);

        /**
         * Constructor of popup message container.
         */
        public PopupMessageContainer() {
            mTitle = new Image();
            mTitleBackground = new Image(Resources.getNinePatch(R.region.popup_title));
            // The title image is still empty here, so the banner starts as just the two
            // getPixel(85) side margins.
            mTitleBackground.setWidth(R.getPixel(85) * 2 + mTitle.getWidth());
            mBackground = new Image(Resources.getTexture(R.texture.levelup));
            mBackground.setWidth(R.getPixel(1600));
            ParticleEffect fireworks = Resources.getParticle(R.praticle.fireworks);
            mEffectPool = new ParticleEffectPool(fireworks, 2, 2);
            addActor(mBackground);
            // Only the background is a child so far, so pack sizes this container, and through it
            // the outer panel, to the background.
            pack();
        }

        /**
         * Set title of content
         *
         * @param title Title of content.
         */
        private void setTitle(@NotNull String title) {
            // Renders the title at size 48 in white into a drawable, then sizes the image to that
            // drawable's minimum size.
            Drawable t = BigTwoGame.getText(title,
                    48, Color.WHITE.toIntBits(), true, true);
            mTitle.setDrawable(t);
            mTitle.setSize(t.getMinWidth(), t.getMinHeight());
            // Title and banner are centered on the screen width shifted right by getPixel(200),
            // not on the container. A title 300 wide gets a banner 2·getPixel(85)+300 wide, and
            // both share one center.
            mTitle.setPosition((Game.getWidth() - mTitle.getWidth()) / 2 +  R.getPixel(200),
                    mHeight - R.getPixel(125));
            mTitleBackground.setWidth(R.getPixel(85) * 2 + mTitle.getWidth());
            mTitleBackground.setPosition(
                    (Game.getWidth() - mTitleBackground.getWidth()) / 2.0f + R.getPixel(200),
                    mHeight - mTitleBackground.getHeight() / 2.0f - R.getPixel(110));
        }

        /**
         * Reset particle effect.
         */
        private void resetEffect() {
            // Runs after setTitle, so both effects sit getPixel(50) inside the left and right ends
            // of the new banner.
            ParticleEffectPool.PooledEffect effect1 = mEffectPool.obtain();
            effect1.setPosition(mTitleBackground.getX() + R.getPixel(50),
                    mTitleBackground.getY() + R.getPixel(50));
            ParticleEffectPool.PooledEffect effect2 = mEffectPool.obtain();
            effect2.setPosition(mTitleBackground.getX() + mTitleBackground.getWidth() - R.getPixel(50),
                     mTitleBackground.getY() + R.getPixel(50));
            BigTwoGame.playSound(R.sound.win, 1, 0);
            mPooledEffect.add(effect1);
            mPooledEffect.add(effect2);
        }

        /**
         * Update
         *
         * @param content New content
         */
        public void update(@NotNull ContentType content) {
            // The title must come first because resetEffect places the fireworks from the banner
            // position it sets.
            setTitle(content.mTitle);
            if (content.mShowFireworks) {
                resetEffect();
            }
            // Only one content actor is attached at a time; the previous one is detached before
            // the new one is added.
            if (mLastContent != null) {
                mLastContent.remove();
            }
            mLastContent = content;
            mLastContent.setPosition((mBackground.getWidth() - mLastContent.getWidth()) / 2.0f,
                    R.getPixel(50));
            // Starts the content's own entry animation before the content is attached.
            mLastContent.show();
            addActor(mLastContent);
        }

        /**
         * Draw particle effect.
         *
         * @param batch
         * @param parentAlpha
         */
        private void drawEffect(Batch batch, float parentAlpha) {
            Iterator<ParticleEffectPool.PooledEffect> effects = mPooledEffect.iterator();
            while (effects.hasNext()) {
                ParticleEffectPool.PooledEffect effect = effects.next();
                // Drawing with the raw frame delta also advances the effect. Completed effects go
                // back to the pool and are removed through the iterator, so the list can shrink
                // mid-loop.
                effect.draw(batch, Gdx.graphics.getRawDeltaTime());
                if (effect.isComplete()) {
                    effect.free();
                    effects.remove();
                }
            }
            // Effects keep playing after dismissal, but the title and banner are drawn only while
            // the outer widget's show flag is set.
            if (show) {
                mTitleBackground.draw(batch, parentAlpha);
                mTitle.draw(batch, parentAlpha);
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Effects are drawn after the children so they appear over the panel.
            super.draw(batch, parentAlpha);
            // The batch is begun only if the caller has not already begun it, and is then ended
            // again to leave it as it was found.
            if (batch.isDrawing()) {
                drawEffect(batch, parentAlpha);
            } else {
                batch.begin();
                drawEffect(batch, parentAlpha);
                batch.end();
            }
        }
    }
}
