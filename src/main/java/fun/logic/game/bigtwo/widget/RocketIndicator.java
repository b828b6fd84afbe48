/*
 * Shows a dialog at the top centre of the screen with a rocket graphic and a multiplier image. The
 * dialog starts fully transparent and hidden. update swaps the multiplier image for the one
 * matching a power of two from 1 to 8192. show and hide fade the dialog in or out over half a
 * second.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.game.bigtwo.asset.R;

public class RocketIndicator extends Dialog
{
    private Image mFactor = null;

    public RocketIndicator()
    {
        //Background
        Image background = new Image(Resources.getDrawable(R.region.gametable_top_panel));
        //Indicator
        Image rocketIndicator = new Image(Resources.getDrawable(R.region.gametable_rocketstraight1));
        rocketIndicator.setPosition(R.getPixel(55), R.getPixel(60));
        //Base Factor
        mFactor = new Image(Resources.getDrawable(R.region.gametable_rocketx1024));
        // Places the multiplier 10 pixels right of the rocket and 40 pixels above the rocket's
        // base.
        mFactor.setPosition(rocketIndicator.getX() + rocketIndicator.getWidth() + R.getPixel(10), rocketIndicator.getY() + R.getPixel(40));

        addActor(background);
        addActor(rocketIndicator);
        addActor(mFactor);
        pack();

        // Centres the dialog horizontally. Because scene2d's y axis points up, y = screen height
        // minus dialog height puts the top edge flush with the top of the screen.
        setPosition((Game.getWidth() - getWidth()) / 2, Game.getHeight() - getHeight());

        // Starting at alpha zero makes the first show fade in from invisible instead of popping
        // in.
        getColor().a = 0.0f;
        hide();
    }

    public void update(int point)
    {
        // Any value not listed, such as 0 or 3, matches no case and leaves the previous multiplier
        // image in place.
        switch (point)
        {
            case 1:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx1));
                break;
            case 2:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx2));
                break;
            case 4:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx4));
                break;
            case 8:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx8));
                break;
            case 16:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx16));
                break;
            case 32:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx32));
                break;
            case 64:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx64));
                break;
            case 128:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx128));
                break;
            case 256:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx256));
                break;
            case 512:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx512));
                break;
            case 1024:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx1024));
                break;
            case 2048:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx2048));
                break;
            case 4096:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx4096));
                break;
            case 8192:
                mFactor.setDrawable(Resources.getDrawable(R.region.gametable_rocketx8192));
                break;
        }
    }

    public void show()
    {
        super.show();
        // Cancels a running fade-out first. Otherwise its trailing hide step would still fire and
        // hide the dialog right after it was shown.
        clearActions();
        addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
    }

    public void hide()
    {
        super.hide();
        clearActions();
        // Fades out first and hides afterwards, so the dialog stays visible for the whole fade.
        addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
    }
}
