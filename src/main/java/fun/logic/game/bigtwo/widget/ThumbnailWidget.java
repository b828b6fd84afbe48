/*
 * Shows a player's avatar in a panel, starting from a default drawable chosen by gender and
 * replacing it with an image from a URL once one loads. When the game's recorded time for that URL
 * is more than a week old, the image is downloaded again and its bytes are cached. Otherwise the
 * image is rebuilt from the game's byte cache on the render thread. Either way the image is scaled
 * to the thumbnail's current size and turned into a texture, then swapped in through
 * setThumbnailTexture.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ByteArray;

import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.logic.model.Player;

import org.jetbrains.annotations.NotNull;

public class ThumbnailWidget extends PanelLayout
{
    private HttpImage mThumbnail;
    private Drawable  mDefaultThumbnailMale = null;
    private Drawable  mDefaultThumbnailFemale = null;
    /**
     * The texture on screen, owned by this widget; only setThumbnailTexture replaces it, and it
     * disposes the old one.
     */
    private Texture   mTexture = null;

    public ThumbnailWidget(@NotNull final Drawable defaultThumbnailMale, @NotNull final Drawable defaultThumbnailFemale)
    {
        mThumbnail = new HttpImage(defaultThumbnailMale);
        mDefaultThumbnailMale = defaultThumbnailMale;
        mDefaultThumbnailFemale = defaultThumbnailFemale;

        addActor(mThumbnail);
        // Packing sizes the panel to the default drawable, so later images have a width and height
        // to be resized to.
        pack();
    }

    public void update(@NotNull final Player player, final boolean pending)
    {
        String targetURL;
        // The pending thumbnail is used only when it is asked for and set, so a player without one
        // still shows the regular thumbnail.
        if (pending && null != player.getPlayerThumbnailPending())
            targetURL = player.getPlayerThumbnailPending();
        else
            targetURL = player.getPlayerThumbnail();

        // Any gender other than Male gets the female default.
        update(targetURL, Player.Gender.Male == player.getPlayerGender());
    }

    public void update(final String targetURL, final boolean male)
    {
        final Drawable mDefaultThumbnail = male ? mDefaultThumbnailMale : mDefaultThumbnailFemale;

        // "".endsWith(targetURL) is true only for an empty URL, so this branch needs a non-null,
        // non-empty URL; the else branch shows the default.
        if (null != targetURL && !"".endsWith(targetURL))
        {
            final long timeDifference = System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(targetURL);

            // The threshold is 1000*60*60*24*7 = 604,800,000 ms, seven days; anything older is
            // downloaded again.
            if (timeDifference >  1000L * 60L * 60L * 24L * 7L)//time to refresh
            {
                // The default stays on screen while the download is in progress.
                mThumbnail.setDrawable(mDefaultThumbnail);
                mThumbnail.pack();

                final Drawable defaultDrawable = mDefaultThumbnail;
                PixmapUtil.getPixmapFromURL(targetURL, new PixmapUtil.Listener()
                {
                    @Override
                    public void onComplete(String url, Pixmap pixmap, ByteArray rawImageBytes)
                    {
                        if (null != pixmap)
                        {
                            // The image is scaled to whatever size the thumbnail has when the
                            // download finishes, and the resized pixmap is used from here on.
                            pixmap = TextureUtil.resize(pixmap, new Vector2(mThumbnail.getWidth(), mThumbnail.getHeight()));
                            setThumbnailTexture(new Texture(pixmap));

                            pixmap.dispose();

                            // The raw bytes are cached so that a later call within the week can
                            // rebuild the image without downloading it.
                            BigTwoGame.getInstance().setCache(url, rawImageBytes.toArray());
                        }
                        else
                        {
                            mThumbnail.setDrawable(defaultDrawable);
                        }
                    }
                });
            }
            else//check cache
            {
                final Drawable defaultDrawable = mDefaultThumbnail;
                // Texture creation needs the GL context, so the cache lookup and decoding are
                // posted to the render thread.
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        byte[] rawImageBytes = BigTwoGame.getInstance().getCache(targetURL);
                        if (null != rawImageBytes)
                        {
                            Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(rawImageBytes);
                            pixmap = TextureUtil.resize(pixmap, new Vector2(mThumbnail.getWidth(), mThumbnail.getHeight()));
                            if (null != pixmap)
                            {
                                setThumbnailTexture(new Texture(pixmap));

                                pixmap.dispose();
                            }
                            else
                            {
                                mThumbnail.setDrawable(defaultDrawable);
                            }
                        }
                        else
                        {
                            // With no cached bytes for this URL, the default drawable is shown.
                            mThumbnail.setDrawable(defaultDrawable);
                        }
                    }
                });
            }
        }
        else
        {
            mThumbnail.setDrawable(mDefaultThumbnail);
        }
    }

    private void setThumbnailTexture(final Texture texture)
    {
        // The new drawable is set before the old texture is disposed, so the image is never left
        // drawing a disposed texture.
        mThumbnail.setDrawable(TextureUtil.textureToDrawable(texture));
        if (null != mTexture)
            mTexture.dispose();
        mTexture = texture;
    }
}
