/*
 * Shows a modal prompt with two card images, an arrow between them and yes/no buttons, over a
 * screen-wide dim layer. The yes and no buttons play the button sound and report true or false to
 * the Listener passed to the constructor; they do not close the prompt themselves. update swaps
 * only the right-hand target card. show and hide fade the prompt and the dim in or out over half a
 * second, and the prompt accepts touches only while shown.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Card;

import org.jetbrains.annotations.NotNull;

public class ChangeDiamondThree extends Dialog {
    /**
     * Callback for the button choice: true means the yes button was pressed and false means the no
     * button was pressed.
     */
    public interface Listener {
        void onChange(final boolean select);
    }

    private CardWidget mTargetCard = null;
    private Listener mListener = null;
    private Image mDim = null;

    public ChangeDiamondThree(@NotNull Listener listener) {
        mListener = listener;

        Image mCircle = new Image(Resources.getDrawable(R.region.changecard_circle));
        mCircle.setTouchable(Touchable.disabled);

        Button btnYes = new Button(
            Resources.getDrawable(R.region.changecard_btn_yes),
            Resources.getDrawable(R.region.changecard_dimbtn_yes)
        );
        // The yes button's right edge sticks out 25 px beyond the circle's right edge, 10 px above
        // the bottom.
        btnYes.setPosition(
            mCircle.getWidth() - btnYes.getWidth() + R.getPixel(25),
            R.getPixel(10)
        );
        btnYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0L);
                mListener.onChange(true);
            }
        });

        Button btnNo = new Button(
            Resources.getDrawable(R.region.changecard_btn_no),
            Resources.getDrawable(R.region.changecard_dimbtn_no)
        );
        // The no button mirrors the yes button, sticking out 25 px past the circle's left edge.
        btnNo.setPosition(
            -R.getPixel(25),
            R.getPixel(10)
        );
        btnNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0L);
                mListener.onChange(false);
            }
        });

        Image mArrow = new Image(Resources.getDrawable(R.region.changecard_arrow));
        mArrow.setTouchable(Touchable.disabled);
        // The arrow is centred on the circle and then moved 15 px left.
        mArrow.setPosition(
            (mCircle.getWidth() - mArrow.getWidth()) / 2.0f - R.getPixel(15),
            (mCircle.getHeight() - mArrow.getHeight()) / 2.0f
        );

        // Both card widgets start with the same card; update later replaces only mTargetCard, so
        // this smaller left card never changes.
        CardWidget mOldCard = new CardWidget(new Card(31));
        mOldCard.setTouchable(Touchable.disabled);
        mOldCard.setScale(0.7f);
        mOldCard.setPosition(
            R.getPixel(60),
            R.getPixel(140)
        );

        mTargetCard = new CardWidget(new Card(31));
        mTargetCard.setTouchable(Touchable.disabled);
        mTargetCard.setScale(0.9f);
        mTargetCard.setPosition(
            R.getPixel(190),
            R.getPixel(125)
        );

        addActor(btnYes);
        addActor(btnNo);
        addActor(mCircle);
        addActor(mArrow);
        addActor(mOldCard);
        addActor(mTargetCard);

        pack();

        // The prompt is centred on the circle's size rather than on the whole group, then raised
        // 190 px above screen centre.
        setPosition(
            (Game.getWidth() - mCircle.getWidth()) / 2.0f,
            (Game.getHeight() - mCircle.getHeight()) / 2.0f + R.getPixel(190)
        );

        mDim = new Image(Resources.getTexture(R.texture.dim));
        mDim.getColor().a = 0.0f;
        mDim.setVisible(false);
        // Children use coordinates relative to the prompt, so the prompt's own position is
        // subtracted to centre the dim on the screen; this must follow setPosition above.
        mDim.setPosition(
            (Game.getWidth() - mDim.getWidth()) / 2.0f - getX(),
            (Game.getHeight() - mDim.getHeight()) / 2.0f - getY()
        );
        addActor(mDim);

        // Moves the dim behind all other children so it shades only what lies under the prompt.
        mDim.toBack();

        // The prompt starts fully transparent and untouchable, so the first show fades in from
        // zero.
        getColor().a = 0.0f;
        hide();
    }

    public void update(@NotNull final Card card) {
        mTargetCard.changeCard(card);
    }

    @Override
    public void show() {
        super.show();
        // Clearing pending actions first stops an unfinished hide fade from running after this
        // show.
        mDim.clearActions();
        mDim.addAction(
            FunActions.sequence(
                FunActions.show(),
                FunActions.fadeIn(0.5f)
            )
        );

        clearActions();
        addAction(
            FunActions.sequence(
                FunActions.show(),
                FunActions.fadeIn(0.5f)
            )
        );

        setTouchable(Touchable.enabled);
    }

    @Override
    public void hide() {
        super.hide();

        mDim.clearActions();
        mDim.addAction(
            FunActions.sequence(
                FunActions.fadeOut(0.5f),
                FunActions.hide()
            )
        );

        clearActions();
        addAction(
            FunActions.sequence(
                FunActions.fadeOut(0.5f),
                FunActions.hide()
            )
        );

        // Touch is turned off at once, while the fade-out is still visible, so the buttons cannot
        // fire during it.
        setTouchable(Touchable.disabled);
    }
}
