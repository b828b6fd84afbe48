/*
 * Waiting slot that draws a status thumbnail over a spinning loading image. update() stores the
 * player and sets the ready state to whether a player is present. setReady() shows the spinner
 * only when not ready, and picks the on or off thumbnail from the stored player, not from the
 * ready flag.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;

public class ReadyPlayerSimple extends PanelLayout {

    private Image mLoading = null;
    private Image mThumbnail = null;
    private Player mPlayer = null;

    public ReadyPlayerSimple(Player player) {
        mThumbnail = new Image(Resources.getRegion(R.region.waiting_off));

        mLoading = new Image(Resources.getRegion(R.region.waiting_no_player));
        // The spinner is centred under the thumbnail and rotates about its own centre by 360
        // degrees every 3 seconds.
        mLoading.setPosition((mThumbnail.getWidth() - mLoading.getWidth()) / 2.0f, (mThumbnail.getHeight() - mLoading.getHeight()) / 2.0f);
        mLoading.setOrigin(mLoading.getWidth() / 2.0f, mLoading.getHeight() / 2.0f);
        mLoading.addAction(FunActions.forever(FunActions.rotateBy(360.0f, 3.0f)));

        mPlayer = player;

        addActor(mLoading);
        // Added after the spinner, so the thumbnail draws on top of it.
        addActor(mThumbnail);

        pack();

        update(player);
    }

    public String getPlayerID() {
        return mPlayer != null ? mPlayer.getPlayerID() : null;
    }

    public void setReady(boolean ready) {
        if (ready) {
            mLoading.setVisible(false);
        }
        else {
            mLoading.setVisible(true);
        }

        // Ready.matchEnd calls setReady(false) on filled slots, which brings back the spinner but
        // keeps the on thumbnail.
        if (mPlayer != null) {
            mThumbnail.setDrawable(Resources.getDrawable(R.region.waiting_on));
        }
        else {
            mThumbnail.setDrawable(Resources.getDrawable(R.region.waiting_off));
        }
    }

    public void update(Player player) {
        mPlayer = player;
        setReady(player != null);
    }
}
