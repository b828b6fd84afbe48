/*
 * A test screen that draws the main menu background and adds a Ready widget created with the count
 * 3 and an empty exit callback, then shows the widget on the stage. It reports itself as the TEST
 * screen and sends render exceptions to tracking.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.widget.Ready;

public class TestUIScreen extends Screen implements ResponseListener {

    public TestUIScreen() {

        System.out.println("asd");

        Image image = new Image(Resources.getTexture(R.texture.mainmenu_background));
        image.setPosition((getWidth() - image.getWidth()) / 2.0f, (getHeight() - image.getHeight()) / 2.0f);
        addActor(image);

        final Ready red = new Ready(new Ready.Listener() {
            @Override
            public void onReadyExit() {}
        }, 3);
        addActor(red);

        // The widget is added as an actor and then shown on mStage.
        red.show(mStage);
    }

    @Override
    public ScreenIdentifier getScreenID() {
        return BigTwoGame.ScreenIdentifiers.TEST;
    }

    /**
     * Response and timeout callbacks are empty, so messages sent to this listener are ignored.
     */
    @Override
    public void onResponseArrived(Response response) { }

    @Override
    public void onRequestTimeout(Request request) { }

    @Override
    public void handleRenderException(Exception e) {
        BigTwoGame.trackException(getScreenID().toString() + ".render", e);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false without changing screens.
        return false;
    }
}
