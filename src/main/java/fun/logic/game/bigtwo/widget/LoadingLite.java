/*
 * Shows a single lazily created loading spinner that spins from the moment it is built. show
 * recenters it on the given stage, brings it to the front and fades it in. hide fades it out and
 * hides it but leaves it attached. mShow records the latest request, not the fade's progress.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.asset.R;

@SuppressWarnings ("FieldCanBeLocal")
public class LoadingLite extends PanelLayout {
    private static LoadingLite mInstance;
    private boolean mShow = false;
    private final float mAnimationSpeed = 0.3f;

    private LoadingLite () {
        // Loading Spinner
        Image background = new Image(Resources.getDrawable(R.region.loading_spinner));
        background.setOrigin(background.getWidth() / 2, background.getHeight() / 2);
        // Turns -20 degrees every 0.2s, or 100 degrees per second, on the child image.
        background.addAction(
                FunActions.forever(FunActions.rotateBy(-20f, 0.2f))
        );
        addActor(background);

        // Starts invisible; the show action in show makes it visible before the fade-in.
        setVisible(false);
        pack();
    }

    private static LoadingLite getInstance () {
        if (mInstance == null) {
            mInstance = new LoadingLite();
        }
        return mInstance;
    }

    public synchronized static void show (Stage stage) {
        // Setup position
        getInstance().setPosition(
                Game.getWidth() / 2 - (getInstance().getWidth() / 2),
                Game.getHeight() / 2 - (getInstance().getHeight() / 2)
        );

        // Setup stage
        stage.addActor(getInstance());
        getInstance().toFront();

        // Only the panel's own actions are cleared, so the spinner keeps rotating.
        getInstance().clearActions();
        getInstance().addAction(
                FunActions.sequence(
                        FunActions.show(),
                        FunActions.fadeIn(getInstance().mAnimationSpeed)
                )
        );
        getInstance().mShow = true;
    }

    public synchronized static void hide () {
        // Cancels an unfinished fade-in so the fade-out starts from the current alpha.
        getInstance().clearActions();
        getInstance().addAction(
                FunActions.sequence(
                        FunActions.fadeOut(getInstance().mAnimationSpeed),
                        FunActions.hide()
                )
        );
        getInstance().mShow = false;
    }

    public static boolean isShow () {
        return getInstance().mShow;
    }
}
