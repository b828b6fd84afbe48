/*
 * Builds a two-option bail-out dialog and reports the chosen option to a Listener as an action
 * code. The constructor lays out every part, records for each animated actor a shown position (its
 * laid-out spot) and a hidden position (400px below the origin minus its height), then parks all
 * of them at the hidden spot. show() slides them up one after another while fading in a screen
 * dim, and hide() reverses that. update(Player) refreshes the option texts and gem price from the
 * game config and the player. The second option stays untouchable while the countdown stored in
 * BankruptPreference is above 1000.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.preference.BankruptPreference;

import java.util.HashMap;
import java.util.Map;

public class Bankrupt extends Dialog {

    /**
     * Gets the action code of the row that was clicked, one of ACTION_GEMS or ACTION_FREE.
     */
    public interface Listener {
        void onBailOut(int action);
    }

    /**
     * One tappable row: a button image, a label centred on it vertically at x 150px, and a dim
     * overlay shown while the button is pressed. Clicks are routed to the enclosing dialog's
     * mListener.
     */
    public class OptionRow extends PanelLayout {
        private int mAction = 0;
        private Image mDimForeground = null;
        private Image mButton = null;
        private ImageLabel mLabel = null;

        public OptionRow(int action, Drawable button, String label) {
            mAction = action;
            mDimForeground = new Image(Resources.getDrawable(R.region.bankruptcy_dim));
            // The overlay is drawn on top of the button, so it must not take touches or presses
            // would never reach the button underneath.
            mDimForeground.setTouchable(Touchable.disabled);
            mDimForeground.setVisible(false);

            mButton = new Image(button);
            mButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // With no listener the click does nothing, not even the sound.
                    if (mListener != null) {
                        BigTwoGame.playSound(R.sound.button, 1, 0L);
                        mListener.onBailOut(mAction);
                    }
                }
            });

            mLabel = new ImageLabel(label, 26, true);
            mLabel.setTouchable(Touchable.disabled);
            // The button has not been moved yet, so its y is 0 and this is just (buttonHeight -
            // labelHeight) / 2.
            mLabel.setPosition(R.getPixel(150), mButton.getY() + (mButton.getHeight() - mLabel.getHeight()) / 2f);

            // Press feedback only: touchDown shows the overlay and touchUp hides it again.
            mButton.addListener(new ActorGestureListener() {
                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    mDimForeground.setVisible(true);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    mDimForeground.setVisible(false);
                }
            });

            // Add order is draw order: button, then label, then the overlay on top of both.
            addActor(mButton);
            addActor(mLabel);
            addActor(mDimForeground);
            pack();
        }

        /**
         * The position is worked out again because new text can change the label's height.
         */
        public void setMessage(String message) {
            mLabel.setText(message);
            mLabel.setPosition(R.getPixel(150), mButton.getY() + (mButton.getHeight() - mLabel.getHeight()) / 2f);
        }
    }

    public static final int ACTION_GEMS = 0;
    public static final int ACTION_FREE = 1;

    /**
     * Duration in seconds of each slide and of the dim fade.
     */
    private final float mAnimationSpeed = 0.5f;
    /**
     * Each animated actor maps to its on-screen and off-screen target. HashMap iteration order is
     * unspecified, so which actor gets which stagger delay does not follow insertion order.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<Actor, Vector2>();
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<Actor, Vector2>();

    private Listener mListener = null;
    private Image mDim = null;
    private ThumbnailWidget mThumbnail = null;
    private ImageLabel mFree = null;
    private CountDownTextWidget mCD = null;
    private OptionRow mOption1 = null;
    private OptionRow mOption2 = null;
    private ImageLabel mPrice = null;

    public Bankrupt(Listener listener) {
        super();
        setName(Bankrupt.class.getSimpleName());
        mListener = listener;

        mDim = new Image(Resources.getTexture(R.texture.dim));
        // The dim starts transparent and invisible; show() makes it visible and fades it in.
        mDim.getColor().a = 0f;
        mDim.setVisible(false);
        addActor(mDim);

        Image title = new Image(Resources.getNinePatch(R.region.dialog_red_penal));
        title.setWidth(R.getPixel(1030));
        // Pins the title bar to the top of the 570px-high panel area.
        title.setPosition(0f, R.getPixel(570) - title.getHeight());

        ImageLabel label = new ImageLabel(Resources.getString(R.strings.title_bankrupt), 32);
        label.setAlignment(Align.center);
        label.setPosition(title.getX() + (title.getWidth() - label.getWidth()) / 2f, title.getY() + (title.getHeight() - label.getHeight()) / 2f);

        final Image bg = new Image(Resources.getTexture(R.texture.friendlist_bluebackground));
        bg.setSize(R.getPixel(1030), R.getPixel(570));

        final Button close = new Button(Resources.getDrawable(R.region.dialog_close), Resources.getDrawable(R.region.dialog_red_close_down));
        close.setPosition(title.getWidth() - close.getWidth(), title.getY());
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        PanelLayout dialog = new PanelLayout();

        // make sure that the background is behind everything
        Image whiteBg = new Image(Resources.getNinePatch(R.region.dialog_white_bg));
        dialog.addActor(whiteBg);
        dialog.addActor(bg);
        dialog.addActor(title);
        dialog.addActor(close);
        dialog.addActor(label);
        dialog.pack();
        // Set after pack() so the white backing takes the panel's final packed size.
        whiteBg.setSize(dialog.getWidth(), dialog.getHeight()); // to match dialog's actual size
        addActor(dialog);

        mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
        // Hidden y is 400px below the origin minus the actor's height, so the whole actor sits
        // below the dialog's origin.
        mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(400) - dialog.getHeight()));

        // Adding the zoom widget
        Image zoom = new Image(Resources.getDrawable(R.region.bankruptcy_search));
        addActor(zoom);

        mPositionShow.put(zoom, new Vector2(zoom.getX(), zoom.getY()));
        mPositionHide.put(zoom, new Vector2(zoom.getX(), -R.getPixel(400) - zoom.getHeight()));

        // add the thumbnail widget
        Image thumbnailBorder = new Image(Resources.getDrawable(R.region.bankruptcy_thumbnailframe));
        thumbnailBorder.setPosition(R.getPixel(140), R.getPixel(120));
        mPositionShow.put(thumbnailBorder, new Vector2(thumbnailBorder.getX(), thumbnailBorder.getY()));
        mPositionHide.put(thumbnailBorder, new Vector2(thumbnailBorder.getX(), -R.getPixel(400) - thumbnailBorder.getHeight()));

        mThumbnail = new ThumbnailWidget(Resources.getDrawable(R.region.bankruptcy_thumbnail), Resources.getDrawable(R.region.bankruptcy_female_thumbnail));
        mThumbnail.setPosition(thumbnailBorder.getX() + (thumbnailBorder.getWidth() - mThumbnail.getWidth()) / 2f, thumbnailBorder.getY() + (thumbnailBorder.getHeight() - mThumbnail.getHeight()) / 2f);
        addActor(mThumbnail);
        // The frame is added after the thumbnail so it draws over the thumbnail's edges.
        addActor(thumbnailBorder);

        mPositionShow.put(mThumbnail, new Vector2(mThumbnail.getX(), mThumbnail.getY()));
        mPositionHide.put(mThumbnail, new Vector2(mThumbnail.getX(), -R.getPixel(400) - mThumbnail.getHeight()));

        // Adding bankrupt stamp
        Image stamp = new Image(Resources.getDrawable(R.region.bankruptcy_stamp));
        stamp.setPosition(thumbnailBorder.getX() + (thumbnailBorder.getWidth() - stamp.getWidth()) / 2f, thumbnailBorder.getY() + (thumbnailBorder.getHeight() - stamp.getHeight()) / 2f);
        // Added after the frame and centred on it, so the stamp draws over both.
        addActor(stamp);

        mPositionShow.put(stamp, new Vector2(stamp.getX(), stamp.getY()));
        mPositionHide.put(stamp, new Vector2(stamp.getX(), -R.getPixel(400) - stamp.getHeight()));

        // Add the first option
        mOption1 = new OptionRow(ACTION_GEMS, Resources.getDrawable(R.region.bankruptcy_no1), Resources.getString(R.strings.label_bailout_option1));
        // Option 1 sits at 2*h - 80px and option 2 at h - 80px. With equal row heights of 100px
        // that gives y 120 and 20, exactly one row apart.
        mOption1.setPosition(dialog.getWidth() - mOption1.getWidth() - R.getPixel(10), mOption1.getHeight() * 2f - R.getPixel(80));
        addActor(mOption1);

        mPositionShow.put(mOption1, new Vector2(mOption1.getX(), mOption1.getY()));
        mPositionHide.put(mOption1, new Vector2(mOption1.getX(), -R.getPixel(400) - mOption1.getHeight()));

        Image gem = new Image(Resources.getDrawable(R.region.bankruptcy_gem));
        // The initial "x30" text is replaced by update() with the configured bail-out cost.
        mPrice = new ImageLabel("x30", 24, true);
        // The gem sits directly above the price label, and the label is centred under it.
        gem.setY(mPrice.getHeight());
        mPrice.setX((gem.getWidth() - mPrice.getWidth()) / 2f);

        PanelLayout group = new PanelLayout();
        group.addActor(gem);
        group.addActor(mPrice);
        group.pack();
        // Not touchable, so taps on the gem and price fall through to the row's button.
        group.setTouchable(Touchable.disabled);
        group.setPosition(mOption1.getWidth() - group.getWidth() - R.getPixel(40), (mOption1.getHeight() - group.getHeight()) / 2f);
        mOption1.addActor(group);

        // Add the second option
        mOption2 = new OptionRow(ACTION_FREE, Resources.getDrawable(R.region.bankruptcy_no2), Resources.getString(R.strings.label_bailout_option2));
        mOption2.setPosition(dialog.getWidth() - mOption2.getWidth() - R.getPixel(10), mOption2.getHeight() - R.getPixel(80));
        addActor(mOption2);

        mPositionShow.put(mOption2, new Vector2(mOption2.getX(), mOption2.getY()));
        mPositionHide.put(mOption2, new Vector2(mOption2.getX(), -R.getPixel(400) - mOption2.getHeight()));

        mFree = new ImageLabel("FREE", 24, true);
        mFree.setTouchable(Touchable.disabled);
        mCD = new CountDownTextWidget("00:00", new Label.LabelStyle(Resources.getBitmapFont(R.bitmapFont.font_number_24), Color.WHITE));
        // Runs when the countdown ends. It checks the stored countdown again and either unlocks
        // the free option or starts a new countdown with the remaining value, the same two
        // branches the constructor takes.
        mCD.setListener(new CountDownTextWidget.Listener() {
            @Override
            public void onFinish() {
                if (BankruptPreference.getCountDown() <= 1000L) {
                    // we have a free bailout
                    mOption2.setTouchable(Touchable.enabled);
                    mFree.setVisible(true);
                    mCD.setVisible(false);
                } else {
                    // we might still have timer left, restart the timer
                    mOption2.setTouchable(Touchable.disabled);
                    mFree.setVisible(false);
                    mCD.setVisible(true);

                    mCD.setHideIfZero(true);
                    mCD.setTimeLeft(BankruptPreference.getCountDown());
                    mCD.startCountDown();
                }
            }
        });

        PanelLayout verticalGroup = new PanelLayout();
        verticalGroup.addActor(mFree);
        verticalGroup.addActor(mCD);
        verticalGroup.pack();
        verticalGroup.setPosition(mOption2.getWidth() - verticalGroup.getWidth() - R.getPixel(40), (mOption2.getHeight() - verticalGroup.getHeight()) / 2f + R.getPixel(5));
        mOption2.addActor(verticalGroup);

        // Initial state: unlock option 2 at once, or lock it and show a running countdown until
        // onFinish unlocks it.
        if (BankruptPreference.getCountDown() <= 1000L) {
            // enable free bail out
            mFree.setVisible(true);
            mCD.setVisible(false);
            mOption2.setTouchable(Touchable.enabled);
        } else {
            // timer still left, start the countdown
            mOption2.setTouchable(Touchable.disabled);
            mFree.setVisible(false);
            mCD.setVisible(true);

            mCD.setHideIfZero(true);
            mCD.setTimeLeft(BankruptPreference.getCountDown());
            mCD.startCountDown();
        }

        // Adding bailout message
        ImageLabel msg = new ImageLabel(Resources.getString(R.strings.message_bailout), 32, Color.WHITE.toIntBits(), true, true);
        // Places the message just above option 1, indented 20px.
        msg.setPosition(mOption1.getX() + R.getPixel(20), mOption1.getY() + mOption1.getHeight() + R.getPixel(15));
        addActor(msg);

        mPositionShow.put(msg, new Vector2(msg.getX(), msg.getY()));
        mPositionHide.put(msg, new Vector2(msg.getX(), -R.getPixel(400) - msg.getHeight()));
        pack();
        // Centres the group on screen using the panel's size, not the packed group's size.
        setPosition((Game.getWidth() - dialog.getWidth()) / 2f, (Game.getHeight() - dialog.getHeight()) / 2f);
        // Centres the dim on screen in this group's local coordinates by subtracting the group's
        // own position.
        mDim.setPosition((Game.getWidth() - mDim.getWidth()) / 2f - getX(), (Game.getHeight() - mDim.getHeight()) / 2f - getY());

        // Moves every mapped actor to its hidden spot, so the first show() slides them in from
        // below. The dim is not in the maps and is handled separately.
        synchronized (mPositionShow) {
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
            }
        }
    }

    /**
     * Uses the highest bail-out chip value over the player's unlocked lobbies, starting from 0. If
     * that value is above the player's recovery chips, option 1 shows the option3 text with that
     * value; otherwise it shows the option1 text with the recovery chips. For example, lobbies
     * worth 5000 and 20000 with 10000 recovery chips give option3 text filled with 20000 in K/M/B
     * format.
     */
    public void update(Player player) {
        double price = 0;
        for (String lobbyID : player.getPlayerUnlockedLobby()) {
            if (BigTwoGame.getConfig().getGameBailoutChips().get(lobbyID) > price) {
                price = BigTwoGame.getConfig().getGameBailoutChips().get(lobbyID);
            }
        }

        if (price > player.getPlayerRecoveryChip()) {
            String msg = Resources.getString(R.strings.label_bailout_option3);
            mOption1.setMessage(msg.replace("{chip}", StringUtils.formatKMB(price)));
        } else {
            String msg = Resources.getString(R.strings.label_bailout_option1);
            mOption1.setMessage(msg.replace("{chip}", StringUtils.formatKMB(player.getPlayerRecoveryChip())));
        }

        String msg = Resources.getString(R.strings.label_bailout_option2);
        // Option 2's {chip} placeholder is filled with the configured bankrupt help value.
        mOption2.setMessage(msg.replace("{chip}", NumberFormat.format(BigTwoGame.getConfig().getGameBankruptHelpValue())));

        mPrice.setText("x" + NumberFormat.format(BigTwoGame.getConfig().getGameBailoutCost().getProductValue()));

        mThumbnail.update(player, true);
    }

    @Override
    public void show() {
        // Both show() and hide() lock on mPositionShow, covering both position maps.
        synchronized (mPositionShow) {
            float delay = 0.05f;

            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));

            // Starts are staggered: the first actor waits 0.05s and each next one 0.05s more. With
            // the eight mapped actors the last one starts at 0.40s, and each slide takes 0.5s with
            // exp5 easing.
            for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
                // Clearing first stops a hide slide that is still running from fighting this move.
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                delay += 0.05f;
            }
        }
    }

    @Override
    public void hide() {
        synchronized (mPositionShow) {
            float delay = 0.05f;

            mDim.clearActions();
            // The dim fades out first and only then becomes invisible.
            mDim.addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));

            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().clearActions();
                // Actors stay visible while they slide back down to their hidden spots, using the
                // same 0.05s stagger as show().
                entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                delay += 0.05f;
            }
            // Called right after the slides are scheduled, not after they finish.
            super.hide();
        }
    }
}
