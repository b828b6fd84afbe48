/*
 * Shows a single lazily created dialog with cancel and Facebook buttons over a full-screen dim.
 * The constructor lays out the dialog, records a centered show position and an off-screen hide
 * position, and parks the dialog off-screen. show attaches it to the given stage, fades the dim in
 * and slides the dialog to its show position. hide, or either button, fades the dim out and slides
 * the dialog back, leaving it on the stage. mShow reflects the latest request, not whether an
 * animation has finished.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings ({"FieldCanBeLocal", "StaticFieldMayBeFinal"})
public class LinkFacebook extends PanelLayout {
    // Created on first use by getInstance and kept for the life of the class.
    private static LinkFacebook mInstance;
    // Seconds for both the dim fade and the slide.
    private float mAnimationSpeed = 0.5f;
    // Only the panel itself is stored, so the animation loops run once, with a 0.1s delay.
    private Map<Actor, Vector2> mPositionShow = new HashMap<>();
    private Map<Actor, Vector2> mPositionHide = new HashMap<>();
    private Listener mListener = null;
    private boolean mShow = false;
    private Image mDim = null;

    private LinkFacebook () {
        // Button container
        HorizontalGroup buttons = new HorizontalGroup();

        // Background dim
        mDim = new Image(Resources.getTexture(R.texture.dim));
        // Starts transparent and hidden so the first fade-in begins at alpha 0.
        mDim.getColor().a = 0;
        mDim.setVisible(false);
        addActor(mDim);

        // Cancel button
        Button cancel = new Button(
                Resources.getDrawable(R.region.login_dialog_btn_cancel),
                Resources.getDrawable(R.region.login_dialog_btn_cancel_down)
        );
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                // Handle close
                if (mListener != null) {
                    // onCancel runs before the hide animation starts.
                    mListener.onCancel();
                }
                hideDialog();
            }
        });

        // Ok button
        Button ok = new Button(
                Resources.getDrawable(R.region.login_dialog_btn_facebook),
                Resources.getDrawable(R.region.login_dialog_btn_facebook_down)
        );
        ok.setPosition(cancel.getWidth() + R.getPixel(20), cancel.getY());
        ok.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                if (mListener != null) {
                    // onOk runs before the hide animation starts.
                    mListener.onOk();
                }
                hideDialog();
            }
        });

        // Set up button container
        buttons.space(R.getPixel(10));
        buttons.addActor(cancel);
        buttons.addActor(ok);
        // In libgdx, 1 is Align.center.
        buttons.align(1);
        buttons.pack();
        // Centers the row within both button widths plus 40 scaled pixels, 20 pixels above the
        // bottom. For example, buttons 200 wide with spacing 10 pack to 410, so x = (400 + 40 -
        // 410) / 2 = 15.
        buttons.setPosition(
                (ok.getWidth() + cancel.getWidth() + R.getPixel(40) - buttons.getWidth()) / 2,
                R.getPixel(20)
        );

        // Background
        Image background = new Image(Resources.getDrawable(R.region.login_dialog_text_facebook));

        addActor(background);
        addActor(buttons);

        pack(); // IMPORTANT

        // Centering uses the background's size, not the packed panel's, so the dim's size does not
        // shift the dialog.
        setPosition(
                (Game.getWidth() - background.getWidth()) / 2,
                (Game.getHeight() - background.getHeight()) / 2
        );

        // Background dim
        mDim.setPosition(
                (Game.getWidth() - mDim.getWidth()) / 2 - getX(),
                (Game.getHeight() - mDim.getHeight()) / 2 - getY()
        );

        /**
         * Setup show and hide positions
         */
        mPositionShow.put(this, new Vector2(getX(), getY()));
        // For a centered y of 200 the hidden y is -1300, well below the screen.
        mPositionHide.put(this, new Vector2(getX(), -getY() - R.getPixel(1100)));
        // Starting at the hidden spot makes the first show slide in.
        setPosition(getX(), -getY() - R.getPixel(1100));
    }


    // Screen size is read only at construction, so both stored positions stay fixed afterwards.
    private static LinkFacebook getInstance () {
        if (mInstance == null) {
            mInstance = new LinkFacebook();
        }
        return mInstance;
    }

    public static boolean isShow () {
        return getInstance().mShow;
    }

    public static void show (@NotNull Stage stage, @NotNull Listener listener) {
        getInstance().showDialog(stage, listener);
    }

    private void showDialog (@NotNull Stage stage, @NotNull Listener listener) {
        // Setup stage
        stage.addActor(this);
        // Brings the dialog above actors added to the stage earlier.
        toFront();

        // Listener
        mListener = listener;

        // Animation
        float delay = 0.1f;
        // Stops an unfinished hide fade so the show sequence starts from the current alpha.
        mDim.clearActions();
        mDim.addAction(
                FunActions.sequence(
                        FunActions.show(),
                        FunActions.fadeIn(mAnimationSpeed)
                )
        );
        // Each entry starts 0.1s after the previous one.
        for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
            entry.getKey().clearActions();
            entry.getKey().addAction(
                    FunActions.delay(
                            delay,
                            FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)
                    )
            );
            // Increase delay
            delay += 0.1f;
        }
        // Set at once, while the slide is still running.
        mShow = true;
    }

    public static void hide () {
        getInstance().hideDialog();
    }

    // Does not detach the dialog; it stays on the stage below the screen. Buttons call this right
    // after notifying the listener.
    public void hideDialog () {
        // Animation
        float delay = 0.1f;
        mDim.clearActions();
        mDim.addAction(
                FunActions.sequence(
                        FunActions.fadeOut(mAnimationSpeed),
                        FunActions.hide()
                )
        );
        for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
            entry.getKey().clearActions();
            entry.getKey().addAction(
                    FunActions.delay(
                            delay,
                            FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)
                    )
            );
            // Increase delay
            delay += 0.1f;
        }
        mShow = false;
    }

    public interface Listener {
        void onOk ();

        void onCancel ();
    }
}
