/*
 * Slides a small message box, with an optional rotating spinner placed before the text, between a
 * point below the screen and a position the caller chooses. One lazily created instance serves all
 * static calls. Each show rebuilds the content, resizes the background around it and records the
 * show and hide targets. Show and hide then animate toward the matching target after a short
 * delay. The widget stays on the stage after hiding and is re-added and brought to front on the
 * next show.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.HorizontalGroup;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Simple popup dialog for showing additional information.
 */
public class PopupMessageWidget extends PanelLayout {

    /**
     * Created on first use by getInstance. isShow checks it for null, so a query alone does not
     * build the widget.
     */
    private static PopupMessageWidget mInstance = null;

    /**
     * Seconds each slide takes, eased with exp5.
     */
    private float mAnimationSpeed = 0.5f;

    private HorizontalGroup mContent = null;

    private Image mMessage = null;

    /**
     * Target positions per actor. Only this widget is ever put in, so each loop below moves one
     * actor after a 0.1-second delay.
     */
    private Map<Actor, Vector2> mPositionShow = null;

    private Map<Actor, Vector2> mPositionHide = null;

    /**
     * Set as soon as an animation starts, not when it ends.
     */
    private boolean mShow = false;

    private Image mBackground = null;

    private Image mSpinner = null;

    /**
     * Constructor popup widget.
     */
    private PopupMessageWidget() {
        mPositionShow = new HashMap<Actor, Vector2>();
        mPositionHide = new HashMap<Actor, Vector2>();

        mBackground = new Image(Resources.getNinePatch(R.region.dialog_background_white_border));

        mSpinner = new Image(Resources.getDrawable(R.region.loading));
        // The origin sits at the center, so the endless rotation of -20 degrees every 0.2 seconds
        // spins the spinner in place.
        mSpinner.setOrigin(mSpinner.getWidth() / 2.0f, mSpinner.getHeight() / 2.0f);
        mSpinner.setPosition(
                mBackground.getX() + (mBackground.getWidth() - mSpinner.getWidth()) / 2.0f,
                mBackground.getY() + (mBackground.getHeight() - mSpinner.getHeight()) / 2.0f - R.getPixel(40));
        mSpinner.addAction(FunActions.forever(FunActions.rotateBy(-20, 0.2f)));

        mMessage = new Image();

        mContent = new HorizontalGroup();

        addActor(mBackground);
        addActor(mContent);
        pack();
        setPosition((Game.getWidth() - mBackground.getWidth()) / 2.0f,
                (Game.getHeight() - mBackground.getHeight()) / 2.0f);

        mPositionShow.put(this, new Vector2(getX(), getY()));
        // The hidden spot mirrors y below zero and drops a further getPixel(1100). A box at y 300
        // hides at -300 minus getPixel(1100).
        mPositionHide.put(this, new Vector2(getX(), -getY() - R.getPixel(1100)));

        // Starts at the hidden spot so the first show slides in from below.
        setPosition(getX(), -getY() - R.getPixel(1100));
    }

    /**
     * Change message.
     *
     * @param message New message.
     */
    private void setMessage(String message) {
        // Message text is rendered at size 24 in white.
        Drawable messageImage = BigTwoGame.getText(message, 24, Color.WHITE.toIntBits(), true, true);
        mMessage.setDrawable(messageImage);
        // The image and then the content row are packed so the background can be sized to them.
        mMessage.pack();
        mContent.pack();
        // The background adds getPixel(20) to each dimension and the content is centered on it,
        // leaving getPixel(10) on every side.
        mBackground.setSize(mContent.getWidth() + R.getPixel(20), mContent.getHeight() + R.getPixel(20));
        mContent.setPosition(mBackground.getX() + (mBackground.getWidth() - mContent.getWidth()) / 2.0f,
                mBackground.getY() + (mBackground.getHeight() - mContent.getHeight()) / 2.0f);
    }

    /**
     * Singleton.
     * @return Instance.
     */
    private static PopupMessageWidget getInstance() {
        if (mInstance == null) {
            mInstance = new PopupMessageWidget();
        }
        return mInstance;

    }

    /**
     * Whether or not this widget is showing message.
     * @return
     */
    public static boolean isShow() {
        return mInstance != null && getInstance().mShow;
    }

    /**
     * Show message.
     *
     * @param message Message.
     */
    public static void show(@NotNull String message, @NotNull Stage stage, int x, int y) {
        // Same as the spinner variant, with the spinner turned off.
        getInstance().showDialog(message, stage, false, x, y);
    }

    /**
     * Show message.
     *
     * @param message Message.
     * @param showSpinner Whether or not to display spinner.
     */
    public static void show(@NotNull String message, @NotNull Stage stage, boolean showSpinner, int x, int y) {
        getInstance().showDialog(message, stage, showSpinner, x, y);
    }

    /**
     * Show dialog.
     *
     * @param message Message
     * @param showSpinner Show spinner or not.
     */
    private void showDialog(@NotNull String message, @NotNull Stage stage, boolean showSpinner, int x, int y) {
        stage.addActor(this);
        toFront();
        // Content is rebuilt on every show, so the spinner appears only when requested, placed
        // before the message.
        mContent.clear();
        if (showSpinner) {
            mContent.addActor(mSpinner);
        }
        mContent.addActor(mMessage);
        setMessage(message);
        // A negative x is measured from the right edge. On a 1920-wide screen with a 400-wide
        // background, x = -20 becomes 1920 - 400 - 20 = 1500.
        if (x < 0) {
            x = (int) (Game.getWidth() - mBackground.getWidth() + x);
        }
        // Replaces the centered targets set in the constructor with the requested position; the
        // hidden target is derived from the same y.
        mPositionShow.put(this, new Vector2(x, y));
        mPositionHide.put(this, new Vector2(x, -y - R.getPixel(1100)));
        // Jumps to the hidden spot first, so every show slides in from below even if an earlier
        // message is still on screen.
        setPosition(x, -y - R.getPixel(1100));
        float duration = .1f;
        for (Map.Entry<Actor, Vector2> p : mPositionShow.entrySet()) {
            // Clearing actions cancels any slide still running, so a show that interrupts a hide
            // heads straight for the new target.
            p.getKey().clearActions();
            p.getKey().addAction(FunActions.delay(duration,
                    FunActions.moveTo(p.getValue().x, p.getValue().y, mAnimationSpeed, Interpolation.exp5)));
            duration += 0.1f;
        }
        mShow = true;
    }

    /**
     * Hide message
     */
    public static void hide() {
        getInstance().hideDialog();
    }

    /**
     * Hide dialog.
     */
    public void hideDialog() {
        // Same delays and easing as showing, but toward the stored hidden targets; the widget is
        // moved, not removed from its stage.
        float duration = .1f;
        for (Map.Entry<Actor, Vector2> p : mPositionHide.entrySet()) {
            p.getKey().clearActions();
            p.getKey().addAction(FunActions.delay(duration,
                    FunActions.moveTo(p.getValue().x, p.getValue().y, mAnimationSpeed, Interpolation.exp5)));
            duration += 0.1f;
        }
        mShow = false;
    }
}
