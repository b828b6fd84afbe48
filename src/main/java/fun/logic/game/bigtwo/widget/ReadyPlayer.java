/*
 * Panel row for one player showing a thumbnail inside a frame, a name label, a trophy and rank, a
 * red or green indicator, and a level label. The constructor lays out each child relative to the
 * background's height and the frame's position, then calls update(). update() either fills the row
 * for a player or resets it to an empty slot. Both paths end in setReady(), which picks the
 * indicator colour and decides whether the name label is shown.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;

public class ReadyPlayer extends PanelLayout {

    private Image mName = null;
    private Image mIndicator = null;
    private Image mThumbnail = null;
    private Drawable mDefaultThumbnail = null;
    private Player mPlayer = null;
    private ImageLabel mLevel = null;
    private Image mThumbnailFrame = null;
    private ImageLabel mRank = null;
    private Image mTrophy = null;
    /**
     * Waiting-text drawable built once in the constructor and restored by update(null).
     */
    private Drawable mNameDrawable = null;

    public ReadyPlayer(Player player) {
        // bg
        Image background = new Image(Resources.getNinePatch(R.region.readypage_whitepanel));
        background.setWidth(R.getPixel(600));

        // thumbnail
        mDefaultThumbnail = Resources.getDrawable(R.region.readypage_mask);


        // thumbnail frame
        mThumbnailFrame = new Image(Resources.getDrawable(R.region.readypage_thumbnailframe));
        // Centres the frame vertically, and the next line reuses that gap as the left margin, e.g.
        // background 140 and frame 120 give 10 for both.
        mThumbnailFrame.setY((background.getHeight() - mThumbnailFrame.getHeight()) / 2.0f);
        mThumbnailFrame.setX(mThumbnailFrame.getY());

        // The thumbnail is centred inside the frame and added before it, so the frame draws over
        // the picture.
        mThumbnail = new Image(mDefaultThumbnail);
        mThumbnail.setPosition(
            mThumbnailFrame.getX() + (mThumbnailFrame.getWidth() - mThumbnail.getWidth()) / 2.0f,
            mThumbnailFrame.getY() + (mThumbnailFrame.getHeight() - mThumbnail.getHeight()) / 2.0f
        );


        // name
        mNameDrawable = BigTwoGame.getText(Resources.getString(R.strings.message_waiting), 24, Color.WHITE.toIntBits(), false, true);
        mName = new Image(mNameDrawable);
        mName.setPosition(R.getPixel(150), background.getHeight() - mName.getHeight() - R.getPixel(20));

        mTrophy = new Image(Resources.getDrawable(R.region.readypage_trophy));
        mTrophy.setPosition(R.getPixel(150), mName.getY() - mTrophy.getHeight() - R.getPixel(10));
        mTrophy.setVisible(false);

        mRank = new ImageLabel("", 24);
        mRank.pack();
        mRank.setPosition(mTrophy.getX() + mTrophy.getWidth() + R.getPixel(10), mTrophy.getY() + (mTrophy.getHeight() - mRank.getHeight()) / 2.0f);


        // indicator
        mIndicator = new Image(Resources.getDrawable(R.region.readypage_btn_red));
        // Indicator is anchored to the bottom-right corner of the background.
        mIndicator.setPosition(background.getWidth() - mIndicator.getWidth(), 0);

        // level
        mLevel = new ImageLabel("1", 24, Color.BLACK.toIntBits(), false, false);
        mLevel.pack();
        // Centres the level text in a 30-pixel slot that begins 92 pixels right of the frame.
        mLevel.setPosition(mThumbnailFrame.getX() + R.getPixel(92) + (R.getPixel(30) - mLevel.getWidth()) / 2.0f, R.getPixel(8));

        addActor(background);
        addActor(mThumbnail);
        addActor(mThumbnailFrame);
        addActor(mName);
        addActor(mTrophy);
        addActor(mRank);
        addActor(mIndicator);
        addActor(mLevel);

        pack();

        // Runs the same update path used later, so a null player builds an empty row.
        update(player);
    }

    /**
     * Returns null for an empty row; Ready relies on this to find free slots.
     */
    public String getPlayerID() {
        return mPlayer != null ? mPlayer.getPlayerID() : null;
    }

    /**
     * Ready swaps the name image for the ready text and resizes it to the drawable's minimum size;
     * not ready hides the name entirely.
     */
    public void setReady(boolean ready) {
        if (ready) {
            mIndicator.setDrawable(Resources.getDrawable(R.region.readypage_btn_green));
            Drawable drawable = BigTwoGame.getText(Resources.getString(R.strings.label_ready), 24, Color.WHITE.toIntBits(), false, true);
            mName.setDrawable(drawable);
            mName.setSize(drawable.getMinWidth(), drawable.getMinHeight());
            mName.setVisible(true);
        }
        else {
            mIndicator.setDrawable(Resources.getDrawable(R.region.readypage_btn_red));
            mName.setVisible(false);
        }
    }

    /**
     * Sets the player first, so getPlayerID() reflects the change before any visuals update.
     */
    public void update(Player player) {
        mPlayer = player;
        if (player != null) {
            Drawable drawable = BigTwoGame.getText(Resources.getString(R.strings.label_ready), 24, Color.WHITE.toIntBits(), false, true);
            mName.setDrawable(drawable);
            mName.setSize(drawable.getMinWidth(), drawable.getMinHeight());
            mName.setVisible(true);
            mThumbnailFrame.setVisible(true);
            mLevel.setVisible(false);
            mThumbnail.setVisible(true);
            mTrophy.setVisible(false);
            // A filled row is always marked ready right away.
            setReady(true);
        }
        else {
            mTrophy.setVisible(false);
            mRank.setText("");
            mThumbnailFrame.setVisible(false);
            mLevel.setVisible(false);
            mThumbnail.setVisible(false);
            mThumbnail.setDrawable(mDefaultThumbnail);
            // The waiting text is restored here, but setReady(false) on the next lines hides the
            // name.
            mName.setDrawable(mNameDrawable);
            mName.setSize(mNameDrawable.getMinWidth(), mName.getMinHeight());
            setReady(false);
        }
    }
}
