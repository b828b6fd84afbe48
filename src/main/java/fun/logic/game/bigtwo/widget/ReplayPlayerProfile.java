/*
 * Builds a panel that shows a player's avatar in a frame, their level and their name, and later
 * refreshes those from a Player. initialize must run before updatePlayer, because updatePlayer
 * works on the name, level and avatar images that initialize creates. An avatar whose string
 * contains "http" is handled in one of two ways. If the stored last-modify date is more than seven
 * days old, it is downloaded and its bytes are cached. Otherwise the cached bytes are decoded on
 * the render thread. The panel owns each decoded avatar texture and disposes the previous one when
 * it swaps in a new one.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ByteArray;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;

public class ReplayPlayerProfile extends PanelLayout
{
    private Image mThumbnail = null;
    private ImageLabel mLevel = null;
    private String mLastThumbnail = null;
    private Drawable mDefaultThumbnail = null;
    private Texture mLoadedTexture = null;
    private Image mName = null;
    private Player mLastPlayerInfo = null;
    private boolean initialize = false;

    public boolean isInitialize()
    {
        return initialize;
    }

    /**
     * Points the avatar at the new texture before disposing the old one, so the image never draws
     * a disposed texture. The panel then owns the texture passed in, and callers must not dispose
     * it.
     */
    private void setThumbnailTexture(Texture texture)
    {
        mThumbnail.setDrawable(TextureUtil.textureToDrawable(texture));
        if (mLoadedTexture != null)
            mLoadedTexture.dispose();
        mLoadedTexture = texture;
    }

    public void initialize(Player user)
    {
        Image nicknameBackground = new Image(Resources.getNinePatch(R.region.mainmenu_bottombar));
        nicknameBackground.setSize(R.getPixel(1600), R.getPixel(90));
        // Centres the bar horizontally on the screen. For example, a screen width of 2000 and a
        // bar width of 1600 give x = 200.
        nicknameBackground.setX((Game.getWidth() - R.getPixel(1600)) / 2);

        Image thumbnailFrame = new Image(Resources.getDrawable(R.region.mainmenu_frame));
        thumbnailFrame.setPosition(R.getPixel(18), R.getPixel(18));

        mDefaultThumbnail = Resources.getDrawable(R.region.mainmenu_thumbnail);
        mThumbnail = new Image(mDefaultThumbnail);
        // Centres the avatar inside the frame by offsetting it half the size difference on each
        // axis.
        mThumbnail.setPosition(thumbnailFrame.getX() + (thumbnailFrame.getWidth() - mThumbnail.getWidth()) / 2, thumbnailFrame.getY() + (thumbnailFrame.getHeight() - mThumbnail.getHeight()) / 2);

        mLevel = new ImageLabel("1", 24, Color.BLACK.toIntBits(), false, false);
        mLevel.pack();
        mLevel.setAlignment(Align.center);
        // Centres the level label inside a slot 37 pixels wide that starts at x = 120.
        mLevel.setPosition(R.getPixel(120) + (R.getPixel(37) - mLevel.getWidth()) / 2, R.getPixel(29));

        mName = new Image(BigTwoGame.getText(user.getPlayerName(), 36, Color.WHITE.toIntBits(), false, true));
        mName.setTouchable(Touchable.disabled);
        mName.setPosition(R.getPixel(185), R.getPixel(90));

        // Actors draw in the order they are added, so the avatar goes in before the frame and the
        // frame is drawn over the avatar's edges.
        addActor(nicknameBackground);
        addActor(mThumbnail);
        addActor(thumbnailFrame);
        addActor(mLevel);
        addActor(mName);
        pack();

        initialize = true;
    }

    public void updatePlayer(final Player user)
    {
        updatePlayer(user, false);
    }

    public void updatePlayer(final Player user, boolean ranking)
    {
        // The name image is rendered again on every update. If the text call returns null, the
        // previous name stays on screen.
        Drawable td = BigTwoGame.getText(user.getPlayerName(), 36, Color.WHITE.toIntBits(), false, true);
        if (td != null)
        {
            mName.setDrawable(td);
            mName.setSize(td.getMinWidth(), td.getMinHeight());
        }

        mLevel.setText(user.getPlayerLevel() + "");

        // A null or empty avatar string takes the else branch and resets the avatar to the
        // default.
        if (user.getPlayerThumbnail() != null && !"".equals(user.getPlayerThumbnail()))
        {
            if (user.getPlayerThumbnail() != null && !user.getPlayerThumbnail().equals(mLastThumbnail))
            {
                // Only strings containing "http" are loaded here. Any other non-empty string
                // leaves the current avatar unchanged.
                if (user.getPlayerThumbnail().contains("http"))
                {
                    //check if the cached thumbnail is still fresh
                    long lastFetch = BigTwoGame.getInstance().getLastModifyDate(user.getPlayerThumbnail());
                    // The threshold is 60*60*24*7*1000 = 604,800,000 ms, which still fits in an
                    // int. A date 8 days old gives 691,200,000, so the value is true and the
                    // avatar is downloaded.
                    boolean fromCache = System.currentTimeMillis() - lastFetch > 60 * 60 * 24 * 7 * 1000;//over 7 days ago

                    //if not, fetch from url
                    if (fromCache)
                    {
                        // Shows the default image while the download runs. pack sizes the image to
                        // the default drawable, and that size is the resize target in the
                        // callback.
                        mThumbnail.setDrawable(mDefaultThumbnail);
                        mThumbnail.pack();

                        PixmapUtil.getPixmapFromURL(user.getPlayerThumbnail(), new PixmapUtil.Listener()
                        {
                            @Override
                            public void onComplete(String id, Pixmap pixmap, ByteArray array)
                            {
                                if (pixmap != null)
                                {
                                    // Scales the download to the current avatar size so it lines
                                    // up with the frame the same way the default does.
                                    pixmap = TextureUtil.resize(pixmap, new Vector2(mThumbnail.getWidth(), mThumbnail.getHeight()));
                                    setThumbnailTexture(new Texture(pixmap));
                                    // The Texture has already taken the pixel data, so the pixmap
                                    // is no longer needed.
                                    pixmap.dispose();
                                    // Stores the raw downloaded bytes under the same key that
                                    // getCache reads in the other branch.
                                    BigTwoGame.getInstance().setCache(id, array.toArray());
                                }
                                else
                                    mThumbnail.setDrawable(mDefaultThumbnail);
                            }
                        });
                    }
                    else
                    {//if fresh, fetch from local cache
                        // Decodes on the render thread, because a Texture can only be created
                        // where the GL context is current.
                        Gdx.app.postRunnable(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                byte[] byteArray = BigTwoGame.getInstance().getCache(user.getPlayerThumbnail());
                                if (byteArray != null)
                                {
                                    Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(byteArray);
                                    pixmap = TextureUtil.resize(pixmap, new Vector2(mThumbnail.getWidth(), mThumbnail.getHeight()));
                                    if (pixmap != null)
                                    {
                                        setThumbnailTexture(new Texture(pixmap));
                                        pixmap.dispose();
                                    }
                                    else
                                        mThumbnail.setDrawable(mDefaultThumbnail);
                                }
                                else
                                    mThumbnail.setDrawable(mDefaultThumbnail);
                            }
                        });
                    }
                }
            }
        }
        else
        {
            mLastThumbnail = null;
            mThumbnail.setDrawable(mDefaultThumbnail);
        }

        mLastPlayerInfo = user;
    }
}
