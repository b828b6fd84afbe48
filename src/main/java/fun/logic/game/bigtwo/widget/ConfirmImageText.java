/*
 * A single shared confirmation panel that slides a text message, an optional spinner and optional
 * Cancel/Ok buttons onto a stage over a fading dim overlay. The static show and hide calls go
 * through a lazily created instance, so every caller reuses the same actors and listener slot.
 * showDialog attaches the panel to the given stage, renders the message into an image, fades the
 * dim in and moves the panel to its stored show position. hideDialog fades the dim out and moves
 * the panel back below the screen. A button click starts the hide before calling the listener.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ConfirmImageText extends PanelLayout {

    /**
     * Callbacks for the two buttons; each runs after the hide animation has already been started.
     */
    public interface Listener {
        void onCancel();
        void onOk();
    }

    /**
     * Created on first use by getInstance; null until then, which isShow relies on.
     */
    private static ConfirmImageText mInstance;
    private float mAnimationSpeed = 0.5f;
    private Image mMessage;
    /**
     * Target positions per actor for the show and hide slides; the constructor puts only the panel
     * itself into each map.
     */
    private Map<Actor, Vector2> mPositionShow;
    private Map<Actor, Vector2> mPositionHide;
    private Listener mListener;
    /**
     * True from showDialog until hideDialog runs; it flips at the start of the animation, not at
     * its end.
     */
    private boolean mShow;

    //Dialog widgets
    private Image mBackground;
    /**
     * Full-screen overlay that starts fully transparent and invisible; showDialog fades it in and
     * hideDialog fades it out.
     */
    private Image mDim;
    private Button mCancel;
    private Button mOk;
    private HorizontalGroup mButtons;
    private Image mSpinner;

    private ConfirmImageText() {
        mAnimationSpeed = 0.5f;
        mMessage = null;
        mPositionShow = null;
        mPositionHide = null;
        mListener = null;
        mShow = false;
        mBackground = null;
        mDim = null;
        mCancel = null;
        mOk = null;
        mButtons = null;
        mSpinner = null;

        //Create the button group horizontal layout and the position maps
        mButtons = new HorizontalGroup();
        mPositionShow = new HashMap<Actor, Vector2>();
        mPositionHide = new HashMap<Actor, Vector2>();

        //Dimmed background overlay
        mDim = new Image(new Texture(Gdx.files.internal("background/dim" + BigTwoGame.getDPI() + ".png")));
        mDim.getColor().a = 0f;
        mDim.setVisible(false);
        addActor(mDim);

        //Cancel button
        mCancel = new Button(Resources.getDrawable(R.region.login_dialog_btn_cancel), Resources.getDrawable(R.region.login_dialog_btn_cancel_down));
        mCancel.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0l);
                // The hide animation starts before the listener runs, so the listener may call
                // show again to reuse the dialog.
                Listener listener = mListener;
                // The listener is copied first because hideDialog does not clear mListener, while
                // a show called from inside the callback replaces it.
                hideDialog();
                if(listener != null) listener.onCancel();
            }
        });

        //Ok button
        mOk = new Button(Resources.getDrawable(R.region.login_dialog_btn_ok), Resources.getDrawable(R.region.login_dialog_btn_ok_down));
        mOk.setPosition(mCancel.getWidth()+R.getPixel(20), mCancel.getY());
        mOk.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0l);
                Listener listener = mListener;
                hideDialog();
                if(listener != null) listener.onOk();
            }
        });

        mButtons.space(R.getPixel(20));
        mButtons.addActor(mCancel);
        mButtons.addActor(mOk);
        mButtons.align(Align.center);
        mButtons.pack();
        // Centres the button row inside the background. With both buttons 100 wide and R.getPixel
        // returning its argument, the background is 260 wide and the row is 220 wide (20 spacing),
        // so x = (260 - 220) / 2 = 20, and the row sits 20 above the bottom.
        mButtons.setPosition((mOk.getWidth() + mCancel.getWidth() + R.getPixel(60) - mButtons.getWidth()) / 2, R.getPixel(20));

        mBackground = new Image(Resources.getNinePatch(R.region.dialog_background_white_border));
        // The width is both buttons plus 60, which leaves 20 on each side and 20 between them.
        mBackground.setWidth(mOk.getWidth() + mCancel.getWidth() + R.getPixel(60));
        mBackground.setHeight(R.getPixel(270));

        //Spinner
        mSpinner = new Image(Resources.getDrawable(R.region.loading));
        // A centred origin makes the rotation spin the spinner in place.
        mSpinner.setOrigin(mSpinner.getWidth()/2, mSpinner.getHeight()/2);
        // Centred horizontally and 40 below the background's vertical centre, below the message,
        // which sits 50 above it.
        mSpinner.setPosition(mBackground.getX() + (mBackground.getWidth() - mSpinner.getWidth()) / 2,
                mBackground.getY() + (mBackground.getHeight() - mSpinner.getHeight())/2 - R.getPixel(40));
        // Rotates by -20 degrees every 0.2 seconds without end, so it turns continuously even
        // while the spinner is hidden.
        mSpinner.addAction(FunActions.forever(FunActions.rotateBy(-20.0f, 0.2f)));

        mMessage = new Image();

        addActor(mBackground);
        addActor(mButtons);
        addActor(mMessage);
        addActor(mSpinner);
        // pack sizes the panel to its children before the centring below uses its position.
        pack();
        setPosition((Game.getWidth()-mBackground.getWidth()) / 2, (Game.getHeight()-mBackground.getHeight()) / 2);
        // Child positions are relative to the panel, so the panel's own x and y are subtracted to
        // keep the dim centred on the screen.
        mDim.setPosition((Game.getWidth()-mDim.getWidth()) / 2 - getX(), (Game.getHeight()-mDim.getHeight()) / 2 - getY());

        mPositionShow.put(this, new Vector2(getX(), getY()));
        // The hide target is far below the screen. For example, a centred y of 200 gives -200 -
        // 1100 = -1300.
        mPositionHide.put(this, new Vector2(getX(), -getY() - R.getPixel(1100)));

        //Always hide first
        setPosition(getX(), -getY() - R.getPixel(1100));
    }

    private void setMessage(String message) {
        // Renders the message to a drawable at size 36 in white, and the image is then packed to
        // that drawable's size.
        Drawable messageImage = BigTwoGame.getText(message, 36, Color.WHITE.toIntBits(), true, true);
        mMessage.setDrawable(messageImage);
        mMessage.pack();
        // Centred horizontally and 50 above the background's vertical centre.
        mMessage.setPosition(mBackground.getX() + (mBackground.getWidth() - mMessage.getWidth()) / 2,
                             mBackground.getY() + (mBackground.getHeight() - mMessage.getHeight()) / 2 + R.getPixel(50));
    }

    private static ConfirmImageText getInstance() {
        if(mInstance == null) {
            mInstance = new ConfirmImageText();
        }

        return mInstance;
    }

    public static boolean isShow() {
        // Checks the field directly so that asking the state does not create the dialog.
        return (mInstance != null) ? getInstance().mShow : false;
    }
    public static void show(@NotNull String message, @NotNull Stage stage, Listener listener) {
        getInstance().showDialog(message, stage, listener, true, true, false);
    }

    public static void show(@NotNull String message, @NotNull Stage stage, Listener listener, boolean showCancel, boolean showOk, boolean showSpinner) {
        getInstance().showDialog(message, stage, listener, showCancel, showOk, showSpinner);
    }

    private void showDialog(@NotNull String message, @NotNull Stage stage, Listener listener, boolean showCancel, boolean showOk, boolean showSpinner) {

        // Adding the panel to the stage moves it there from any earlier parent, and toFront keeps
        // it above actors added since.
        stage.addActor(this);
        toFront();
        mSpinner.setVisible(showSpinner);
        mListener = listener;

        //Set the message
        setMessage(message);

        //Fade in the dim, then slide the dialog into place
        float delay = 0.1f;
        // Clearing the actions cancels a running fade-out, so a show that arrives mid-hide takes
        // over cleanly.
        mDim.clearActions();
        mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));

        for(Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
            entry.getKey().clearActions();
            // Each entry starts after a delay that grows by 0.1 seconds. With only the panel in
            // the map, it waits 0.1 seconds and then eases into place over mAnimationSpeed
            // seconds.
            entry.getKey().addAction(FunActions.delay(delay, FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)));
            delay += 0.1f;
        }

        //Show only the requested buttons
        mShow = true;
        // With neither button requested, the whole row is hidden and made untouchable so no click
        // can reach it.
        if(!showCancel && !showOk) {
            mButtons.setVisible(false);
            mButtons.setTouchable(Touchable.disabled);
        } else {
            mButtons.setVisible(true);
            mButtons.setTouchable(Touchable.enabled);

            if(!showCancel) {
                mCancel.remove();
                // The row is not repacked here, so x is computed for Ok alone. With widths of 100
                // and 260: (260 - 100) / 2 = 80, which centres Ok at 130.
                mButtons.setPosition((mOk.getWidth() + mCancel.getWidth() + R.getPixel(60) - mOk.getWidth()) / 2, R.getPixel(20));
            } else {
                // Re-adds Cancel after an earlier show removed it; Ok is moved after it so
                // Cancel stays on the left.
                mButtons.addActor(mCancel);
                mOk.toFront();
                // Re-centres the row from its current width, as the constructor does.
                mButtons.setPosition((mOk.getWidth() + mCancel.getWidth() + R.getPixel(60) - mButtons.getWidth()) / 2, R.getPixel(20));
            }
        }
    }

    /**
     * Creates the instance if none exists yet. Hiding leaves the panel on the stage, parked below
     * the screen.
     */
    public static void hide() {
        getInstance().hideDialog();
    }

    public void hideDialog() {

        float delay = 0.1f;
        mDim.clearActions();
        // The dim is hidden after it finishes fading, so it stops drawing once it is transparent.
        mDim.addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));

        for(Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
            entry.getKey().clearActions();
            entry.getKey().addAction(FunActions.delay(delay, FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)));
            delay += 0.1f;
        }

        mShow = false;
    }


}
