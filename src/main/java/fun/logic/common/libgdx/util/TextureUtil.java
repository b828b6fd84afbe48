package fun.logic.common.libgdx.util;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Drawables and pixmaps made at run time.
 */
public class TextureUtil {

    /**
     * Drawable that owns its run-time Texture: whoever drops it disposes the texture.
     */
    public static class UnmanagedTextureRegionDrawable extends TextureRegionDrawable {
        public UnmanagedTextureRegionDrawable(TextureRegion region) {
            super(region);
        }
    }

    private TextureUtil() {
    }

    /**
     * Wraps a texture made at run time, with linear filtering.
     */
    public static Drawable textureToDrawable(Texture texture) {
        // The filter is set on the texture itself, so it changes every other use of the same
        // texture too.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return new UnmanagedTextureRegionDrawable(new TextureRegion(texture));
    }

    /**
     * Shared drawable of an atlas region; a rotated or whitespace-stripped region keeps its
     * original size and offsets, as Skin.getDrawable does.
     */
    public static Drawable atlasRegionToDrawable(TextureAtlas.AtlasRegion region) {
        // A stripped or rotated region needs an AtlasSprite to restore its offsets and turn; a
        // plain region drawable would draw it at the packed size and place.
        if (region.rotate || region.packedWidth != region.originalWidth || region.packedHeight != region.originalHeight) {
            return new SpriteDrawable(new TextureAtlas.AtlasSprite(region));
        }
        // Shares the atlas texture, so disposing it is the atlas's job, not this drawable's.
        return new TextureRegionDrawable(region);
    }

    /**
     * Draws src stretched into a new pixmap of the given size and disposes src.
     *
     * @return the new pixmap, or null for a null src
     */
    public static Pixmap resize(Pixmap src, Vector2 size) {
        if (src == null) return null;
        // Sizes are cut to whole pixels, so 99.7 gives 99; the format is the same as src's.
        Pixmap pixmap = new Pixmap((int) size.x, (int) size.y, src.getFormat());
        pixmap.setFilter(Pixmap.Filter.BiLinear);
        pixmap.drawPixmap(src, 0, 0, src.getWidth(), src.getHeight(), 0, 0, pixmap.getWidth(), pixmap.getHeight());
        // src is gone after this call, so callers must not use it again.
        src.dispose();
        return pixmap;
    }
}
